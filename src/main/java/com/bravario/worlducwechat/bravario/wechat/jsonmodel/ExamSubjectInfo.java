/*
 * Data record of a subject (id, name, sharetype) that also caches, in the static field
 * subjectInfos, the list returned by ExamService.getMySubjectList.
 */
package com.bravario.worlducwechat.bravario.wechat.jsonmodel;

import com.bravario.worlducwechat.bravario.wechat.base.exam.ExamService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ExamSubjectInfo implements Serializable {

    public static final int SHARE_TYPE_SELF = 1;
    public static final int SHARE_TYPE_COMMON = 2;
    public static List<ExamSubjectInfo> subjectInfos;
    private int id;
    private String name;
    private int sharetype;

    public static void loadSubjectDatas(boolean reLoad) {
        // Fetches only when nothing is cached or reLoad is true. The call returns before the fetch
        // ends, so subjectInfos may still be null or stale right afterwards.
        if (subjectInfos == null || reLoad) {
            new Thread() {
                public void run() {
                    try {
                        subjectInfos = new ExamService().getMySubjectList();
                        if (subjectInfos == null) {
                            // A null result is stored as an empty list, so a successful fetch
                            // leaves subjectInfos non-null.
                            subjectInfos = new ArrayList<ExamSubjectInfo>();
                        }
                    } catch (Exception e) {
                        // On an exception the previously cached value is kept.
                        e.printStackTrace();
                    }
                }

                ;
            }.start();
        }
    }

    public ExamSubjectInfo() {

    }

    public ExamSubjectInfo(int id, String name,int sharetype) {
        this.id = id;
        this.name = name;
        this.sharetype=sharetype;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSharetype() {
        return sharetype;
    }

    public void setSharetype(int sharetype) {
        this.sharetype = sharetype;
    }
}
