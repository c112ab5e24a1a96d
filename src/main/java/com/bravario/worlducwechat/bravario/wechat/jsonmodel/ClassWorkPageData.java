package com.bravario.worlducwechat.bravario.wechat.jsonmodel;

import java.util.List;


/**
 * One page of a class work list: the page count, the record count and the rows under the key
 * "classworks".
 */
public class ClassWorkPageData<T> {

    private int pagecount;
    private int recordcount;
    private List<T> classworks;

    public int getPagecount() {
        return pagecount;
    }

    public void setPagecount(int pagecount) {
        this.pagecount = pagecount;
    }

    public int getRecordcount() {
        return recordcount;
    }

    public void setRecordcount(int recordcount) {
        this.recordcount = recordcount;
    }

    public List<T> getClassworks() {
        return classworks;
    }

    public void setClassworks(List<T> classworks) {
        this.classworks = classworks;
    }
}
