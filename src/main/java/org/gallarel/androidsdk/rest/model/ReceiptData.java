package org.gallarel.androidsdk.rest.model;

/** One read receipt: who read up to which event, and when. */
public class ReceiptData {
    public String userId;
    public String eventId;
    public long originServerTs;

    public ReceiptData(String userId, String eventId, long originServerTs) {
        this.userId = userId;
        this.eventId = eventId;
        this.originServerTs = originServerTs;
    }
}
