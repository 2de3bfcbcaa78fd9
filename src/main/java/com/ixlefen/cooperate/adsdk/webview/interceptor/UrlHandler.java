/*
 * Base link of a chain of URL handlers: each holds an optional next handler, and the default
 * handleUrl forwards the URL to it, returning false once the chain ends.
 */
package com.ixlefen.cooperate.adsdk.webview.interceptor;

import android.content.Context;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

public abstract class UrlHandler {
    protected Context context;
    public UrlHandler(Context context){
        this.context=context;
    }

    private UrlHandler nextHandler=null;

    public UrlHandler getNextHandler(){
        return this.nextHandler;
    }

    @CallSuper
    public boolean handleUrl(@NonNull String url){
        if(getNextHandler()!=null)return getNextHandler().handleUrl(url);
        return false;
    }

    public void setNextHandler(UrlHandler handler) {
        this.nextHandler = handler;
    }
}
