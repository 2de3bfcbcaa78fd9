package com.ixlefen.push.callback;

/**
 * Answer of the push server to a SetTagsCallback request.
 */
public interface YWPushSetTagsCallback {
    void onFailure(int type, String msg);

    void onSuccess();
}
