/*
 * Main screen of a proxy VPN client. It logs in or reuses a stored token, fetches member info and
 * a server list, turns the preferred server into a shadowsocks URL, and starts LocalVpnService
 * with that URL when the user taps the switch. Network replies come back through Callback fields
 * built in onCreate and chained as login, then user info, then machine list; a failure anywhere in
 * that chain sets vpnState to -2, so the next tap restarts from refreshAccount. vpnState is shared
 * by click handlers, network callbacks, ad callbacks and the service status listener, and
 * switchView is updated each time it changes. A remote config and an ad strategy decide whether a
 * rewarded ad comes before connecting, and the billing overrides upload purchases to the server.
 */
package com.pellara.sspro.ui.activity;

import android.content.Intent;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.manager.InitManager;
import app.settings.AdSettings;
import app.settings.MemberSettings;
import app.settings.StatsSettings;
import app.settings.TokenSettings;
import app.util.BatteryUtil;
import app.util.CryptoUtil;
import app.util.JsonUtil;
import app.util.MessageTypes;
import app.util.NetworkUtil;

import b.a.a.a.a_2;
import b.a.a.a.b_2;
import b.a.a.a.e_2;
import b.a.a.a.g;
import b.a.a.a.i;
import b.a.a.a.l;
import b.a.a.a.m;
import b.a.a.a.o;

import com.android.billingclient.api.Purchase;
import com.pellara.sspro.R;
import com.pellara.sspro.api.Callback;
import com.pellara.sspro.api.HttpService;
import com.pellara.sspro.api.request.ConfReq;
import com.pellara.sspro.api.request.LoginReq;
import com.pellara.sspro.api.request.MachineListReq;
import com.pellara.sspro.api.request.SubscriptionReq;
import com.pellara.sspro.api.request.UserInfoReq;
import com.pellara.sspro.api.response.AdStrategy;
import com.pellara.sspro.api.response.BaseResp;
import com.pellara.sspro.api.response.ConfData;
import com.pellara.sspro.api.response.LoginData;
import com.pellara.sspro.api.response.MachineListData;
import com.pellara.sspro.api.response.UserInfoData;
import com.pellara.sspro.cache.CommonAppCache;
import com.pellara.sspro.shadowsocks.core.AppProxyManager;
import com.pellara.sspro.shadowsocks.core.LocalVpnService;
import com.pellara.sspro.ui.adapter.CommonAppAdapter;
import com.pellara.sspro.ui.bean.CommonApp;
import com.pellara.sspro.ui.fragment.BatteryOptimizeFragment;
import com.pellara.sspro.ui.fragment.ChooseFragment;
import com.pellara.sspro.ui.fragment.CustomerServiceFragment;
import com.pellara.sspro.ui.fragment.GuideToSubscribeFragment;
import com.pellara.sspro.ui.fragment.RateUsFragment;
import com.pellara.sspro.ui.view.ImageSwitchView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The activity implements every listener itself, so views, the VPN service, the ads SDK, the
 * billing manager, the app list adapter and its dialog fragments all call back into this one
 * object and share the fields below.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener,
        LocalVpnService.onStatusChangedListener, OnInitializationCompleteListener,
        OnUserEarnedRewardListener, g, m, l, b_2, CommonAppAdapter.ItemClickListener, ChooseFragment.OnChooseListener, BatteryOptimizeFragment.OnOptimizeListener {

    public ImageSwitchView switchView;

    public TextView statusText;

    public TextView memberIdText;

    public TextView expDateText;

    public LinearLayout appSwitchLayout;

    public LinearLayout faqLayout;

    public RelativeLayout subscriptionLayout;

    public TextView appsListTips;

    public RecyclerView commonAppList;

    public LinearLayout adTipsLayout;

    public ImageView customerServiceIcon;

    /**
     * Set from the login reply, from the user info reply, or from MemberSettings in
     * refreshAccount, and shown as plain text by updateMemberInfoView.
     */
    public long memberId;

    /**
     * Chooses the label text in updateMemberInfoView and, when it equals 2, lets shouldShowGuide
     * open the subscribe guide; with a stored token, refreshAccount loads the cached value before
     * onCreate checks the guide.
     */
    public int memberType;

    /**
     * Filled only from the user info reply and saved to MemberSettings together with id and type.
     */
    public long dueTime;

    /**
     * -2 is also used, set by setStatusStopping after a failed request; tapping the switch in that
     * state resets it to -1 and runs refreshAccount again.
     */
    public int vpnState = -1; //-1 initialing, 0 stopped, 1 starting, 2 started, 3 reconnecting

    /**
     * True once a token is known, either stored at startup or returned by login; refreshAccount
     * and the granted-permission path use it to choose between login and a direct user info or
     * machine list request.
     */
    public boolean loggedIn = false;

    /**
     * Sent with the user info, machine list and order upload requests; it stays empty until a
     * stored or fresh token is set.
     */
    public String token = "";

    /**
     * Built by applyMachineList; while it is empty no server has been applied yet, and the
     * granted-permission path then fetches the list before it can start the service.
     */
    public String proxyUrl = "";

    /**
     * Replaced by every applied machine list; while it is null, shouldShowRewardAd returns false.
     */
    public AdStrategy adStrategy;

    /**
     * Taken from the global ad switch of the remote config, and cleared after a successful
     * subscription.
     */
    public boolean adAllowed = true;

    /**
     * True while a rewarded ad loads; meanwhile the switch, subscription, app manager, FAQ and
     * customer service actions only show a toast.
     */
    public boolean adLoading = false;

    /**
     * Refilled in place by onResume and onItemClick, never replaced, and the adapter is notified
     * after each refill.
     */
    public List<CommonApp> commonApps;

    public CommonAppAdapter commonAppAdapter;

    public e_2 billingManager;

    /**
     * Each callback is assigned in onCreate before any request that uses it is sent; the onSuccess
     * of login, user info and machine list each start the next step of the startup chain.
     */
    public Callback loginCallback;

    public Callback userInfoCallback;

    public Callback machineListCallback;

    /**
     * Used after the VPN is stopped or permission is refused, to refresh proxyUrl and adStrategy
     * without touching vpnState.
     */
    public Callback silentMachineListCallback;

    /**
     * Used when a connection has to start from a fresh list: a tap while reconnecting, or
     * permission granted while proxyUrl is still empty.
     */
    public Callback vpnStartCallback;

    public Callback confCallback;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // findViews has to run before bindClickListeners, which sets listeners on the views it
        // looks up, and before any code uses switchView.
        findViews();
        bindClickListeners();
        StatsSettings.incrementUserOpenTime(this);

        // Initialize the Mobile Ads SDK
        MobileAds.initialize(this, this);

        // A stored token counts as a past login, so refreshAccount skips login and asks for user
        // info directly.
        token = TokenSettings.getTokenKey(this);
        if (!TextUtils.isEmpty(token)) {
            loggedIn = true;
        }

        // Registered here and removed in onDestroy, so onStatusChanged can move vpnState to
        // started or stopped as the service reports.
        LocalVpnService.addOnStatusChangedListener(this);

        if (AppProxyManager.isLollipopOrAbove){
            AppProxyManager.getInstance(this);
        }

        InitManager.getInstance().init(this);

        loginCallback = new Callback() {
            @Override
            public void onFailure(int code, Exception e) {
                loggedIn = false;
                setStatusStoppingOnUiThread();
            }

            @Override
            public void onSuccess(String responseStr) {
                // A reply that fails to parse or carries no data is handled like a failed login.
                BaseResp<LoginData> baseResp =
                        JsonUtil.fromJson(responseStr, new TypeToken<BaseResp<LoginData>>() {}.getType());
                if (baseResp == null || baseResp.getData() == null) {
                    loggedIn = false;
                    setStatusStoppingOnUiThread();
                    return;
                }
                LoginData data = baseResp.getData();
                loggedIn = true;
                memberId = data.getMemberId();
                token = data.getToken();
                // The token is saved so later launches start logged in, then user info is
                // requested as the next link of the chain.
                TokenSettings.setTokenKey(MainActivity.this, token);

                HttpService.getUserInfo(new UserInfoReq(MainActivity.this), token, userInfoCallback);
            }
        };

        userInfoCallback = new Callback() {
            @Override
            public void onFailure(int code, Exception e) {
                setStatusStoppingOnUiThread();
            }

            private void refreshMemberView(){
                updateMemberInfoView(memberId, memberType, dueTime);
            }

            @Override
            public void onSuccess(String responseStr) {
                BaseResp<UserInfoData> baseResp =
                        JsonUtil.fromJson(responseStr, new TypeToken<BaseResp<UserInfoData>>() {}.getType());
                if (baseResp == null || baseResp.getData() == null) {
                    setStatusStoppingOnUiThread();
                    return;
                }
                UserInfoData data = baseResp.getData();
                memberId = data.getMemberId();
                memberType = data.getMemberType();
                dueTime = data.getDueTime();
                // save member info locally
                MemberSettings.saveMember(MainActivity.this, memberId, memberType, dueTime);
                // The view update is posted with runOnUiThread, while the machine list request
                // that ends the startup chain is sent directly.
                runOnUiThread(() -> refreshMemberView());
                HttpService.getMachineList(buildMachineListReq(), token, machineListCallback);
            }

        };

        machineListCallback = new Callback() {
            @Override
            public void onFailure(int code, Exception e) {
                setStatusStoppingOnUiThread();
            }

            private void applyMachineListAndStatus(MachineListData data){
                // State 0 marks startup as finished, so the next tap on the switch can start the
                // VPN; applyMachineList runs before the view update so proxyUrl is ready.
                vpnState = 0;
                applyMachineList(data);
                switchView.setStatus(vpnState);
            }

            @Override
            public void onSuccess(String responseStr) {
                BaseResp<MachineListData> baseResp =
                        JsonUtil.fromJson(responseStr, new TypeToken<BaseResp<MachineListData>>() {}.getType());
                if (baseResp == null || baseResp.getData() == null) {
                    setStatusStoppingOnUiThread();
                    return;
                }
                MachineListData data = baseResp.getData();
                runOnUiThread(() -> applyMachineListAndStatus(data));
            }

        };

        /**
         * only updates the proxy url and ad strategy,
         * does not change the vpn status.
         */
        silentMachineListCallback = new Callback() {
            // Failures are ignored here, so a background refresh never changes the state the user
            // sees.
            @Override
            public void onFailure(int code, Exception e) {

            }

            @Override
            public void onSuccess(String responseStr) {
                BaseResp<MachineListData> baseResp =
                        JsonUtil.fromJson(responseStr, new TypeToken<BaseResp<MachineListData>>() {}.getType());
                if (baseResp == null || baseResp.getData() == null) {
                    return;
                }
                MachineListData data = baseResp.getData();
                // Only fields are set and no view is touched, so unlike the other handlers this
                // one does not post to the UI thread.
                applyMachineList(data);
            }
        };

        /**
         * starts the vpn with the received machine list.
         */
        vpnStartCallback = new Callback() {
            @Override
            public void onFailure(int code, Exception e) {
                setStatusStoppingOnUiThread();
            }

            // The list is applied before requestVpnPermission reads proxyUrl; in the reverse order
            // the old or empty URL would be passed.
            private void startVpnWithMachineList(MachineListData data){
                vpnState = 1;
                switchView.setStatus(vpnState);
                applyMachineList(data);
                requestVpnPermission(proxyUrl);
            }

            @Override
            public void onSuccess(String responseStr) {
                BaseResp<MachineListData> baseResp =
                        JsonUtil.fromJson(responseStr, new TypeToken<BaseResp<MachineListData>>() {}.getType());
                if (baseResp == null || baseResp.getData() == null) {
                    setStatusStoppingOnUiThread();
                    return;
                }
                MachineListData data = baseResp.getData();
                runOnUiThread(() -> startVpnWithMachineList(data));
            }
        };

        confCallback = new Callback() {
            @Override
            public void onFailure(int code, Exception e) {

            }

            @Override
            public void onSuccess(String responseStr) {
                BaseResp<ConfData> baseResp =
                        JsonUtil.fromJson(responseStr, new TypeToken<BaseResp<ConfData>>() {}.getType());
                if (baseResp == null || baseResp.getData() == null) {
                    return;
                }
                ConfData data = baseResp.getData();
                // The whole map is saved through AdSettings, and adAllowed is then read back from
                // the saved global switch; with no data, adAllowed keeps its current value.
                Map<String, String> confMap = data.getConfMap();
                AdSettings.saveRemoteConfig(MainActivity.this, confMap);
                adAllowed = AdSettings.isGlobalAdSwitchOn(MainActivity.this);
            }
        };

        // Requests start only after every callback above is assigned, because the field values are
        // read when each call is made and would be null earlier.
        HttpService.getConf(new ConfReq(this), confCallback);

        refreshAccount();

        // The finished manager is kept in billingManager, which onActivityResult, g and i use
        // later with this activity passed as listener.
        e_2.a_2 builder = e_2.d(this);
        builder.b();
        builder.c(this);
        billingManager = builder.a();
        billingManager.g(this);

        // shouldShowGuide tests the open count for equality, so the guide shows on one open count
        // only.
        if (shouldShowGuide()){
            GuideToSubscribeFragment fragment = GuideToSubscribeFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(fragment
                    ,"GuideToSubscribeFragment").commitAllowingStateLoss();
        }

        if (shouldShowRateUs()){
            RateUsFragment fragment = RateUsFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(fragment
                    ,"RateUsFragment").commitAllowingStateLoss();
        }

       if (!NetworkUtil.isNetworkConnected(this)){
            Toast.makeText(this, R.string.network_tips_desc, Toast.LENGTH_LONG).show();
        }

        commonApps = new ArrayList<>();
        LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        commonAppAdapter = new CommonAppAdapter(this, commonApps);
        commonAppList.setLayoutManager(manager);
        commonAppList.setAdapter(commonAppAdapter);
        commonAppAdapter.setItemClickListener(this);

        boolean isGuideOnce = StatsSettings.isBatteryOptimize(this);
        boolean ignoringOptimizations = BatteryUtil.isIgnoringBatteryOptimizations(this);
        // The battery guide is offered at most once: the flag is set right after the fragment is
        // added, whatever the user chooses.
        if (!isGuideOnce && !ignoringOptimizations) {
            BatteryOptimizeFragment fragment = BatteryOptimizeFragment.newInstance(this);
            getSupportFragmentManager().beginTransaction().add(fragment
                    , "BatteryOptimizeFragment").commitAllowingStateLoss();
            StatsSettings.setBatteryOptimize(this);
        }
    }

    @Override
    public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
    }

    @Override
    public void onPermissionCheck() {
        // Asks the system, through BatteryUtil, to stop applying battery optimizations to the app.
        BatteryUtil.requestIgnoreBatteryOptimizations(this);
    }

    public final void bindClickListeners(){
        switchView.setOnClickListener(this);
        appSwitchLayout.setOnClickListener(this);
        faqLayout.setOnClickListener(this);
        subscriptionLayout.setOnClickListener(this);
        appsListTips.setOnClickListener(this);
        customerServiceIcon.setOnClickListener(this);
    }

    public final void findViews(){
        switchView = findViewById(R.id.image_switch_view);
        statusText = findViewById(R.id.id_status);
        switchView.setStatusText(statusText);
        memberIdText = findViewById(R.id.member_id);
        expDateText = findViewById(R.id.exp_date);
        appSwitchLayout = findViewById(R.id.id_app_switch);
        faqLayout = findViewById(R.id.id_faq);
        subscriptionLayout = findViewById(R.id.id_subscription);
        appsListTips = findViewById(R.id.apps_list_tips);
        commonAppList = findViewById(R.id.common_app_list);
        adTipsLayout = findViewById(R.id.ad_tips);
        customerServiceIcon = findViewById(R.id.customer_service);
    }

    @Override
    public void onItemClick(View view, int position) {
        // The tapped app is saved as recently used and its open count is raised, then the list is
        // rebuilt from the cache before the app is launched.
        String packageName = commonApps.get(position).getPackageName();
        CommonAppCache.saveRecentlyUsedApp(this, packageName);
        CommonAppCache.incrementOpenCount(this, packageName);
        commonApps.clear();
        commonApps.addAll(CommonAppCache.getCommonApps(MainActivity.this));
        commonAppAdapter.notifyDataSetChanged();

        Intent launchIntent = MainActivity.this.getPackageManager().getLaunchIntentForPackage(packageName);
        // the app may have been uninstalled since it was cached
        if (launchIntent != null) {
            startActivity(launchIntent);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.image_switch_view) {
            onSwitchClicked();
        } else if (id == R.id.id_app_switch || id == R.id.apps_list_tips) {
            openAppManager();
        } else if (id == R.id.id_faq) {
            openFaq();
        } else if (id == R.id.id_subscription) {
            onSubscribeClicked();
        } else if (id == R.id.customer_service){
            openCustomerService();
        }
    }

    public final void onSubscribeClicked(){
        if (adLoading){
            Toast.makeText(MainActivity.this, R.string.ad_loading, Toast.LENGTH_SHORT).show();
            return;
        }
        // A running or starting connection goes through onSwitchClicked's stop branch first, which
        // also refreshes the list silently, before the subscription page opens.
        if (vpnState == 2 || vpnState == 1){ // connected or connecting
            onSwitchClicked();
        }
        openSubscription();
    }

    @Override
    public void onSubscriptionRequest() {
        openSubscription();
    }

    /**
     * Each tap moves vpnState: -2 retries the account chain, -1 only shows a toast, 0 starts
     * (through an ad first when shouldShowRewardAd allows it), 1 and 2 stop, and 3 fetches a fresh
     * list before starting.
     */
    public final void onSwitchClicked(){
        if (adLoading){
            Toast.makeText(MainActivity.this, R.string.ad_loading, Toast.LENGTH_SHORT).show();
            return;
        }
        switch (vpnState) {
            case -2: // stopping
                vpnState = -1;
                switchView.setStatus(vpnState);
                refreshAccount();
                break;
            case -1: // initialing
                Toast.makeText(this, R.string.initialing, Toast.LENGTH_SHORT).show();
                break;
            case 0: // stopped , start vpn
                // Nothing is started here; vpnState stays 0 until the fragment's choice leads to
                // loadRewardedAd or onSubscriptionRequest.
                if (shouldShowRewardAd()){
                    ChooseFragment fragment = ChooseFragment.newInstance(this);
                    getSupportFragmentManager().beginTransaction().add(fragment,"ChooseFragment").commitAllowingStateLoss();
                }else {
                    vpnState = 1;
                    switchView.setStatus(vpnState);
                    requestVpnPermission(proxyUrl);
                }
                break;
            case 2: // started, stop vpn
            case 1: // starting, stop vpn
                setVpnStopped();
                // After stopping, the list is refreshed silently so the next start uses a current
                // proxyUrl and ad strategy.
                HttpService.getMachineList(buildMachineListReq(), token, silentMachineListCallback);
                break;
            case 3: // reconnecting
                vpnState = 1;
                switchView.setStatus(vpnState);
                // The current proxyUrl is not reused; vpnStartCallback applies the new list and
                // then requests permission.
                HttpService.getMachineList(buildMachineListReq(), token, vpnStartCallback);
                break;
        }
    }

    public final void requestVpnPermission(String proxyUrl){
        // prepare returns null when VPN consent is already held, so the service starts at once;
        // otherwise the system dialog's answer arrives in onActivityResult with request code 1985.
        Intent intent = VpnService.prepare(this);
        if (intent == null) {
            LocalVpnService.IsRunning.set(true);
            startVpnService(proxyUrl);
        } else {
            startActivityForResult(intent, 1985);
        }
    }

    public final void setVpnStopped(){
        // Only the shared running flag and the displayed state change here; no other message is
        // sent to the service.
        LocalVpnService.IsRunning.set(false);
        vpnState = 0;
        switchView.setStatus(vpnState);
    }

    /**
     * open subscription page.
     */
    public final void openSubscription(){
        Intent it = new Intent(this, SubscriptionActivity.class);
        // Request code 101 makes onActivityResult read the subscribe result and query purchases
        // when the page closes.
        startActivityForResult(it, 101);
    }

    /**
     * open app manager page.
     */
    public final void openAppManager(){
        if (adLoading){
            Toast.makeText(MainActivity.this, R.string.ad_loading, Toast.LENGTH_SHORT).show();
            return;
        }
        // The per-app list can't be opened while a connection is up or starting.
        if (vpnState == 2 || vpnState == 1){
            Toast.makeText(this, R.string.enter_app_list_tips, Toast.LENGTH_SHORT).show();
        } else  if (!AppProxyManager.isLollipopOrAbove){
            Toast.makeText(this, R.string.app_setting_warn, Toast.LENGTH_LONG).show();
        } else {
            Intent it = new Intent(this, AppManageActivity.class);
            startActivityForResult(it, 102);
        }
    }

    /**
     * open faq page.
     */
    public final void openFaq(){
        if (adLoading){
            Toast.makeText(MainActivity.this, R.string.ad_loading, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent it = new Intent(this, FaqActivity.class);
        startActivity(it);
    }

    public final void openCustomerService(){
        if (adLoading){
            Toast.makeText(MainActivity.this, R.string.ad_loading, Toast.LENGTH_SHORT).show();
            return;
        }
        CustomerServiceFragment fragment = CustomerServiceFragment.newInstance();
        getSupportFragmentManager().beginTransaction()
                .add(fragment, "CustomerServiceFragment")
                .commitAllowingStateLoss();
    }

    public final void startVpnService(String url){
        // The URL is passed through a static field, so it must be set before the service starts;
        // from API 26 the service is started with startForegroundService.
        LocalVpnService.ProxyUrl = url;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(new Intent(this, LocalVpnService.class));
        } else {
            startService(new Intent(this, LocalVpnService.class));
        }
    }

    @Override
    public void onStatusChanged(final String status, Boolean isRunning) {
        // Status strings are compared with the exact text LocalVpnService reports; any other
        // status leaves vpnState unchanged.
        if ("VPN_START_COMPLATE".equals(status)) {//start success
            vpnState = 2;
            switchView.setStatus(vpnState);
        }
        if ("VPN_KEEP_TIME_OVER_SHUTDOWN".equals(status)) {
            setVpnStopped();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101){
            // A missing result intent counts as not subscribed.
            boolean isSuccessSubscribe = data!= null && data.getBooleanExtra("is_success_subscribe", false);
            if (isSuccessSubscribe){
                adAllowed = false;
                expDateText.setText(MessageTypes.getMessageTypeText(this, 5));
            }
            // Whatever the result, purchases are queried again with the "subs" parameter and this
            // activity as listener.
            o.a_2 builder = o.a();
            builder.b("subs");
            o params = builder.a();
            billingManager.f(params, this);
        }
        if (requestCode == 1985) {
            if (resultCode == RESULT_OK) {
                // With a URL already applied the service starts now; otherwise the list is
                // fetched, and when not logged in the login chain ends in machineListCallback,
                // which only sets state 0, so the user must tap again to connect.
                if (!TextUtils.isEmpty(proxyUrl)){
                    startVpnService(proxyUrl);
                } else {
                    if (!loggedIn){
                        HttpService.login(new LoginReq(this), loginCallback);
                    }else {
                        HttpService.getMachineList(buildMachineListReq(), token, vpnStartCallback);
                    }
                }
            } else {
                // Refused consent returns to stopped and refreshes the list without changing the
                // state again.
                setVpnStopped();
                HttpService.getMachineList(buildMachineListReq(), token, silentMachineListCallback);
            }
        }
    }

    public final MachineListReq buildMachineListReq(){
        MachineListReq req = new MachineListReq(this);
        // Each list request carries the package names key taken from CommonAppCache.
        req.setPreferPackNames(CommonAppCache.getPackageNamesKey(this));
        return req;
    }

    @Override
    public void onDestroy() {
        LocalVpnService.removeOnStatusChangedListener(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on each resume; an empty cache hides the list and shows the tips text in its
        // place.
        commonApps.clear();
        commonApps.addAll(CommonAppCache.getCommonApps(this));
        if (commonApps.isEmpty()){
            commonAppList.setVisibility(View.GONE);
            appsListTips.setVisibility(View.VISIBLE);
        } else {
            commonAppList.setVisibility(View.VISIBLE);
            appsListTips.setVisibility(View.GONE);
        }
        commonAppAdapter.notifyDataSetChanged();
    }

    public final void refreshAccount(){
        if (!loggedIn){
            HttpService.login(new LoginReq(this), loginCallback);
        } else {
            // Cached id and type are shown at once, then the user info request replaces them with
            // the server's values.
            memberId = MemberSettings.getMemberId(this);
            memberType = MemberSettings.getMemberType(this);
            updateMemberInfoView(memberId, memberType, 0);
            HttpService.getUserInfo(new UserInfoReq(this), token, userInfoCallback);
        }
    }

    private void setStatusStopping(){
        // -2 is the retry state that onSwitchClicked handles by calling refreshAccount again.
        vpnState = -2;
        switchView.setStatus(vpnState);
    }

    /**
     * Network failure handlers call this; the state change and view update are posted to the UI
     * thread.
     */
    public final void setStatusStoppingOnUiThread(){
        runOnUiThread(() -> setStatusStopping());
    }

    public final void applyMachineList(MachineListData data){
        String pre = data.getPrefer();
        String decrypt = CryptoUtil.decryptString(pre);
        if (decrypt != null){
            String[] array = decrypt.split("\\|");
            String hostname = array[0];
            String port = array[1];
            String pwd = array[2];
            proxyUrl = "ss://rc4-md5:" + pwd + "@" + hostname + ":" +
                    port;
        }
        adStrategy = data.getAdStratergyParam();
    }

    @Override
    public void loadRewardedAd() {
        // Setting adLoading blocks the other actions until a load callback clears it.
        adLoading = true;
        adTipsLayout.setVisibility(View.VISIBLE);
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // A failed load doesn't block the user: the connection starts as if no ad
                        // were needed.
                        runOnUiThread(() -> startVpnWithoutAd());
                    }

                    private void startVpnWithoutAd(){
                        adLoading = false;
                        adTipsLayout.setVisibility(View.INVISIBLE);
                        vpnState = 1;
                        switchView.setStatus(vpnState);
                        requestVpnPermission(proxyUrl);
                    }

                    @Override
                    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                        runOnUiThread(() -> showRewardedAd(rewardedAd));
                    }

                    private void showRewardedAd(RewardedAd rewardedAd){
                        adLoading = false;
                        adTipsLayout.setVisibility(View.INVISIBLE);
                        // This activity is the reward listener, so onUserEarnedReward starts the
                        // VPN; closing the ad without the reward leaves vpnState at 0.
                        rewardedAd.show(MainActivity.this, MainActivity.this);
                    }
                });
    }

    @Override
    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
        // The ad time and count recorded here are kept in StatsSettings, where shouldShowRewardAd
        // reads today's ad count and the minutes since the last ad.
        runOnUiThread(() -> startVpnAfterAd());
        StatsSettings.recordLastAdTime(this);
        StatsSettings.recordAdOpen(this);
    }

    private void startVpnAfterAd(){
        vpnState = 1;
        switchView.setStatus(vpnState);
        requestVpnPermission(proxyUrl);
    }

    /**
     * Every condition must hold. With openTimeBeforeAd 3, maxTimesAdPerDay 5 and adFreeInterval
     * 30, a user with 4 opens, 2 ads today and 45 minutes since the last ad sees one; at exactly
     * 30 minutes they don't, since the interval test is strict.
     */
    public final boolean shouldShowRewardAd(){
        if (adStrategy == null) return false;
        if (!adAllowed) return false;
        if (!adStrategy.isNeedAdLoad()) return false;
        int openTimes = StatsSettings.getUserOpenTime(this);
        int adTimes = StatsSettings.getTodayAdOpenTimes(this);
        long lastAdInterval = StatsSettings.getMinutesSinceLastAd(this);
        return openTimes >= adStrategy.getOpenTimeBeforeAd() &&
                adTimes < adStrategy.getMaxTimesAdPerDay() &&
                lastAdInterval > adStrategy.getAdFreeInterval();
    }

    public final boolean shouldShowGuide(){
        int openTime = StatsSettings.getUserOpenTime(this);
        // Because of the equality test the guide shows only when the open count hits the threshold
        // exactly, and only for memberType 2.
        return openTime == AdSettings.getFbpPopGuideSubsThreshold(this) &&
                memberType == 2;
    }

    public final boolean shouldShowRateUs(){
        int openTime = StatsSettings.getUserOpenTime(this);
        int popRateThreshold = AdSettings.getPopRateWinThreshold(this);
        int denyTimes = StatsSettings.getDenyRateTimes(this);
        boolean isRatedUs = StatsSettings.isRatedUs(this);
        // A single denial is enough: once the deny count is above 0 the window never shows again,
        // the same as after a recorded rating.
        return !isRatedUs && openTime >= popRateThreshold && denyTimes == 0;
    }

    public final void updateMemberInfoView(long memberId, int memberType, long dueTime){
        String memberIdStr = String.valueOf(memberId);
        memberIdText.setText(memberIdStr);
        expDateText.setText(MessageTypes.getMessageTypeText(this, memberType));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the user to the home screen instead of finishing, so the activity and its
        // registered status listener stay alive.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void g(@NonNull i billingResult) {
        String codeMessage = "billingResult=" + billingResult.b();
        String debugMessage = "billingResult=" + billingResult.a();
        // Only when b() of the result is 0 are purchases queried with the "subs" parameter, the
        // same query onActivityResult sends.
        if (billingResult.b() == 0) {
            o.a_2 builder = o.a();
            builder.b("subs");
            o params = builder.a();
            billingManager.f(params, this);
        }
    }

    @Override
    public void i(@NonNull i billingResult, @NonNull List<Purchase> purchaseList) {
        // When b() of the result is 0, the value from a() of each purchase goes into one
        // SubscriptionReq; purchases whose b() is 1 and whose e() is false are also passed to
        // billingManager.a with their c() value.
        if ((billingResult.b() == 0)) {
            SubscriptionReq req = new SubscriptionReq(this);
            for (Purchase purc : purchaseList) {
                req.getOriginalJsonList().add(purc.a());

                String purchaseMessage = "purchase = " + purc.toString();
                String stateMessage = "purchase state : " + purc.b();

                //Acknowledge it
                if (purc.b() == 1 &&
                        !purc.e()) {
                    a_2.a_3 builder = a_2.b();
                    builder.b(purc.c());
                    a_2 params = builder.a();
                    billingManager.a(params, this);
                }
            }
            // When no purchase is listed, "-1" is added so the uploaded list is never empty.
            if (req.getOriginalJsonList().size() == 0){
                req.getOriginalJsonList().add(-1 + "");
            }
            // call remote api to set subscribed
            if (!TextUtils.isEmpty(token)) {
                // Without a token nothing is uploaded, and no later retry is queued here.
                HttpService.uploadOrder(req, token);
            }
        }
    }

    @Override
    public void f(@NonNull i billingResult) {
        String message = "onAcknowledgePurchaseResponse code = " + billingResult.b();
    }

    @Override
    public void b(@NonNull i billingResult, @Nullable List<Purchase> purchases) {

    }

    @Override
    public void onLogReceived(String s) {

    }

    @Override
    public void j() {

    }
}
