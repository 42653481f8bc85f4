// Stand-in for Play Billing's BillingResult (obfuscated name the app imports).
package b.a.a.a;

public class i {
    private final int code;
    private final String message;

    public i(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** Response code: 0 ok, 1 user cancelled, 7 already owned, others errors. */
    public int b() {
        return code;
    }

    /** Debug message. */
    public String a() {
        return message;
    }
}
