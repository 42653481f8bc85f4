// Stand-in for Play Billing's QueryPurchasesParams (obfuscated name the app imports).
package b.a.a.a;

public class o {
    final String productType;

    o(String productType) {
        this.productType = productType;
    }

    public static a_2 a() {
        return new a_2();
    }

    public static class a_2 {
        private String productType;

        public a_2 b(String productType) {
            this.productType = productType;
            return this;
        }

        /**
         * Builds even with no product type set, unlike Play Billing, which rejects that.
         */
        public o a() {
            return new o(productType);
        }
    }
}
