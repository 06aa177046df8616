/*
 * Holds a group's owner name and owner email plus a duty string, as plain strings with getters and
 * setters and no checks.
 */
package com.prividor.qq.entity;

import java.io.Serializable;

/**
 * 群组信息-实体类
 *
 */
public class QqGroupInfo implements Serializable {
    private static final long serialVersionUID = 2771520536458495846L;

    private String ownername;
    private String duty;
    /**
     * Owner email kept as a plain string with no format check.
     */
    private String owneremail;

    public String getOwnername() {
        return ownername;
    }

    public void setOwnername(String ownername) {
        this.ownername = ownername;
    }

    public String getDuty() {
        return duty;
    }

    public void setDuty(String duty) {
        this.duty = duty;
    }

    public String getOwneremail() {
        return owneremail;
    }

    public void setOwneremail(String owneremail) {
        this.owneremail = owneremail;
    }
}
