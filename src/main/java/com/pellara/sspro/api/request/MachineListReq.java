/*
 * Request that adds one string of preferred package names to the BaseReq fields.
 */
package com.pellara.sspro.api.request;

import android.content.Context;

public class MachineListReq extends BaseReq {

    /**
     * Starts as an empty string, so it reads as empty rather than null until set.
     */
    private String preferPackNames = "";

    public MachineListReq(Context context) {
        super(context);
    }

    public String getPreferPackNames() {
        return preferPackNames;
    }

    public void setPreferPackNames(String preferPackNames) {
        this.preferPackNames = preferPackNames;
    }
}
