/*
 * A generic holder in which T is the element type. The field has no initial value, so getFiles
 * returns null until something fills it.
 */
package com.bravario.worlducwechat.bravario.wechat.jsonmodel;

import java.util.List;


/**
 * JSON wrapper whose list sits under the key "files".
 */
public class ClassWorkFiles<T> {

    private List<T> files;

    public List<T> getFiles() {
        return files;
    }
}
