package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import com.qq.reader.appconfig.OldServerUrl;

/**
 * The user centre of another user, as a visitor sees it (its cards, such as the medal card, come
 * from the answer's card list). guestUserId is the user shown; refreshType 1 marks a page that
 * loads again when the user's background or avatar decoration changes.
 */
public class NativeLocalGuestUserCenterPage extends NativeServerPage {
    public String guestUserId;
    public int refreshType;

    public NativeLocalGuestUserCenterPage(Bundle bundle) {
        super(bundle);
        if (bundle != null) {
            guestUserId = bundle.getString("userId");
            refreshType = bundle.getInt("refreshType", 0);
        }
    }

    @Override
    public String buildRequestUrl(Bundle bundle) {
        return OldServerUrl.USER_CENTER_URL + "userId=" + bundle.getString("userId", "");
    }
}
