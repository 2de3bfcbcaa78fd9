/*
 * Requests the comic coupon pop-up info from a fixed configured URL with no parameters, and hands
 * the JSON response to the given listener.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppUrlConfig;
import com.ixlefen.component.businesstask.ordinal.NetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class GetComicCouponPopInfoTask extends ReaderProtocolJSONTask {
    public GetComicCouponPopInfoTask(NetTaskListener taskListener) {
        super(taskListener);
        mUrl = AppUrlConfig.COMIC_COUPON_POP_INFO_URL;
    }
}
