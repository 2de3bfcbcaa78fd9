/*
 * Appends the caller's string unchanged to FONT_AUTHENTICATION_URL, so the caller supplies any
 * query text. No listener is set.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class FontAuthenticationTask extends ReaderProtocolJSONTask {
    public FontAuthenticationTask(String str) {
        this.mUrl = OldServerUrl.FONT_AUTHENTICATION_URL + str;
    }
}
