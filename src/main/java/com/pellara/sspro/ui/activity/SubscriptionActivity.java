/*
 * Lets the user choose an annual or monthly subscription, then runs the purchase in asynchronous
 * stages through billingClient. startPayment queries the selected productId with this activity as
 * listener, a receives the returned list and hands it to launchSubscriptionFlow on the UI thread,
 * and b receives the purchase outcome. orderInProgress is set when a query starts and cleared at
 * every end of that chain; while it is set, plan changes and a second payment are refused.
 * billingReady follows the connection result reported to g, and j restarts the connection. On
 * back, subscribed is returned to the caller as the is_success_subscribe extra.
 */
package com.pellara.sspro.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import b.a.a.a.a_2;
import b.a.a.a.b_2;
import b.a.a.a.e_2;
import b.a.a.a.g;
import b.a.a.a.h;
import b.a.a.a.i;
import b.a.a.a.j;
import b.a.a.a.k;
import b.a.a.a.m;
import b.a.a.a.n;
import app.settings.TokenSettings;

import com.android.billingclient.api.Purchase;
import com.pellara.sspro.R;
import com.pellara.sspro.api.HttpService;
import com.pellara.sspro.api.request.SubscriptionReq;
import com.pellara.sspro.ui.fragment.HowToUnsubscribeFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class SubscriptionActivity extends AppCompatActivity implements View.OnClickListener, g, k, m, b_2 {
    public LinearLayout annualSetLayout;
    public TextView annualOriginalPrice;
    public ImageView annualHook;
    public LinearLayout monthlySetLayout;
    public ImageView monthlyHook;
    public TextView unsubscribeText;
    public TextView priceText;
    public LinearLayout createOrderTips;
    public Button payButton;

    public e_2 billingClient;
    /**
     * Starts as the annual id to match the annual highlight and the $49.9 price that findViews
     * shows first; the two select methods keep this id, the highlighted layout and priceText in
     * step.
     */
    public String productId = "backcnpro_annual_subscription";
    /**
     * Read once in onCreate from TokenSettings and sent with every order upload in b.
     */
    public String orderNo;
    //商店连接情况；
    public final AtomicBoolean billingReady = new AtomicBoolean(true);
    //订单是否正在进行；
    public final AtomicBoolean orderInProgress = new AtomicBoolean(false);
    /**
     * Set to true only on a success code in b and never reset, so one success is still reported by
     * onBackPressed even if later attempts fail.
     */
    public boolean subscribed = false;

    /**
     * Refused while an order runs, because launchSubscriptionFlow matches the query result against
     * the current productId and a switch mid-order would make it miss.
     */
    public final void selectMonthlyPlan() {
        if (orderInProgress.get()) {
            Toast.makeText(this, R.string.forbidden_tips_1, Toast.LENGTH_SHORT).show();
            return;
        }
        productId = "backcnpro_monthly_subscription";
        annualSetLayout.setBackgroundResource(R.drawable.bg_set);
        annualHook.setVisibility(View.GONE);
        monthlySetLayout.setBackgroundResource(R.drawable.bg_set_filled);
        monthlyHook.setVisibility(View.VISIBLE);
        priceText.setText("$0.99");
    }

    /**
     * Mirror of selectMonthlyPlan, restoring the default annual state.
     */
    public final void selectAnnualPlan() {
        if (orderInProgress.get()) {
            Toast.makeText(this, R.string.forbidden_tips_1, Toast.LENGTH_SHORT).show();
            return;
        }
        productId = "backcnpro_annual_subscription";
        annualSetLayout.setBackgroundResource(R.drawable.bg_set_filled);
        annualHook.setVisibility(View.VISIBLE);
        monthlySetLayout.setBackgroundResource(R.drawable.bg_set);
        monthlyHook.setVisibility(View.GONE);
        priceText.setText("$49.9");
    }

    /**
     * Must run after setContentView. It also strikes through the original annual price and sets
     * the starting price text.
     */
    public final void findViews() {
        annualSetLayout = findViewById(R.id.annual_set);
        annualOriginalPrice = findViewById(R.id.annual_original_price);
        annualOriginalPrice.setPaintFlags(annualOriginalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        annualHook = findViewById(R.id.annual_hook);
        monthlySetLayout = findViewById(R.id.monthly_set);
        monthlyHook = findViewById(R.id.monthly_hook);
        unsubscribeText = findViewById(R.id.unsubscribe);
        priceText = findViewById(R.id.price);
        priceText.setText("$49.9");
        createOrderTips = findViewById(R.id.create_order_tips);
        payButton = findViewById(R.id.pay);
    }

    /**
     * All four views share onClick, which dispatches on the view id.
     */
    public final void bindClickListeners() {
        annualSetLayout.setOnClickListener(this);
        monthlySetLayout.setOnClickListener(this);
        unsubscribeText.setOnClickListener(this);
        payButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.annual_set) {
            selectAnnualPlan();
        } else if (viewId == R.id.monthly_set) {
            selectMonthlyPlan();
        } else if (viewId == R.id.unsubscribe) {
            showUnsubscribeHelp();
        } else if (viewId == R.id.pay) {
            startPayment();
        }
    }

    /**
     * The result is set before super so the caller receives it; the code is always RESULT_OK, and
     * success is carried only in the extra.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("is_success_subscribe", subscribed);
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        findViews();
        bindClickListeners();
        orderNo = TokenSettings.getTokenKey(this);
        //初始化billingclient；
        e_2.a_2 devBuilder = e_2.d(this);
        devBuilder.b();
        devBuilder.c(this);
        billingClient = devBuilder.a();
        billingClient.g(this);
    }

    @Override
    public void a(@NonNull i billingResult, @NonNull List<j> list) {
        String resStr = "查询产品响应码：" + billingResult.b();
        String resMessage = "查询产品信息：" + billingResult.b();
        String statusMessage = "查询产品debug信息：" + billingResult.a();
        String listInfo = "list size =" + list.size();
        runOnUiThread(() -> launchSubscriptionFlow(list));
    }

    @Override
    public void b(@NonNull i billingResult, @Nullable List<Purchase> list) {
        String billingResultC = "billingResult=" + billingResult.b();
        String billingResultM = "billingResult=" + billingResult.a();
        String listInfo = "";
        if (list != null) {
            listInfo = "list size=" + list.size();
        }
        // Cleared before any branch, so every result code, success or not, unlocks the plan
        // buttons and another payment.
        orderInProgress.set(false);
        createOrderTips.setVisibility(View.INVISIBLE);
        int billingResultCode = billingResult.b();
        // 0 is success; 7 and 1 get their own messages, and every other code shows the generic
        // error.
        if (billingResultCode == 0) {
            Toast.makeText(this, R.string.subs_tip_success, Toast.LENGTH_LONG).show();
            subscribed = true;
            // Each purchase's a() string is collected into one SubscriptionReq; purchases whose
            // b() is 1 and whose e() is false are passed, by their c() value, to billingClient.a
            // with this activity as the listener for f.
            if (list != null) {
                //订阅后上传服务器用属性
                SubscriptionReq subscriptionReq = new SubscriptionReq(this);
                for (Purchase purchase : list) {
                    String bb = "订阅成功后的原始数据1=" + purchase.a();
                    subscriptionReq.getOriginalJsonList().add(purchase.a());
                    String purchaseState = "purchase state : " + purchase.b();
                    if (purchase.b() == 1) {
                        if (!purchase.e()) { //是否已经同步；
                            a_2.a_3 builder = a_2.b();
                            builder.b(purchase.c());
                            a_2 acknowledgePurchaseParams = builder.a();
                            billingClient.a(acknowledgePurchaseParams, this);//确认购买；
                        }
                    }
                }
                //避免传空
                if (subscriptionReq.getOriginalJsonList().size() == 0) {
                    subscriptionReq.getOriginalJsonList().add("-1");
                }
                // One upload per success callback, tagged with the orderNo read in onCreate.
                HttpService.uploadOrder(subscriptionReq, orderNo);
            }
        } else if (7 == billingResultCode) {//已经订阅成功
            Toast.makeText(this, R.string.subs_tip_repeat, Toast.LENGTH_SHORT).show();
        } else if (1 == billingResultCode) {
            Toast.makeText(this, R.string.subs_tip_user_cancel, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.subs_tip_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void f(@NonNull i billingResult) {
        String code = "onAcknowledgePurchaseResponse code = " + billingResult.b();
    }

    @Override
    public void g(@NonNull i billingResult) {
        String billingResultC = "billingResult=" + billingResult.b();
        String billingResultM = "billingResult=" + billingResult.a();
        if (billingResult.b() == 0) {
            // The BillingClient is ready. You can query purchases here.
            billingReady.set(true);
        } else {
            billingReady.set(false);
        }
    }

    @Override
    public void j() {
        billingClient.g(this);
    }


    /**
     * Readiness is checked before the in-progress guard. Passing both sets orderInProgress, which
     * stays set until launchSubscriptionFlow fails or b is called. The query has one entry: the
     * current productId with type subs.
     */
    public void startPayment() {
        //如果商店不是好的；
        if (!billingReady.get()) {
            Toast.makeText(this, R.string.subs_tip_not_support, Toast.LENGTH_LONG).show();
            return;
        }
        if (orderInProgress.get()) {
            Toast.makeText(this, R.string.forbidden_tips_2, Toast.LENGTH_SHORT).show();
            return;
        }
        orderInProgress.set(true);
        createOrderTips.setVisibility(View.VISIBLE);
        //查询产品；
        List<n.b_2> productList = new ArrayList<>(1);
        n.b_2.a_2 productBuilder = n.b_2.a();
        productBuilder.b(productId);
        productBuilder.c("subs");
        productList.add(productBuilder.a());//查询结果回调中获取ProductDetails信息
        n.a_2 productListBuilder = n.a();
        productListBuilder.b(productList);
        n queryProductDetailsParams = productListBuilder.a();
        // The reply arrives in a(i, List).
        billingClient.e(queryProductDetailsParams, this);
    }

    /**
     * Picks the first entry whose b() equals productId. For example, with productId
     * backcnpro_monthly_subscription and a list holding only the annual entry, nothing matches and
     * the else branch resets the order state; without that reset the pay button would stay locked.
     */
    private void launchSubscriptionFlow(List<j> list) {
        j productDetails = null;
        for (j tempProductDetails : list) {
            if (this.productId.equals(tempProductDetails.b())) {
                productDetails = tempProductDetails;
                break;
            }
        }
        if (productDetails != null) {
            //使用tempProductDetails对象加载查询获得的订阅相关信息，例如，订阅的价格、试用期；
            List<j.d_2> offerDetails = productDetails.d();
            // An entry with no offers gets the same reset as a missing entry.
            if (offerDetails == null || offerDetails.isEmpty()) {
                Toast.makeText(this, R.string.subs_tip_error, Toast.LENGTH_SHORT).show();
                createOrderTips.setVisibility(View.INVISIBLE);
                orderInProgress.set(false);
                return;
            }
            // Only the first offer's token is used, whatever the other offers are.
            String offerToken = offerDetails.get(0).a();
            List<h.b_2> productDetailsParamsList = new ArrayList<>(1);
            h.b_2.a_2 productDetailsParamsBuilder = h.b_2.a();
            productDetailsParamsBuilder.c(productDetails);
            productDetailsParamsBuilder.b(offerToken);
            productDetailsParamsList.add(productDetailsParamsBuilder.a());//查询结果回调中获取ProductDetails信息
            //升级和修改部分略；
            h.a_2 billingFlowParamsBuilder = h.a();
            billingFlowParamsBuilder.c(productDetailsParamsList);
            billingFlowParamsBuilder.b(true);
            h billingFlowParams = billingFlowParamsBuilder.a();
            // After launch the order stays in progress until b reports the outcome.
            billingClient.c(this, billingFlowParams);
        } else {
            Toast.makeText(this, R.string.subs_tip_error, Toast.LENGTH_SHORT).show();
            createOrderTips.setVisibility(View.INVISIBLE);
            orderInProgress.set(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers destruction before onCreate assigned the client.
        if (billingClient != null) {
            billingClient.b();
        }
    }

    public final void showUnsubscribeHelp() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        HowToUnsubscribeFragment unsubscribeFragment = HowToUnsubscribeFragment.newInstance();
        // Added under a tag with no container view; commitAllowingStateLoss lets the commit go
        // through even after the activity state was saved, at the cost of the transaction possibly
        // not being restored.
        transaction.add(unsubscribeFragment, "HowToUnsubscribeFragment");
        transaction.commitAllowingStateLoss();
    }
}
