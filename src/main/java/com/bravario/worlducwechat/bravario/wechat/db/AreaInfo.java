/*
 * Plain data holder for one area record, with getters and setters and no logic; values stay 0 or
 * null until set.
 */
package com.bravario.worlducwechat.bravario.wechat.db;

/**
 * Area 表中的一行：省份（type 0，parentId 0）或城市（type 1，parentId 为省份 id）
 */
public class AreaInfo {
    private int id;
    private int parentId;
    private String name;
    /**
     * The Area table created in DBOpenHelper has only ID, ParentID and Name columns; type is not
     * stored there.
     */
    private int type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
