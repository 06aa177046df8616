/*
 * Describes one contact entry by nick name, phone number and a first-letter string, all plain
 * strings with accessors.
 */
package com.prividor.qq.entity;

import java.io.Serializable;

/**
 * 通讯录已注册用户-实体类
 *
 */
public class QqUserInfoDTO implements Serializable {
    private static final long serialVersionUID = 2771520536458495846L;

    private String nickname;
    private String phonenum;
    /**
     * The first letter is stored rather than computed from nickname, so the two can disagree if
     * only one of them is updated.
     */
    private String firstletter;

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

    public String getFirstletter() {
        return firstletter;
    }

    public void setFirstletter(String firstletter) {
        this.firstletter = firstletter;
    }
}
