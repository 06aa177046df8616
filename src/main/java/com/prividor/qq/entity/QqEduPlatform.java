/*
 * Serializable bean holding eight String properties. Each has a plain getter and setter that store
 * and return the value unchanged, null included.
 */
package com.prividor.qq.entity;

import java.io.Serializable;

/**
 * 教育平台-实体类
 *
 */
public class QqEduPlatform implements Serializable {
    /**
     * Same serialVersionUID as the sibling entity classes. Deserialization compares it only
     * against streams written for this class, so changing it makes copies serialized earlier
     * unreadable.
     */
    private static final long serialVersionUID = 2771520536458495846L;

    private String        learnid;
    private String        learnname;
    private String        learnpath;
    private String        learncusr;
    /**
     * Every field, this one included, is plain text with no parsing or format check. Whatever
     * string a caller supplies is exactly what the matching getter later returns.
     */
    private String        learnctime;
    private String        learnclass;
    private String        learninfo;
    private String        mainimg;

    public String getLearnid() {
        return learnid;
    }

    public void setLearnid(String learnid) {
        this.learnid = learnid;
    }

    public String getLearnname() {
        return learnname;
    }

    public void setLearnname(String learnname) {
        this.learnname = learnname;
    }

    public String getLearnpath() {
        return learnpath;
    }

    public void setLearnpath(String learnpath) {
        this.learnpath = learnpath;
    }

    public String getLearncusr() {
        return learncusr;
    }

    public void setLearncusr(String learncusr) {
        this.learncusr = learncusr;
    }

    public String getLearnctime() {
        return learnctime;
    }

    public void setLearnctime(String learnctime) {
        this.learnctime = learnctime;
    }

    public String getLearnclass() {
        return learnclass;
    }

    public void setLearnclass(String learnclass) {
        this.learnclass = learnclass;
    }

    public String getLearninfo() {
        return learninfo;
    }

    public void setLearninfo(String learninfo) {
        this.learninfo = learninfo;
    }

    public String getMainimg() {
        return mainimg;
    }

    public void setMainimg(String mainimg) {
        this.mainimg = mainimg;
    }
}
