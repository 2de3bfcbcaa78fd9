/*
 * Declares a receiver of String events, with a source-retained marker annotation for its event
 * types.
 */
package com.qq.reader.cservice.usergrowth;

import com.qq.reader.common.receiver.EventReceiver;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface GuiYinEventReceiver extends EventReceiver<String> {

    @Retention(RetentionPolicy.SOURCE)
    @interface GuiYinEventType {}
}
