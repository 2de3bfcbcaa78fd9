/*
 * Types an event receiver to ThemeManager.ThemeData and declares a memberless, source-retained
 * ThemeEventType annotation.
 */
package com.qq.reader.module.readerui.theme;

import com.qq.reader.common.receiver.EventReceiver;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ThemeEventReceiver extends EventReceiver<ThemeManager.ThemeData> {
    @Retention(RetentionPolicy.SOURCE)
    public @interface ThemeEventType {
    }
}
