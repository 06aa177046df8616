/*
 * Holds one comment on a circle post: its own id, the post it belongs to, and the commenter's id,
 * name and head image. It also holds the text, the id, name and head image of the user being
 * answered, a source and a time string. All are plain fields with no checks.
 */
package com.prividor.qq.entity;

import java.io.Serializable;

/**
 * 朋友圈评论-实体类
 *
 */
public class QqEducircleComment implements Serializable {
    private static final long serialVersionUID = 2771520536458495846L;

    private String ID;
    private String educircleid;
    private String userid;
    private String username;
    private String uheadimg;
    private String content;
    /**
     * The reply fields describe the user this comment answers, in parallel with userid, username
     * and uheadimg for the writer.
     */
    private String replyid;
    private String replyname;
    private String rheadimg;
    private String source;
    /**
     * Time is kept as a string and is never parsed.
     */
    private String ctime;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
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

    public String getUheadimg() {
        return uheadimg;
    }

    public void setUheadimg(String uheadimg) {
        this.uheadimg = uheadimg;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getReplyid() {
        return replyid;
    }

    public void setReplyid(String replyid) {
        this.replyid = replyid;
    }

    public String getReplyname() {
        return replyname;
    }

    public void setReplyname(String replyname) {
        this.replyname = replyname;
    }

    public void setRheadimg(String rheadimg) {
        this.rheadimg = rheadimg;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }
}
