package com.ixlefen.push.callback;

/**
 * Answer of the push server to a UnBindAliasCallback request.
 */
public interface YWPushUnBindAliasCallback {
    void onFailure(int type, String msg);

    void onSuccess();
}
