/*
 * Builds a request task whose URL is the skin report address with the given params appended
 * unchanged.
 */
package com.qq.reader.module.skin.task;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class SkinReportTask extends ReaderProtocolJSONTask {
    public SkinReportTask(String params) {
        mUrl = OldServerUrl.SKIN_REPORT_URL + params;
    }
}
