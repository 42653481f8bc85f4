// Stand-in for Play Billing's PurchasesUpdatedListener (obfuscated name the app imports).
package b.a.a.a;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface m {
    void b(i billingResult, List<Purchase> purchases);
}
