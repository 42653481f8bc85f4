/*
 * Holds one boolean result flag, false until set, under the name succss.
 */
package com.pellara.sspro.api.response;

public class ExceptionResp {

    private boolean succss;

    public boolean isSuccss() {
        return succss;
    }

    public void setSuccss(boolean succss) {
        this.succss = succss;
    }
}
