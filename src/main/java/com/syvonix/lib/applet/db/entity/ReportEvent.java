package com.syvonix.lib.applet.db.entity;

/**
 * One report event kept in the database until it is sent (table "REPORT_EVENT").
 */
public class ReportEvent {

    private String id;
    private String eventType;
    private String eventName;
    private long timestamp;
    private String appletId;
    private String appletVersion;
    private Integer appletSequence;
    private boolean isGray;
    private String payload;

    public ReportEvent(String id, String eventType, String eventName, long timestamp, String appletId,
                       String appletVersion, Integer appletSequence, boolean isGray, String payload) {
        this.id = id;
        this.eventType = eventType;
        this.eventName = eventName;
        this.timestamp = timestamp;
        this.appletId = appletId;
        this.appletVersion = appletVersion;
        this.appletSequence = appletSequence;
        this.isGray = isGray;
        this.payload = payload;
    }

    public String getId() {
        return id;
    }

    public String getEventType() {
        return eventType;
    }

    public String getEventName() {
        return eventName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getAppletId() {
        return appletId;
    }

    public String getAppletVersion() {
        return appletVersion;
    }

    public Integer getAppletSequence() {
        return appletSequence;
    }

    public boolean isGray() {
        return isGray;
    }

    public String getPayload() {
        return payload;
    }

    @Override
    public String toString() {
        return "ReportEvent(" + id + ", " + eventType + ", " + appletId + ", " + timestamp + ")";
    }
}
