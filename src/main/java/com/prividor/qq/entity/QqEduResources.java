/*
 * Serializable bean of eight String properties. Each has a getter and setter that pass the value
 * through untouched, with no defaults, so an unset property reads as null.
 */
package com.prividor.qq.entity;

import java.io.Serializable;

/**
 * 教育资源-实体类
 *
 */
public class QqEduResources implements Serializable {
    /**
     * Deserialization of this class succeeds only while this number matches the one recorded in
     * the stream. It is the same value the other entity classes use, which causes no clash because
     * the check is per class.
     */
    private static final long serialVersionUID = 2771520536458495846L;

    private String        eduid;
    private String        eduname;
    private String        eduurl;
    private String        educusr;
    /**
     * Stored as raw text with no parsing here, so any format checking or conversion has to happen
     * in the code that reads it.
     */
    private String        edutime;
    private String        educlass;
    private String        eduinfo;
    private String        mainimg;

    public String getEduid() {
        return eduid;
    }

    public void setEduid(String eduid) {
        this.eduid = eduid;
    }

    public String getEduname() {
        return eduname;
    }

    public void setEduname(String eduname) {
        this.eduname = eduname;
    }

    public String getEduurl() {
        return eduurl;
    }

    public void setEduurl(String eduurl) {
        this.eduurl = eduurl;
    }

    public String getEducusr() {
        return educusr;
    }

    public void setEducusr(String educusr) {
        this.educusr = educusr;
    }

    public String getEdutime() {
        return edutime;
    }

    public void setEdutime(String edutime) {
        this.edutime = edutime;
    }

    public String getEduclass() {
        return educlass;
    }

    public void setEduclass(String educlass) {
        this.educlass = educlass;
    }

    public String getEduinfo() {
        return eduinfo;
    }

    public void setEduinfo(String eduinfo) {
        this.eduinfo = eduinfo;
    }

    public String getMainimg() {
        return mainimg;
    }

    public void setMainimg(String mainimg) {
        this.mainimg = mainimg;
    }

}
