package com.pellara.sspro.api.response;

/**
 * A server response: {"data":{...}}.
 */
public class BaseResp<T> {

    private T data;

    public T getData() {
        return data;
    }
}
