/*
 * Lazily creates and caches one Weibo SDK IWBAPI. The first getWeiboApi call builds an AuthInfo
 * from the app key, redirect URL and scope list, creates the API through WBAPIFactory and calls
 * its setup methods with a listener that logs success. Later calls return the cached instance.
 */
package com.xx.reader;

import android.content.Context;

import com.qq.reader.component.logger.Logger;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.SdkListener;
import com.sina.weibo.sdk.openapi.WBAPIFactory;

public class WeiboApiManager {
    /**
     * Null until the first getWeiboApi call, then reused for the whole process.
     */
    private static IWBAPI api;

    public static IWBAPI getWeiboApi(Context context) {
        if (api != null) {
            return api;
        }
        Logger.i("WeiboApiManager", "[initWeibo] start.", true);

        // The scope argument is one comma-separated string built by concatenation.
        AuthInfo mAuthInfo = new AuthInfo(context, "YOUR_WEIBO_APP_KEY",
                "https://api.weibo.com/oauth2/default.html", "email," +
                "direct_messages_read,direct_messages_write," +
                "friendships_groups_read,friendships_groups_write," +
                "statuses_to_me_read,follow_app_official_microblog," +
                "invitation_write");
        api = WBAPIFactory.a(context);
        // The listener's only callback writes the init-success log line.
        api.c(context, mAuthInfo, new SdkListener() {
            @Override
            public void a() {
                Logger.i("WeiboApiManager", "[initWeibo] onInitSuccess", true);
            }
        });
        api.a(true);
        return api;
    }
}
