// Stands in for the EaseUI kit's contact bean (com.easemob.easeui.domain.EaseUser), which is not
// available here: a chat user name with the nick, avatar and index letter the app shows.
package com.easemob.easeui.domain;

public class EaseUser {
    private String username;
    private String nick;
    private String avatar;
    private String initialLetter;

    public EaseUser(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    /** The nick, or the user name when no nick is set. */
    public String getNick() {
        return nick == null ? username : nick;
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

    public String getInitialLetter() {
        return initialLetter;
    }

    public void setInitialLetter(String initialLetter) {
        this.initialLetter = initialLetter;
    }
}
