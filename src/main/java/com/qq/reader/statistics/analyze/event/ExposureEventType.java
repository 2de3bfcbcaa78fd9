package com.qq.reader.statistics.analyze.event;

/** What happened to a tracked activity, fragment or view. */
public enum ExposureEventType {
    ACT_CREATE, ACT_RESUME, ACT_PAUSE, ACT_DESTROY,
    FRAG_CREATE, FRAG_RESUME, FRAG_PAUSE, FRAG_DESTROY,
    VIEW_ATTACH, VIEW_DETACH, VIEW_SHOW, VIEW_HIDE, VIEW_CLICK,
    PAGE_LAYOUT
}
