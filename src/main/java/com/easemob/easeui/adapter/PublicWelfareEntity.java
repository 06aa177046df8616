/*
 * Serializable bean for one public-account article row. Every field is a String, counts and flags
 * included, and the class only stores and returns values with no checks or conversion.
 * PublicWelfareAdapater reads the account name, image, title, datetime and unreadcount of each
 * entity to fill one list row.
 */
package com.easemob.easeui.adapter;

import java.io.Serializable;

/**
 * 公众号推送文章-实体类
 *
 */
public class PublicWelfareEntity implements Serializable {
    /**
     * Fixed so serialized copies stay readable after compatible changes to the class; changing it
     * makes copies written earlier fail to deserialize.
     */
    private static final long serialVersionUID = 2771520536458495846L;

    private String userid;
    private String id;
    private String publicwelfareid;
    private String title;
    /**
     * Kept apart from datetime; the row drawn by PublicWelfareAdapater reads only datetime.
     */
    private String time;
    private String titleimg;
    private String describe;
    private String contenturl;
    private String isread;
    /**
     * PublicWelfareAdapater passes this to Long.parseLong and then to new Date, so it must hold
     * epoch milliseconds as decimal digits; null or any other text throws NumberFormatException
     * while the row is drawn.
     */
    private String datetime;
    private String publicwelfarename;
    private String publicwelfareimg;
    private String typeclass;
    private String type;
    private String adduserid;
    /**
     * Kept as text: the row badge is shown when this is non-null and not exactly "0", so a value
     * such as "00" or "" still shows a badge.
     */
    private String unreadcount;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPublicwelfareid() {
        return publicwelfareid;
    }

    public void setPublicwelfareid(String publicwelfareid) {
        this.publicwelfareid = publicwelfareid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTitleimg() {
        return titleimg;
    }

    public void setTitleimg(String titleimg) {
        this.titleimg = titleimg;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getContenturl() {
        return contenturl;
    }

    public void setContenturl(String contenturl) {
        this.contenturl = contenturl;
    }

    public String getIsread() {
        return isread;
    }

    public void setIsread(String isread) {
        this.isread = isread;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getPublicwelfarename() {
        return publicwelfarename;
    }

    public void setPublicwelfarename(String publicwelfarename) {
        this.publicwelfarename = publicwelfarename;
    }

    public String getPublicwelfareimg() {
        return publicwelfareimg;
    }

    public void setPublicwelfareimg(String publicwelfareimg) {
        this.publicwelfareimg = publicwelfareimg;
    }

    public String getTypeclass() {
        return typeclass;
    }

    public void setTypeclass(String typeclass) {
        this.typeclass = typeclass;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAdduserid() {
        return adduserid;
    }

    public void setAdduserid(String adduserid) {
        this.adduserid = adduserid;
    }

    public String getUnreadcount() {
        return unreadcount;
    }

    public void setUnreadcount(String unreadcount) {
        this.unreadcount = unreadcount;
    }
}
