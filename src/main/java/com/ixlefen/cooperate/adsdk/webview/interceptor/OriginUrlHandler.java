/*
 * Chain link that passes URLs starting with http, in any letter case and so https too, down the
 * chain, and opens other schemes through a view intent when some activity resolves it; otherwise
 * it returns false without passing on.
 */
package com.ixlefen.cooperate.adsdk.webview.interceptor;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.ixlefen.cooperate.adsdk.util.DeepLinkUtil;

public class OriginUrlHandler extends UrlHandler {
    public OriginUrlHandler(Context context){
        super(context);
    }

    @Override
    public boolean handleUrl(@NonNull String url) {
        if(url.toLowerCase().startsWith("http")){
            return super.handleUrl(url);
        }else{
            Intent intent= DeepLinkUtil.buildViewIntent(url);
            boolean result=DeepLinkUtil.canResolveIntent(context,intent);
            if(result){
                context.startActivity(intent);
                return true;
            }
            return false;
        }

    }
}
