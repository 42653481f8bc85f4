/*
 * Holds a single int update type, which reads zero when never set.
 */
package com.pellara.sspro.api.response;

public class CheckForUpdateData {

    private int updateType;

    public int getUpdateType() {
        return updateType;
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }
}
