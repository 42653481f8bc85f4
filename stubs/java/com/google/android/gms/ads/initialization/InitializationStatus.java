// Stand-in for Google Mobile Ads' InitializationStatus: no adapters (the ad service is not rebuilt).
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
