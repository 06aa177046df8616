/*
 * Describes one group member for display: the username, the id of its group, a nick name and an
 * avatar, all plain strings with accessors.
 */
package com.prividor.qq.dto;

import java.io.Serializable;

/**
 * 群成员-DTO
 *
 */
public class QqGroupUserDTO implements Serializable {
    private static final long serialVersionUID = 2771520536458495846L;

    private String username;
    /**
     * Id of the group this member row belongs to, kept as a string.
     */
    private String easegroupid;
    private String nick;
    private String avatar;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEasegroupid() {
        return easegroupid;
    }

    public void setEasegroupid(String easegroupid) {
        this.easegroupid = easegroupid;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
