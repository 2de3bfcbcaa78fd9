package com.xx.reader.monitor.ubt;

import com.qq.reader.common.monitor.debug.EventModel;

/**
 * Receives each tracked event while the floating event logger is shown.
 */
public interface FloatCallBack {
    void dispatchEvent(EventModel eventModel);
}
