/*
 * A read-only pair of class id and display name. It has no setters, so only whatever deserialises
 * it fills the fields.
 */
package com.bravario.worlducwechat.bravario.wechat.jsonmodel;


/**
 * A class that can receive class work, as listed under "clazzes".
 */
public class ClassWorkClazz {
    private int id;
    private String clazzname;

    public int getId() {
        return id;
    }

    public String getClazzname() {
        return clazzname;
    }
}
