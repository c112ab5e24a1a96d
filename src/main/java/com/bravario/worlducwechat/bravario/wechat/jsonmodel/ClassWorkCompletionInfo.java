/*
 * Holds one receiver's row in a work's progress list. id and replytime have getters only. The
 * user, flag, redo and score fields have setters, so a caller can change a row's status in place
 * without building a new object.
 */
package com.bravario.worlducwechat.bravario.wechat.jsonmodel;


/**
 * One receiver's progress on a class work. id is the receiver's work id. flag: 0 not submitted,
 * 1 submitted, 2 corrected. score and replytime stay as the server's strings.
 */
public class ClassWorkCompletionInfo {
    private int id;
    private int userid;
    private String username;
    private String portrait;
    /**
     * Only the three values named above carry a meaning. Nothing here checks the range, so any int
     * the server sends is kept as it is.
     */
    private int flag;
    private boolean isredo;
    /**
     * Kept as text, so whatever form the server sends, including empty, reaches the screen
     * unchanged.
     */
    private String score;
    private String replytime;

    public ClassWorkCompletionInfo() {
    }

    public int getId() {
        return id;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public boolean isIsredo() {
        return isredo;
    }

    public void setIsredo(boolean isredo) {
        this.isredo = isredo;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getReplytime() {
        return replytime;
    }
}
