/*
 * Chain link that handles no URL itself and passes each one to the next handler, if any.
 */
package com.ixlefen.cooperate.adsdk.webview.interceptor;

import android.content.Context;

import androidx.annotation.NonNull;

public class FirstUrlHandler extends UrlHandler {
    public FirstUrlHandler(Context context){
        super(context);
    }

    @Override
    public boolean handleUrl(@NonNull String url) {
        return super.handleUrl(url);
    }
}
