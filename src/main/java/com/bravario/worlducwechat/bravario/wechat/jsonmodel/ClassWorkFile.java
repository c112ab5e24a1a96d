/*
 * A read-only description of one attached file. With getters only, it is produced by parsing and
 * then only read.
 */
package com.bravario.worlducwechat.bravario.wechat.jsonmodel;


/**
 * One file attached to a class work, a reply or a comment. url is relative to the server host,
 * extension keeps its dot (".jpg") and size is in bytes.
 */
public class ClassWorkFile {
    private String name;
    private String url;
    /**
     * A long, so byte counts above Integer.MAX_VALUE (2,147,483,647) still fit.
     */
    private long size;
    private String extension;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public long getSize() {
        return size;
    }

    public String getExtension() {
        return extension;
    }
}
