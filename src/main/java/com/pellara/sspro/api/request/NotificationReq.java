/*
 * Request subclass of BaseReq built from a Context, adding no fields.
 */
package com.pellara.sspro.api.request;

import android.content.Context;

public class NotificationReq extends BaseReq {

    public NotificationReq(Context context) {
        super(context);
    }
}
