/*
 * Carries one circle post for display: the post id, the author's nick name and head image, the
 * text, a creation time string, and three child lists of picture attachments, comments and
 * praises. Each list holds entity objects and is stored by reference as passed in. Nothing here
 * builds, copies or orders the lists.
 */
package com.prividor.qq.dto;

import com.prividor.qq.entity.QqEducircleComment;
import com.prividor.qq.entity.QqEducirclePicattach;
import com.prividor.qq.entity.QqEducirclePrasie;

import java.io.Serializable;
import java.util.List;

/**
 * 朋友圈-DTO
 *
 */
public class QqEduCircleDTO implements Serializable {
    /**
     * Every entity class here uses this same value. It only has to stay fixed for this class so
     * that serialized copies can still be read back.
     */
    private static final long serialVersionUID = 2771520536458495846L;

    private String educircleid;
    private String nikename;
    private String headimg;
    private String content;
    /**
     * Kept as a String, so the source's format is preserved as is and any sort on it is textual.
     */
    private String ctime;
    /**
     * This list and the two below have no default, so each is null until its setter is called.
     */
    private List<QqEducirclePicattach> attachList;
    private List<QqEducircleComment> commentList;
    private List<QqEducirclePrasie> prasieList;

    public String getEducircleid() {
        return educircleid;
    }

    public void setEducircleid(String educircleid) {
        this.educircleid = educircleid;
    }

    public String getNikename() {
        return nikename;
    }

    public void setNikename(String nikename) {
        this.nikename = nikename;
    }

    public String getHeadimg() {
        return headimg;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public List<QqEducirclePicattach> getAttachList() {
        return attachList;
    }

    public void setAttachList(List<QqEducirclePicattach> attachList) {
        this.attachList = attachList;
    }

    public List<QqEducircleComment> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<QqEducircleComment> commentList) {
        this.commentList = commentList;
    }

    public List<QqEducirclePrasie> getPrasieList() {
        return prasieList;
    }

    public void setPrasieList(List<QqEducirclePrasie> prasieList) {
        this.prasieList = prasieList;
    }
}
