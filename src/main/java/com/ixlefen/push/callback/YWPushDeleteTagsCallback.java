package com.ixlefen.push.callback;

/**
 * Answer of the push server to a DeleteTagsCallback request.
 */
public interface YWPushDeleteTagsCallback {
    void onFailure(int type, String msg);

    void onSuccess();
}
