/*
 * Read-only school entry made of an id, a name and a first-letter string. It has getters only, so
 * nothing in this class fills the fields.
 */
package com.prividor.qq.entity;

import java.io.Serializable;

/**
 * 学校信息-实体类
 *
 */
public class QqSchoolInfo implements Serializable {
    private static final long serialVersionUID = 2771520536458495846L;

    private String id;
    private String schoolname;
    private String firstletter;

    public String getId() {
        return id;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public String getFirstletter() {
        return firstletter;
    }
}
