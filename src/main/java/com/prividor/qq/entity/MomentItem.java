/*
 * Plain holder of three strings with no parsing. The stored JSON is never checked against the id
 * or time, so keeping the three consistent is up to whoever fills them.
 */
package com.prividor.qq.entity;

import java.io.Serializable;

/**
 * 本地缓存的一条朋友圈：json为QqEduCircleDTO的JSON，id为说说id，businessId为发表时间
 */
public class MomentItem implements Serializable {
    private static final long serialVersionUID = 2771520536458495846L;

    private String id;
    private String businessId;
    private String json;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
