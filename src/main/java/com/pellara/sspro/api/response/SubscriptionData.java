/*
 * Holds one flag, recordSuccess, which reads false until it is set.
 */
package com.pellara.sspro.api.response;

public class SubscriptionData {

    private boolean recordSuccess;


    public boolean isRecordSuccess() {
        return recordSuccess;
    }

    public void setRecordSuccess(boolean recordSuccess) {
        this.recordSuccess = recordSuccess;
    }
}
