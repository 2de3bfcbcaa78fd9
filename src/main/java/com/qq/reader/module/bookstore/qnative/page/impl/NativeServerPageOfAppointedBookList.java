/*
 * Builds the request URL for a paged book list tied to a coupon, reading the coupon id, page index
 * and column id from the bundle; response parsing is left to the base class.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.module.bookstore.qnative.page.NativeFixedServerPage;

import org.json.JSONObject;

public class NativeServerPageOfAppointedBookList extends NativeFixedServerPage {
    @Override
    public void copyDataFrom(NativeServerPage nativeServerPage, boolean z) {
    }

    public NativeServerPageOfAppointedBookList(Bundle bundle) {
        super(bundle);
    }

    @Override
    public String buildRequestUrl(Bundle bundle) {
        String string = bundle.getString("URL_BUILD_PERE_COUPON_ID", "");
        // The page index defaults to 1 and is sent as "pagestamp"; missing strings become empty
        // values, so couponId, pagestamp and cid are always in the URL.
        long j = bundle.getLong("KEY_PAGEINDEX", 1);
        String string2 = bundle.getString("URL_BUILD_PERE_COLS", "");
        String string3 = bundle.getString("URL_BUILD_PERE_SIGNAL", "");
        StringBuilder sb = new StringBuilder(OldServerUrl.APPOINTED_BOOK_LIST_URL);
        sb.append("?couponId=");
        sb.append(string);
        sb.append("&pagestamp=");
        sb.append(j);
        sb.append("&cid=");
        sb.append(string2);
        // Any non-empty signal adds the literal "signal=nextpage"; the bundle's own signal value
        // is not sent.
        if (!TextUtils.isEmpty(string3)) {
            sb.append("&signal=");
            sb.append("nextpage");
        }
        return sb.toString();
    }

    @Override
    public void applyJson(JSONObject jSONObject) {
        super.applyJson(jSONObject);
    }
}
