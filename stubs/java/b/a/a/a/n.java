// Stand-in for Play Billing's QueryProductDetailsParams and its Product (obfuscated names the app imports).
package b.a.a.a;

import java.util.List;

public class n {
    final List<b_2> products;

    n(List<b_2> products) {
        this.products = products;
    }

    public static a_2 a() {
        return new a_2();
    }

    public static class a_2 {
        private List<b_2> products;

        public a_2 b(List<b_2> products) {
            this.products = products;
            return this;
        }

        public n a() {
            return new n(products);
        }
    }

    public static class b_2 {
        final String productId;

        b_2(String productId) {
            this.productId = productId;
        }

        public static a_2 a() {
            return new a_2();
        }

        public static class a_2 {
            private String productId;

            public a_2 b(String productId) {
                this.productId = productId;
                return this;
            }

            /** Product type ("subs"). */
            public a_2 c(String type) {
                // The type is dropped in this stub, unlike Play Billing's Product builder, which
                // keeps it for the query.
                return this;
            }

            public b_2 a() {
                return new b_2(productId);
            }
        }
    }
}
