// Stand-in for Play Billing's BillingFlowParams and its ProductDetailsParams (obfuscated names the app imports).
// The stand-in's flow answers what a test set, so the parameters are taken and not kept.
package b.a.a.a;

import java.util.List;

public class h {

    public static a_2 a() {
        return new a_2();
    }

    public static class a_2 {
        public a_2 c(List<b_2> products) {
            return this;
        }

        /** Obfuscated account id flag. */
        public a_2 b(boolean value) {
            return this;
        }

        public h a() {
            return new h();
        }
    }

    public static class b_2 {

        public static a_2 a() {
            return new a_2();
        }

        public static class a_2 {
            public a_2 c(j productDetails) {
                return this;
            }

            public a_2 b(String offerToken) {
                return this;
            }

            public b_2 a() {
                return new b_2();
            }
        }
    }
}
