package com.qq.reader.common.monitor.debug;

import java.io.Serializable;

/** One reported statistics event (its name and parameters), as the debug event window lists it. */
public class EventModel implements Serializable {
    private String eventName;
    private String parameter;
    /** When the event was reported, as "HH:mm:ss". */
    private final String time = new java.text.SimpleDateFormat("HH:mm:ss", java.util.Locale.US).format(new java.util.Date());

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public String getTime() {
        return time;
    }
}
