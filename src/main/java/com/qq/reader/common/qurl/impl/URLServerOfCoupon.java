/*
 * Opens the list of books that can be used with a coupon when a URL of type "booklist" arrives.
 * parserURL reads couponid and cid from the parameters. Only when both are non-empty does it build
 * a Bundle of page keys for JumpActivityUtil.openPageByBundle, and the cid value is sent under the
 * cols key.
 */
package com.qq.reader.common.qurl.impl;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.common.qurl.URLServer;
import com.qq.reader.common.utils.JumpActivityUtil;

import java.util.List;
import java.util.Map;

public class URLServerOfCoupon extends URLServer {

    private final String mBookListType = "booklist";  // 可用书籍
    private final String mCouponIdKey = "couponid";
    private final String mCidKey = "cid";

    public URLServerOfCoupon(Activity activity, String type, String params) {
        super(activity, type, params);
    }

    private void openBookList(String couponId, String cols) {
        Bundle data = new Bundle();
        data.putString("KEY_JUMP_PAGENAME", "page_name_appointed_book_list");
        data.putString("LOCAL_STORE_IN_TITLE", "可用书籍");
        // The list is requested starting from page 1.
        data.putLong("KEY_PAGEINDEX", 1L);
        data.putString("URL_BUILD_PERE_COUPON_ID", couponId);
        data.putString("URL_BUILD_PERE_COLS", cols);
        JumpActivityUtil.openPageByBundle(getActivity(), data, null);
    }

    @Override
    public void initValidActions(List<String> types) {
        types.add(mBookListType);
    }

    @Override
    public boolean parserURL() throws Exception {
        String type = getType();
        Map<String, String> params = getParams();
        if (mBookListType.equalsIgnoreCase(type)) {
            if (params != null) {
                String couponId = params.get(mCouponIdKey);
                String cid = params.get(mCidKey);
                // If either value is missing or empty, the jump is skipped. The method still
                // returns true below, so the URL counts as handled by this type.
                if (!TextUtils.isEmpty(couponId) && !TextUtils.isEmpty(cid)) {
                    openBookList(couponId, cid);
                }
            }
            return true;
        }
        return false;
    }
}
