/*
 * Hot-tab page: it has the same parsing, paging and posting behaviour as the feed tab, with its
 * own fragment and a request for tab=1 instead of tab=0.
 */
package com.qq.reader.module.sns.fansclub.pages;

import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.module.bookstore.qnative.NativeAction;
import com.qq.reader.module.sns.fansclub.fragments.NativeFragmentOfFansClubTabHot;

/**
 * 书友圈的带分页的native页
 */
public class NativeServerPageOfFansClubTabHot extends NativeServerPageOfFansClubTabFeed {

    public NativeServerPageOfFansClubTabHot(Bundle arguments) {
        super(arguments);
    }

    @Override
    public String buildRequestUrl(Bundle objData) {
        pereBookId = objData.getLong("URL_BUILD_PERE_BOOK_ID");
        int pageCtype = objData.getInt("CTYPE");
        boolean needFansClubHeader = objData.getBoolean("fansclub_need_header", true);
        int headerFlag = needFansClubHeader ? 1 : 0;
        String pageCursor = objData.getString("KEY_PAGE_CURSOR");
        // Example: header on, ctype 1, no cursor gives
        // "comment/bookcomments?tab=1&book=1&ctype=1"; pereBookId is recorded first so parsed
        // cards carry it.
        String url = "comment/bookcomments?tab=1&book=" + headerFlag + "&ctype=" + pageCtype
                + (!TextUtils.isEmpty(pageCursor) ? "&cursor=" + pageCursor : "");
        return new NativeAction(objData).buildUrl(OldServerUrl.SERVER_URL, url);
    }

    @Override
    public Class getFragmentClass() {
        return NativeFragmentOfFansClubTabHot.class;
    }
}
