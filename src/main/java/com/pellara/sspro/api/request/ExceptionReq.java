/*
 * Request that carries four strings on top of what BaseReq holds: a tag and three log texts. Each
 * one is set and read through plain accessors. Every field stays null until its setter is called.
 */
package com.pellara.sspro.api.request;

import android.content.Context;

public class ExceptionReq extends BaseReq {

    /**
     * The field and its accessors use the spelling execeptionTag. Nothing here checks or trims any
     * of the four values.
     */
    private String execeptionTag;

    private String exceptionLog;

    private String reqLog;

    private String respLog;

    public ExceptionReq(Context context) {
        super(context);
    }

    public String getExceptionLog() {
        return exceptionLog;
    }

    public String getExeceptionTag() {
        return execeptionTag;
    }

    public String getReqLog() {
        return reqLog;
    }

    public String getRespLog() {
        return respLog;
    }

    public void setExceptionLog(String exceptionLog) {
        this.exceptionLog = exceptionLog;
    }

    public void setExeceptionTag(String execeptionTag) {
        this.execeptionTag = execeptionTag;
    }

    public void setReqLog(String reqLog) {
        this.reqLog = reqLog;
    }

    public void setRespLog(String respLog) {
        this.respLog = respLog;
    }
}
