/*
 * Serializable bean of six String properties with plain pass-through getters and setters and no
 * validation.
 */
package com.prividor.qq.entity;

import java.io.Serializable;

/**
 * 群组-实体类
 *
 */
public class QqGroupEasemob implements Serializable {
    private static final long serialVersionUID = 2771520536458495846L;

    /**
     * ID, groupid and easemobid are three separate identifiers. Nothing in this class links them
     * or checks that they are consistent.
     */
    private String ID;
    private String groupid;		/* 群组id */
    private String easemobid;	/* 环信群组ID */
    private String groupname;	/* 群组名称 */
    private String grouptype;	/* 群组类别 */
    /**
     * Plain text like the other fields; its setter accepts any value, including null.
     */
    private String duty;

    public String getID() {
        return ID;
    }

    public void setID(String iD) {
        ID = iD;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getEasemobid() {
        return easemobid;
    }

    public void setEasemobid(String easemobid) {
        this.easemobid = easemobid;
    }

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    public String getGrouptype() {
        return grouptype;
    }

    public void setGrouptype(String grouptype) {
        this.grouptype = grouptype;
    }

    public String getDuty() {
        return duty;
    }

    public void setDuty(String duty) {
        this.duty = duty;
    }

}
