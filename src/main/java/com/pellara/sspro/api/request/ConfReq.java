/*
 * Request subclass of BaseReq built from a Context, adding no fields.
 */
package com.pellara.sspro.api.request;

import android.content.Context;

public class ConfReq extends BaseReq {

    public ConfReq(Context context) {
        super(context);
    }
}
