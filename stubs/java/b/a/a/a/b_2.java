// Stand-in for Play Billing's AcknowledgePurchaseResponseListener (obfuscated name the app imports).
package b.a.a.a;

public interface b_2 {
    void f(i billingResult);
}
