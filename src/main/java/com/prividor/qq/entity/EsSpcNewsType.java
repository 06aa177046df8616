/*
 * Serializable bean of fourteen String properties. Each is reached only through a plain getter and
 * setter pair that does no validation or conversion. Values are kept exactly as passed, so null,
 * empty or untrimmed input comes back unchanged.
 */
package com.prividor.qq.entity;

import java.io.Serializable;

/**
 * 信息发布-栏目类型-实体类
 *
 */
public class EsSpcNewsType implements Serializable {
    /**
     * Java serialization checks this UID when a stream is read back. The same number appears in
     * the other entity classes here, which is allowed because the check is per class. Keep it
     * fixed unless older serialized instances should be rejected.
     */
    private static final long serialVersionUID = 2771520536458495846L;

    private String        typeid;
    private String        typename;
    /**
     * Held as text, so comparing two raw values is lexicographic: "10" orders before "9" unless
     * the caller parses them as numbers first.
     */
    private String        orderval;
    private String        mainimg;
    /**
     * The three urlN fields pair by index with the urlNname fields below. Nothing in this class
     * keeps a pair consistent, so setting one never clears or updates the other.
     */
    private String        url1;
    private String        url2;
    private String        url3;
    private String        url1name;
    private String        url2name;
    private String        url3name;
    private String        showtmp;
    private String        showtmpname;
    private String        searchparam;
    private String        py;

    public String getMainimg() {
        return mainimg;
    }

    public void setMainimg(String mainimg) {
        this.mainimg = mainimg;
    }

    public String getUrl1name() {
        return url1name;
    }

    public void setUrl1name(String url1name) {
        this.url1name = url1name;
    }

    public String getUrl1() {
        return url1;
    }

    public void setUrl1(String url1) {
        this.url1 = url1;
    }

    public String getUrl2name() {
        return url2name;
    }

    public void setUrl2name(String url2name) {
        this.url2name = url2name;
    }

    public String getUrl2() {
        return url2;
    }

    public void setUrl2(String url2) {
        this.url2 = url2;
    }

    public String getUrl3name() {
        return url3name;
    }

    public void setUrl3name(String url3name) {
        this.url3name = url3name;
    }

    public String getUrl3() {
        return url3;
    }

    public void setUrl3(String url3) {
        this.url3 = url3;
    }

    public String getTypeid() {
        return typeid;
    }

    public void setTypeid(String typeid) {
        this.typeid = typeid;
    }

    public String getTypename() {
        return typename;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }

    public String getOrderval() {
        return orderval;
    }

    public void setOrderval(String orderval) {
        this.orderval = orderval;
    }

    public String getShowtmp() {
        return showtmp;
    }

    public void setShowtmp(String showtmp) {
        this.showtmp = showtmp;
    }

    public String getShowtmpname() {
        return showtmpname;
    }

    public void setShowtmpname(String showtmpname) {
        this.showtmpname = showtmpname;
    }

    public String getSearchparam() {
        return searchparam;
    }

    public void setSearchparam(String searchparam) {
        this.searchparam = searchparam;
    }

    public String getPy() {
        return py;
    }

    public void setPy(String py) {
        this.py = py;
    }
}
