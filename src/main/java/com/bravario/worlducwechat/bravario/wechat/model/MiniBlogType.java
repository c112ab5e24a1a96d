/*
 * Mutable bean for one blog category: position, id, display name and content count, with nothing
 * beyond accessors.
 */
package com.bravario.worlducwechat.bravario.wechat.model;

/**
 * Mini blog type
 * 
 */
public class MiniBlogType {
    /**
     * index is separate from typeId, so a category's position and its id can differ.
     */
    private int index;
    private int typeId;
    private String typeName;
    private int contentCount;

    public int getTypeId() {
        return typeId;
    }

    public int getIndex() {
        return index;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public int getContentCount() {
        return contentCount;
    }

    public void setContentCount(int contentCount) {
        this.contentCount = contentCount;
    }
}
