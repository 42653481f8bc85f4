// Stand-in for Play Billing's AcknowledgePurchaseParams (obfuscated name the app imports).
package b.a.a.a;

public class a_2 {
    final String purchaseToken;

    a_2(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static a_3 b() {
        return new a_3();
    }

    public static class a_3 {
        private String purchaseToken;

        public a_3 b(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        /**
         * Builds even without a purchase token set, unlike Play Billing, which throws.
         */
        public a_2 a() {
            return new a_2(purchaseToken);
        }
    }
}
