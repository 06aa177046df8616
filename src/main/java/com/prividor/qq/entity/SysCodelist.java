/*
 * Read-only row of a system code table: a code value, its display name, a first-letter string and
 * one extra field, ext1. It has getters only, so the fields are filled from outside this class.
 */
package com.prividor.qq.entity;

import java.io.Serializable;

/**
 * 系统代码表-实体类
 *
 */
public class SysCodelist implements Serializable {
    private static final long serialVersionUID = 2771520536458495846L;

    private String codevalue;
    private String codename;
    private String firstletter;
    private String ext1;

    public String getCodevalue() {
        return codevalue;
    }

    public String getCodename() {
        return codename;
    }

    public String getFirstletter() {
        return firstletter;
    }

    public String getExt1() {
        return ext1;
    }
}
