/*
 * Serializable bean holding one row for EmContactAdapter: name, initial letter, phone and a
 * checked flag, plus a code and ext1 that carry no logic here.
 */
package com.prividor.qq.domain;

import java.io.Serializable;

/**
 * 通用数据项
 *
 */
public class DataCommon implements Serializable {
    private static final long serialVersionUID = 2771520536458495846L;

    private String code;
    /**
     * EmContactAdapter's filter searches this with case-sensitive contains.
     */
    private String name;
    /**
     * Null puts the row in EmContactAdapter's "#" section.
     */
    private String initialLetter;
    private String phone;
    private String ext1;
    /**
     * Shows the tick in EmContactAdapter mode 2; the other modes ignore it.
     */
    private boolean ischeck;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInitialLetter() {
        return initialLetter;
    }

    public void setInitialLetter(String initialLetter) {
        this.initialLetter = initialLetter;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setExt1(String ext1) {
        this.ext1 = ext1;
    }

    public boolean isIscheck() {
        return ischeck;
    }

    public void setIscheck(boolean ischeck) {
        this.ischeck = ischeck;
    }
}
