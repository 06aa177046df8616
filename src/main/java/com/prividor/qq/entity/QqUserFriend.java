/*
 * Holds one friendship row that links a userId to a friendId. It also carries a circle-visibility
 * flag, a creation time, a remark, a memo flag and a phone number. All fields are strings with
 * plain accessors.
 */
package com.prividor.qq.entity;

import java.io.Serializable;

/**
 * 好友关系-实体类
 *
 */
public class QqUserFriend implements Serializable {
    private static final long serialVersionUID = 2771520536458495846L;

    private String ID;
    /**
     * userId and friendId are separate fields, so the row has a direction: swapping the two values
     * gives a different row.
     */
    private String userId;
    private String friendId;
    /**
     * Flags are strings rather than booleans, so callers compare text; this class defines no
     * allowed values.
     */
    private String islookcircle;
    private String ctime;
    private String comment;
    private String ismemo;
    private String phonenum;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFriendId() {
        return friendId;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    public String getIslookcircle() {
        return islookcircle;
    }

    public void setIslookcircle(String islookcircle) {
        this.islookcircle = islookcircle;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getIsmemo() {
        return ismemo;
    }

    public void setIsmemo(String ismemo) {
        this.ismemo = ismemo;
    }

    public String getPhonenum() {
        return phonenum;
    }

    public void setPhonenum(String phonenum) {
        this.phonenum = phonenum;
    }
}
