/*
 * A generic page envelope in which T is the row type, so each list reply can reuse it. With
 * pagecount 3, page 3 is the last one. classworks is null until filled.
 */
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

    public int getRecordcount() {
        return recordcount;
    }

    public List<T> getClassworks() {
        return classworks;
    }
}
