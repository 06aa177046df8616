/*
 * Holds one saved news item: its id, title and content url, and the name and image of the
 * publicwelfare source it came from. All are plain strings with no checks.
 */
package com.prividor.qq.entity;

import java.io.Serializable;

/**
 * 新闻收藏-实体类
 *
 */
public class EsSpcNewsCollection implements Serializable {
    private static final long serialVersionUID = 2771520536458495846L;

    private String id;
    private String title;
    /**
     * Content address kept as a plain string; nothing here checks its form.
     */
    private String contenturl;
    /**
     * The source's name and image are stored on the item itself, not as a reference to a separate
     * source record.
     */
    private String publicwelfarename;
    private String publicwelfareimg;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContenturl() {
        return contenturl;
    }

    public void setContenturl(String contenturl) {
        this.contenturl = contenturl;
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
}
