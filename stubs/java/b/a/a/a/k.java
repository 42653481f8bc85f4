// Stand-in for Play Billing's ProductDetailsResponseListener (obfuscated name the app imports).
package b.a.a.a;

import java.util.List;

public interface k {
    void a(i billingResult, List<j> productDetails);
}
