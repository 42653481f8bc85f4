/*
 * Holds ad settings: a load flag and four integer limits. These are a time before an ad, a free
 * interval, a daily maximum and a retry count. It is reached from MachineListData through
 * adStratergyParam. Every field is a primitive, so any value never set reads as false or zero
 * instead of null.
 */
package com.pellara.sspro.api.response;

import java.io.Serializable;

/**
 * Implementing Serializable lets an instance pass through Java serialization, such as being put
 * into an Intent extra or a Bundle.
 */
public class AdStrategy implements Serializable {

    private boolean needAdLoad;

    private int openTimeBeforeAd;

    private int adFreeInterval;

    private int maxTimesAdPerDay;

    private int failLoadTryTimes;

    public int getAdFreeInterval() {
        return adFreeInterval;
    }

    public int getFailLoadTryTimes() {
        return failLoadTryTimes;
    }

    public int getMaxTimesAdPerDay() {
        return maxTimesAdPerDay;
    }

    public int getOpenTimeBeforeAd() {
        return openTimeBeforeAd;
    }

    public boolean isNeedAdLoad() {
        return needAdLoad;
    }

    public void setAdFreeInterval(int adFreeInterval) {
        this.adFreeInterval = adFreeInterval;
    }

    public void setFailLoadTryTimes(int failLoadTryTimes) {
        this.failLoadTryTimes = failLoadTryTimes;
    }

    public void setMaxTimesAdPerDay(int maxTimesAdPerDay) {
        this.maxTimesAdPerDay = maxTimesAdPerDay;
    }

    public void setNeedAdLoad(boolean needAdLoad) {
        this.needAdLoad = needAdLoad;
    }

    public void setOpenTimeBeforeAd(int openTimeBeforeAd) {
        this.openTimeBeforeAd = openTimeBeforeAd;
    }
}
