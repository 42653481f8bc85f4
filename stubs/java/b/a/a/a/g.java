// Stand-in for Play Billing's BillingClientStateListener (obfuscated name the app imports).
package b.a.a.a;

public interface g {
    /** Set up finished. */
    void g(i billingResult);

    /** Service disconnected. */
    void j();
}
