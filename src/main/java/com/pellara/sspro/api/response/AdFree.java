/*
 * Holds an ad-free period as two strings, a start date and an end date, with plain accessors. The
 * strings are kept as given and never parsed here, so their format is whatever the producer
 * supplies.
 */
package com.pellara.sspro.api.response;

public class AdFree {

    private String adFreeEndDate;

    private String adFreeStartDate;

    public String getAdFreeEndDate() {
        return adFreeEndDate;
    }

    public String getAdFreeStartDate() {
        return adFreeStartDate;
    }

    public void setAdFreeEndDate(String adFreeEndDate) {
        this.adFreeEndDate = adFreeEndDate;
    }

    public void setAdFreeStartDate(String adFreeStartDate) {
        this.adFreeStartDate = adFreeStartDate;
    }
}
