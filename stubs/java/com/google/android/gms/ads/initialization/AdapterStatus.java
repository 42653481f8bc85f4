// Stand-in for Google Mobile Ads' AdapterStatus (the ad service is not rebuilt).
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {
    State getInitializationState();

    enum State { NOT_READY, READY }
}
