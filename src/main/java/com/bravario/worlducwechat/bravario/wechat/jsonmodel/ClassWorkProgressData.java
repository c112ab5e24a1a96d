/*
 * A generic holder in which T is the row type. The list has no initial value, so it stays null
 * until something fills it.
 */
package com.bravario.worlducwechat.bravario.wechat.jsonmodel;

import java.util.List;


/**
 * JSON wrapper whose list sits under the key "classworkusers".
 */
public class ClassWorkProgressData<T> {

    private List<T> classworkusers;

    public List<T> getClassworkusers() {
        return classworkusers;
    }
}
