package com.pellara.sspro.api.request;

import android.content.Context;
import android.provider.Settings;

/**
 * What every request carries: the id the server knows the device by.
 */
public class BaseReq {

    private String deviceId;

    public BaseReq(Context context) {
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
