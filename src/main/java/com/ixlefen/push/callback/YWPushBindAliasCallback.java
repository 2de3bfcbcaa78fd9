package com.ixlefen.push.callback;

/**
 * Answer of the push server to a BindAliasCallback request.
 */
public interface YWPushBindAliasCallback {
    void onFailure(int type, String msg);

    void onSuccess();
}
