/*
 * Names the two reported push message events, shown and clicked, each with the event id it sends.
 */
package com.ixlefen.push.event;

/** 推送消息的上报事件。 */
public enum YWPushEventType {
    SHOW("push_show"),
    CLICK("push_click");

    private final String eventId;

    YWPushEventType(String eventId) {
        this.eventId = eventId;
    }

    public String getEventId() {
        return eventId;
    }
}
