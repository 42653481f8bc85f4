// Stand-in for Play Billing's BillingClient (obfuscated name the app imports); the billing service is
// not rebuilt. It answers unpaid: the store holds no purchase and the flow answers "user cancelled"
// unless a test's own call changes the static state below (ready, store, setNextFlowAnswer; reset()).
// Every answer is posted to the main thread.
package b.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class e_2 {
    /** Whether connecting answers ok (0) or billing unavailable (3). */
    public static boolean ready = true;
    /** The purchases the store holds, answered by the purchases query. */
    public static final List<Purchase> store = new ArrayList<>();
    private static int nextFlowCode = 1;
    private static List<Purchase> nextFlowPurchases;

    private final m purchasesListener;
    private final Handler main = new Handler(Looper.getMainLooper());

    e_2(m purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    /** Sets the answer of the next billing flow; purchases answered with code 0 join the store. */
    public static void setNextFlowAnswer(int code, Purchase... purchases) {
        nextFlowCode = code;
        nextFlowPurchases = purchases.length == 0 ? null : Arrays.asList(purchases);
    }

    public static void reset() {
        ready = true;
        store.clear();
        setNextFlowAnswer(1);
    }

    public static a_2 d(Context context) {
        return new a_2();
    }

    /** Connects. */
    public void g(g listener) {
        i result = ready ? new i(0, "") : new i(3, "Billing service unavailable on device.");
        main.post(() -> listener.g(result));
    }

    /** Ends the connection. */
    public void b() {
    }

    /** Queries product details: one offer for each product asked. */
    public void e(n params, k listener) {
        List<j> details = new ArrayList<>();
        for (n.b_2 product : params.products) {
            details.add(new j(product.productId, Arrays.asList(new j.d_2("offer-" + product.productId))));
        }
        main.post(() -> listener.a(new i(0, ""), details));
    }

    /** Launches the billing flow; its result comes to the purchases listener. */
    public i c(Activity activity, h params) {
        i result = new i(nextFlowCode, "");
        List<Purchase> purchases = nextFlowPurchases;
        setNextFlowAnswer(1);
        if (result.b() == 0 && purchases != null) {
            store.addAll(purchases);
        }
        main.post(() -> purchasesListener.b(result, purchases));
        return new i(0, "");
    }

    /** Queries the purchases the store holds. */
    public void f(o params, l listener) {
        List<Purchase> purchases = new ArrayList<>(store);
        main.post(() -> listener.i(new i(0, ""), purchases));
    }

    /** Acknowledges a purchase of the store. */
    public void a(b.a.a.a.a_2 params, b_2 listener) {
        for (int index = 0; index < store.size(); index++) {
            Purchase purchase = store.get(index);
            if (purchase.c().equals(params.purchaseToken)) {
                try {
                    JSONObject json = new JSONObject(purchase.a()).put("acknowledged", true);
                    store.set(index, new Purchase(json.toString()));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        main.post(() -> listener.f(new i(0, "")));
    }

    public static class a_2 {
        private m listener;

        /** Enables pending purchases. */
        public a_2 b() {
            return this;
        }

        public a_2 c(m listener) {
            this.listener = listener;
            return this;
        }

        public e_2 a() {
            return new e_2(listener);
        }
    }
}
