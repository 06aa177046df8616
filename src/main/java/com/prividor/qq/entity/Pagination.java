/*
 * Generic page holder that pairs the records of one page with an int array for the page bar. Both
 * are stored by reference exactly as set.
 */
package com.prividor.qq.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 分页-实体类
 *
 */
public class Pagination<T> implements Serializable {
    private static final long serialVersionUID = 2771520536458495846L;

    private List<T> records;
    private int[] pageBar;

    public List<T> getRecords() {
        return records;
    }

    public void setRecords(List<T> records) {
        this.records = records;
    }

    public int[] getPageBar() {
        return pageBar;
    }

    public void setPageBar(int[] pageBar) {
        this.pageBar = pageBar;
    }
}
