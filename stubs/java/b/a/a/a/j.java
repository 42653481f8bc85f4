// Stand-in for Play Billing's ProductDetails and its offer (obfuscated names the app imports).
package b.a.a.a;

import java.util.List;

public class j {
    private final String productId;
    private final List<d_2> offers;

    public j(String productId, List<d_2> offers) {
        this.productId = productId;
        this.offers = offers;
    }

    /** Product id. */
    public String b() {
        return productId;
    }

    /** Subscription offers. */
    public List<d_2> d() {
        return offers;
    }

    public static class d_2 {
        private final String offerToken;

        public d_2(String offerToken) {
            this.offerToken = offerToken;
        }

        /** Offer token. */
        public String a() {
            return offerToken;
        }
    }
}
