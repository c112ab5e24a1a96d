/*
 * Holds one page of a paged list in fields named after the reply's keys. With no constructor or
 * setters, values arrive only by reflection, such as a JSON mapper filling fields by name, and an
 * absent key leaves 0 or null.
 */
package com.bravario.worlducwechat.bravario.wechat.model;

import java.util.List;

/**
 * 分页数据：{"page_count":总页数,"record_count":总条数,"datas":[T...]}
 */
public class BravarioPageData<T> {
    private int page_count;
    private int record_count;
    private List<T> datas;

    public int getPage_count() {
        return page_count;
    }

    public int getRecord_count() {
        return record_count;
    }

    public List<T> getDatas() {
        return datas;
    }
}
