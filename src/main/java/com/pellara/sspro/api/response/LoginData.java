/*
 * Holds a member id and two strings, an auth key and a token, with plain accessors. The id is a
 * boxed Long, so it is null when absent.
 */
package com.pellara.sspro.api.response;

public class LoginData {

    private Long memberId;

    private String authKey;

    private String token;

    public String getAuthKey() {
        return authKey;
    }

    public Long getMemberId() {
        return memberId;
    }

    public String getToken() {
        return token;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public void setMemberId(Long memberId) {
        this.memberId = memberId;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
