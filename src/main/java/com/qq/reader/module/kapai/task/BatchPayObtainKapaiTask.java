/*
 * Request task for obtaining cards after a batch purchase; postData is appended verbatim to the
 * configured URL, so it must already be in the form that URL expects.
 */
package com.qq.reader.module.kapai.task;

import com.qq.reader.appconfig.AppUrlConfig;
import com.ixlefen.component.businesstask.ordinal.NetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class BatchPayObtainKapaiTask extends ReaderProtocolJSONTask {

    public BatchPayObtainKapaiTask(NetTaskListener listener, String postData) {
        super(listener);
        mUrl = AppUrlConfig.batchPayObtainKapaiUrl + postData;
    }
}
