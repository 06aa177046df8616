/*
 * Holds one user's profile: id, account, user name, nick name, phone number and head image. All
 * are strings with getters and setters, and there are no checks or defaults.
 */
package com.prividor.qq.entity;

import java.io.Serializable;

/**
 * 用户信息-实体类
 *
 */
public class QqUserInfo implements Serializable {
    private static final long serialVersionUID = 2771520536458495846L;

    private String userid;
    /**
     * account, username and nickname are three separate fields; nothing here ties them together or
     * picks which one is shown.
     */
    private String account;
    private String username;
    private String nickname;
    /**
     * Phone number kept as text, so leading zeros and a plus sign survive.
     */
    private String phonenum;
    private String headimg;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhonenum() {
        return phonenum;
    }

    public void setPhonenum(String phonenum) {
        this.phonenum = phonenum;
    }

    public String getHeadimg() {
        return headimg;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }
}
