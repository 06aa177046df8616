/*
 * Serializable bean of five String properties, each with a getter and setter that copy the
 * reference in or out unchanged.
 */
package com.prividor.qq.entity;

import java.io.Serializable;

/**
 * 圈子点赞-实体类
 *
 */
public class QqEducirclePrasie implements Serializable {
    private static final long serialVersionUID = 2771520536458495846L;

    private String ID;
    private String educircleid;
    /**
     * userid and username are set independently, and nothing here checks that they describe the
     * same user or that either is non-null.
     */
    private String userid;
    private String username;
    private String prasiedate;


    public String getPrasiedate() {
        return prasiedate;
    }

    public void setPrasiedate(String prasiedate) {
        this.prasiedate = prasiedate;
    }

    public String getID() {
        return ID;
    }

    public void setID(String iD) {
        ID = iD;
    }

    public String getEducircleid() {
        return educircleid;
    }

    public void setEducircleid(String educircleid) {
        this.educircleid = educircleid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

}
