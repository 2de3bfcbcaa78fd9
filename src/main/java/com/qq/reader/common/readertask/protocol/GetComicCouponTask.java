/*
 * Builds the comic coupon request URL from gift id, type, ticket type and page type, and can add a
 * book id. The listener receives the response.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppUrlConfig;
import com.ixlefen.component.businesstask.ordinal.NetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class GetComicCouponTask extends ReaderProtocolJSONTask {

    /**
     * These are the values callers pass as pageType; for example, PAGE_TYPE_DIALOG yields
     * "&pageType=2" in the query.
     */
    public static int PAGE_TYPE_DIALOG = 2;
    public static int PAGE_TYPE_PREVIEW = 3;
    public GetComicCouponTask(int giftId, int type, int ticketType,  int pageType, NetTaskListener taskListener) {
        super(taskListener);
        mUrl = AppUrlConfig.COMIC_COUPON_URL + "?giftId=" + giftId
                + "&type=" + type
                + "&ticketType=" + ticketType
                + "&pageType=" + pageType;
    }

    /**
     * bookId is appended as given, so a null becomes the text "null" in the query.
     */
    public GetComicCouponTask(int giftId, int type, int ticketType, String bookId, int pageType, NetTaskListener taskListener) {
        super(taskListener);
        mUrl = AppUrlConfig.COMIC_COUPON_URL + "?giftId=" + giftId
                + "&type=" + type
                + "&ticketType=" + ticketType
                + "&bookId=" + bookId
                + "&pageType=" + pageType;
    }
}
