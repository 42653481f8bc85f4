package com.pellara.sspro.api;

/**
 * Result of an HttpService call, delivered on the background thread that made it.
 */
public interface Callback {

    /** code is the HTTP status, or -1 when no response came. */
    void onFailure(int code, Exception e);

    void onSuccess(String responseStr);
}
