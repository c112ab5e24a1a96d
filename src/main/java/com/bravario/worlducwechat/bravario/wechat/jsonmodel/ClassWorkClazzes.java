/*
 * Wraps a generic list of items in a single field, clazzes, with a getter and setter.
 */
package com.bravario.worlducwechat.bravario.wechat.jsonmodel;

import java.util.List;


public class ClassWorkClazzes<T> {

    private List<T> clazzes;

    public List<T> getClazzes() {
        return clazzes;
    }

    public void setClazzes(List<T> clazzes) {
        this.clazzes = clazzes;
    }
}
