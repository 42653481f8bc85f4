/*
 * Holds a member id, subscribe and overdue flags, and a count named leftHours. All of them are
 * boxed, so each may be null. Using getSubscribe or getOverdue directly as a condition throws
 * NullPointerException when that value is null.
 */
package com.pellara.sspro.api.response;

public class UserInformationData {

    private Long memberId;

    private Boolean subscribe;

    private Boolean overdue;

    private Long leftHours;

    public Long getLeftHours() {
        return leftHours;
    }

    public Long getMemberId() {
        return memberId;
    }

    public Boolean getOverdue() {
        return overdue;
    }

    public Boolean getSubscribe() {
        return subscribe;
    }

    public void setLeftHours(Long leftHours) {
        this.leftHours = leftHours;
    }

    public void setMemberId(Long memberId) {
        this.memberId = memberId;
    }

    public void setOverdue(Boolean overdue) {
        this.overdue = overdue;
    }

    public void setSubscribe(Boolean subscribe) {
        this.subscribe = subscribe;
    }
}
