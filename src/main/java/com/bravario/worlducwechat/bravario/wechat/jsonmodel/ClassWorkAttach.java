/*
 * Holds a work's attachments as mutable state. The two lists are created with the object and
 * handed out by reference, so whatever a caller adds through getPhotos or getFiles is what every
 * later reader sees. The voice path and duration are set on their own and stay null until a clip
 * is chosen.
 */
package com.bravario.worlducwechat.bravario.wechat.jsonmodel;

import java.util.ArrayList;
import java.util.List;


/**
 * Attachments of a class work, a reply or a comment, filled on the client from the files call or
 * from the user's picks: photo URLs or local paths, other files, and one voice clip (local path
 * and duration in seconds as text). The lists are never null.
 */
public class ClassWorkAttach {
    /**
     * There is no setter for either list, so callers fill them in place and never swap them out.
     * That is what keeps the never-null rule.
     */
    private List<String> photos = new ArrayList<String>();
    private List<ClassWorkFile> files = new ArrayList<ClassWorkFile>();
    private String voiceNavPath;
    private String voiceDuration;

    public List<String> getPhotos() {
        return photos;
    }

    public List<ClassWorkFile> getFiles() {
        return files;
    }

    public String getVoiceNavPath() {
        return voiceNavPath;
    }

    public void setVoiceNavPath(String voiceNavPath) {
        this.voiceNavPath = voiceNavPath;
    }

    public String getVoiceDuration() {
        return voiceDuration;
    }

    public void setVoiceDuration(String voiceDuration) {
        this.voiceDuration = voiceDuration;
    }
}
