/*
 * Request that adds a list of strings named originalJsonList to the BaseReq fields.
 */
package com.pellara.sspro.api.request;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionReq extends BaseReq {

    /**
     * Starts as an empty mutable list. The setter swaps the reference, so passing null leaves it
     * null.
     */
    private List<String> originalJsonList = new ArrayList<>();

    public SubscriptionReq(Context context) {
        super(context);
    }

    public List<String> getOriginalJsonList() {
        return originalJsonList;
    }

    public void setOriginalJsonList(List<String> originalJsonList) {
        this.originalJsonList = originalJsonList;
    }
}
