/*
 * Claims a gift from the privilege service by sending a POST to the getGift path under the
 * privilege base URL.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class OpenVipObtainGiftTask extends ReaderProtocolJSONTask {
    public OpenVipObtainGiftTask(ReaderJSONNetTaskListener readerJSONNetTaskListener) {
        super(readerJSONNetTaskListener);
        this.mUrl = OldServerUrl.privilegeBaseUrl + "common/privilege/getGift";
    }

    @Override
    public String getRequestMethod() {
        return "POST";
    }
}
