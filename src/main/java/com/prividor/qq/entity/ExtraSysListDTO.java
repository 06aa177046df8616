/*
 * Read-only pair of a name and a url for one outside system entry. It has getters only, so nothing
 * in this class sets the fields.
 */
package com.prividor.qq.entity;

import java.io.Serializable;

/**
 * 外部系统-实体类
 *
 */
public class ExtraSysListDTO implements Serializable {
    private static final long serialVersionUID = 2771520536458495846L;

    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
