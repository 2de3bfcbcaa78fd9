package com.qq.reader.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Handles the deep link a screen was opened with: its source is recorded once through
 * {@link DeepLinkURLParser}, and the link is then taken off the intent so that a later resume of
 * the same screen does not handle it again.
 */
public class DeeplinkHelper {

    public static boolean handle(Activity activity) {
        if (activity == null) {
            return false;
        }
        Intent intent = activity.getIntent();
        if (intent == null) {
            return false;
        }
        String url = intent.getDataString();
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        intent.setData(null);
        return DeepLinkURLParser.handleDeepLink(url);
    }
}
