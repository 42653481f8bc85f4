// Stand-in for Play Billing's PurchasesResponseListener (obfuscated name the app imports).
package b.a.a.a;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface l {
    void i(i billingResult, List<Purchase> purchases);
}
