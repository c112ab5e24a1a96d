/*
 * Immutable id and name pair set once in the constructor. With no setters, a changed name needs a
 * new instance.
 */
package com.bravario.worlducwechat.bravario.wechat.model;

/**
 * 简单的id-名称对（如课程分类）
 */
public class SimpleModel {
    private int id;
    private String name;

    public SimpleModel(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
