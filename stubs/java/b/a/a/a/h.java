// Stand-in for Play Billing's BillingFlowParams and its ProductDetailsParams (obfuscated names the app imports).
package b.a.a.a;

import java.util.List;

public class h {
    final List<b_2> products;

    h(List<b_2> products) {
        this.products = products;
    }

    public static a_2 a() {
        return new a_2();
    }

    public static class a_2 {
        private List<b_2> products;

        public a_2 c(List<b_2> products) {
            this.products = products;
            return this;
        }

        /** Obfuscated account id flag; not used by the stand-in. */
        public a_2 b(boolean value) {
            return this;
        }

        public h a() {
            return new h(products);
        }
    }

    public static class b_2 {
        final j productDetails;
        final String offerToken;

        b_2(j productDetails, String offerToken) {
            this.productDetails = productDetails;
            this.offerToken = offerToken;
        }

        public static a_2 a() {
            return new a_2();
        }

        public static class a_2 {
            private j productDetails;
            private String offerToken;

            public a_2 c(j productDetails) {
                this.productDetails = productDetails;
                return this;
            }

            public a_2 b(String offerToken) {
                this.offerToken = offerToken;
                return this;
            }

            public b_2 a() {
                return new b_2(productDetails, offerToken);
            }
        }
    }
}
