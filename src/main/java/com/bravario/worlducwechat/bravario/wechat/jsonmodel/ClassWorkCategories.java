/*
 * Wraps a generic list of items in a single field, classes, with a getter and setter.
 */
package com.bravario.worlducwechat.bravario.wechat.jsonmodel;

import java.util.List;


public class ClassWorkCategories<T>{

    private List<T> classes;

    public List<T> getClasses() {
        return classes;
    }

    public void setClasses(List<T> classes) {
        this.classes = classes;
    }
}
