/*
 * Serializable bean of five String properties, each exposed through a getter and setter that store
 * the value as given.
 */
package com.prividor.qq.entity;

import java.io.Serializable;

/**
 * 圈子图片附件-实体类
 *
 */
public class QqEducirclePicattach implements Serializable {
    private static final long serialVersionUID = 2771520536458495846L;

    private String        ID;
    private String        educircleid;
    private String        imagepath;
    private String        uploaddate;
    /**
     * Kept as a String, so ordering attachments by this value compares text: "10" comes before "2"
     * unless it is parsed to a number first.
     */
    private String        sortnum;

    public String getID() {
        return ID;
    }

    /**
     * The parameter is spelled iD, so the plain assignment reaches the field ID without needing
     * this.
     */
    public void setID(String iD) {
        ID = iD;
    }

    public String getEducircleid() {
        return educircleid;
    }

    public void setEducircleid(String educircleid) {
        this.educircleid = educircleid;
    }

    public String getImagepath() {
        return imagepath;
    }

    public void setImagepath(String imagepath) {
        this.imagepath = imagepath;
    }

    public String getUploaddate() {
        return uploaddate;
    }

    public void setUploaddate(String uploaddate) {
        this.uploaddate = uploaddate;
    }

    public String getSortnum() {
        return sortnum;
    }

    public void setSortnum(String sortnum) {
        this.sortnum = sortnum;
    }
}
