package com.bravario.worlducwechat.bravario.wechat.jsonmodel;


/**
 * One file attached to a class work, a reply or a comment. url is relative to the server host,
 * extension keeps its dot (".jpg") and size is in bytes.
 */
public class ClassWorkFile {
    private String name;
    private String url;
    private long size;
    private String extension;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
