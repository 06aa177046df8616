/*
 * Carries the shared outcome of an API call: a boolean opflag and a text opmessage. They are false
 * and null until set.
 */
package com.prividor.qq.http.api;

import java.io.Serializable;

/**
 * Api响应基类
 *
 */
public class HttpApiResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean opflag;
    private String opmessage;

    public boolean getOpflag() {
        return opflag;
    }

    public void setOpflag(boolean opflag) {
        this.opflag = opflag;
    }

    public String getOpmessage() {
        return opmessage;
    }

    public void setOpmessage(String opmessage) {
        this.opmessage = opmessage;
    }
}
