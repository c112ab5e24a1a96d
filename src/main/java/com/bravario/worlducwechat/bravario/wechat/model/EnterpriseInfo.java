/*
 * The constructor sets all three fields and there are no setters, so an instance does not change
 * after it is created.
 */
package com.bravario.worlducwechat.bravario.wechat.model;

/**
 * 机构信息（搜索试卷时按机构筛选）。
 * 服务器返回的JSON键：id, name, type
 */
public class EnterpriseInfo {
    private int id;
    private String name;
    /**
     * 所属机构类型
     */
    private int type;

    public EnterpriseInfo(int id, String name, int type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
