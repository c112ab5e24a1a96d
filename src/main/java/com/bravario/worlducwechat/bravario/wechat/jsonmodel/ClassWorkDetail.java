/*
 * Serves both as a parse target and as an editable form for one class work. Every field except
 * userid has a setter, so the same object can be read from the server and then changed on the
 * client. Because it extends ClassWorkAttach, one instance carries the text fields and the photo,
 * file and voice lists together.
 */
package com.bravario.worlducwechat.bravario.wechat.jsonmodel;


/**
 * One class work as parsed from JSON, plus its attachments (inherited, filled on the client).
 * scoretype: 1 out of 100, 2 out of 5. classid is the category id, 0 when uncategorised.
 */
public class ClassWorkDetail extends ClassWorkAttach {
    /**
     * The work's id, used when this work is addressed again.
     */
    private int id;
    private String name;
    private String description;
    /**
     * Begin and end times stay as the server's text. Nothing here parses or orders them.
     */
    private String begintime;
    private String endtime;
    /**
     * A plain int, and the setter accepts any value, so the caller must keep it to 1 or 2. Any
     * other value has no meaning here.
     */
    private int scoretype;
    /**
     * A new object starts with all three flags false, the Java default. Until they are set, late
     * and repeated submissions are off and the work is inactive.
     */
    private boolean isallowlate;
    private boolean isallowredo;
    private boolean isactive;
    /**
     * Set it to 0 for no category; otherwise it should equal the id of a ClassWorkCategory.
     */
    private int classid;
    /**
     * userid has no setter, unlike username, so only whatever fills the object from JSON sets it.
     */
    private int userid;
    private String username;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBegintime() {
        return begintime;
    }

    public void setBegintime(String begintime) {
        this.begintime = begintime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public int getScoretype() {
        return scoretype;
    }

    public void setScoretype(int scoretype) {
        this.scoretype = scoretype;
    }

    public boolean isIsallowlate() {
        return isallowlate;
    }

    public void setIsallowlate(boolean isallowlate) {
        this.isallowlate = isallowlate;
    }

    public boolean isIsallowredo() {
        return isallowredo;
    }

    public void setIsallowredo(boolean isallowredo) {
        this.isallowredo = isallowredo;
    }

    public boolean isIsactive() {
        return isactive;
    }

    public void setIsactive(boolean isactive) {
        this.isactive = isactive;
    }

    public int getClassid() {
        return classid;
    }

    public void setClassid(int classid) {
        this.classid = classid;
    }

    public int getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
