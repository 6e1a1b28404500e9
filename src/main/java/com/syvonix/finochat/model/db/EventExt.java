package com.syvonix.finochat.model.db;

/**
 * 消息的本地扩展信息（是否已读），对应着表 "EVENT_EXT"
 */
public class EventExt {

    //消息ID，主键
    private String eventId;

    private Boolean isRead;

    public EventExt() {
    }

    public EventExt(String eventId, Boolean isRead) {
        this.eventId = eventId;
        this.isRead = isRead;
    }

    public String getEventId() {
        return this.eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public Boolean getIsRead() {
        return this.isRead;
    }

    public void setIsRead(Boolean isRead) {
        this.isRead = isRead;
    }
}
