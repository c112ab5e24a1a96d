/*
 * Voice message that extends MsgInfo with the recording's file name, storage path and length. The
 * full constructor passes the six shared message fields up to the parent.
 */
package com.bravario.worlducwechat.bravario.wechat.model;

/**
 * 
 * 保存语音消息的实体类
 * 
 */
public class RecordMsgInfo extends MsgInfo {
    /**
     * 语音文件名
     */
    private String recordName;
    /**
     * 语音文件存储路径
     */
    private String recordPath;
    /**
     * 语音时长（秒）
     */
    private int recordTime;

    /**
     * Leaves recordName and recordPath null and recordTime 0, to be filled later through the
     * setters.
     */
    public RecordMsgInfo() {
    }

    public RecordMsgInfo(long msgId, String talker, String msgSvrId,
            String msgTime, int msgType, int msgShowType, String recordName,
            String recordPath, int recordTime) {
        // The parent's fields are set first through super, as Java requires, before the three
        // voice fields are assigned.
        super(msgId, talker, msgSvrId, msgTime, msgType, msgShowType);
        this.recordName = recordName;
        this.recordPath = recordPath;
        this.recordTime = recordTime;
    }

    public void setRecordName(String recordName) {
        this.recordName = recordName;
    }

    public String getRecordPath() {
        return recordPath;
    }

    public void setRecordPath(String recordPath) {
        this.recordPath = recordPath;
    }

    public int getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(int recordTime) {
        this.recordTime = recordTime;
    }
}
