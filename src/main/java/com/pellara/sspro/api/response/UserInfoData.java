/*
 * Holds a member id, member type, due time, paid flag and an AdFree period. Every field is a boxed
 * type or an object reference, so each may be null. Unboxing a null, for example testing
 * getHasPaid directly in an if, throws NullPointerException.
 */
package com.pellara.sspro.api.response;

public class UserInfoData {

    private Long memberId;

    private Integer memberType;

    private Long dueTime;

    private Boolean hasPaid;

    /**
     * Nested AdFree object with start and end date strings, or null when absent.
     */
    private AdFree adFreeVo;

    public AdFree getAdFreeVo() {
        return adFreeVo;
    }

    public Long getDueTime() {
        return dueTime;
    }

    public Boolean getHasPaid() {
        return hasPaid;
    }

    public Long getMemberId() {
        return memberId;
    }

    public Integer getMemberType() {
        return memberType;
    }

    public void setAdFreeVo(AdFree adFreeVo) {
        this.adFreeVo = adFreeVo;
    }

    public void setDueTime(Long dueTime) {
        this.dueTime = dueTime;
    }

    public void setHasPaid(Boolean hasPaid) {
        this.hasPaid = hasPaid;
    }

    public void setMemberId(Long memberId) {
        this.memberId = memberId;
    }

    public void setMemberType(Integer memberType) {
        this.memberType = memberType;
    }
}
