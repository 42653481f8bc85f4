// Stand-in for Google Mobile Ads' InitializationStatus: no adapters (the ad service is not rebuilt).
package com.google.android.gms.ads.initialization;

import java.util.HashMap;
import java.util.Map;

public class InitializationStatus {
    public Map<String, AdapterStatus> getAdapterStatusMap() {
        return new HashMap<>();
    }
}
