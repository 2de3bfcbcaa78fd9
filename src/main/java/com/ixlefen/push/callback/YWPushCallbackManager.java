/*
 * Process-wide holder for the callbacks registered by the push SDK's public calls, with one slot
 * per kind. Setting a slot replaces the earlier callback, and getters return null until one has
 * been set.
 */
package com.ixlefen.push.callback;

/**
 * 推送回调管理
 */
public class YWPushCallbackManager {
    /**
     * Each slot holds one callback, so overlapping operations of the same kind share whichever was
     * stored last.
     */
    private YWPushBindAliasCallback bindAliasCallback;
    private YWPushDeleteTagsCallback deleteTagsCallback;
    private YWPushCallback pushCallback;
    private YWPushRegisterCallback registerCallback;
    private YWPushSetTagsCallback setTagsCallback;
    private YWPushUnBindAliasCallback unBindAliasCallback;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile YWPushCallbackManager instance;

    private YWPushCallbackManager() {}

    /**
     * 回调实例
     * @return
     */
    public static YWPushCallbackManager getInstance() {
        // The outer check skips locking once the instance exists; the inner check under the lock
        // stops two threads from each creating one.
        if (instance == null) {
            synchronized (YWPushCallbackManager.class) {
                if (instance == null) {
                    instance = new YWPushCallbackManager();
                }
            }
        }
        return instance;
    }

    public YWPushBindAliasCallback getBindAliasCallback() {
        return bindAliasCallback;
    }

    public YWPushDeleteTagsCallback getDeleteTagsCallback() {
        return deleteTagsCallback;
    }

    public YWPushCallback getPushCallback() {
        return pushCallback;
    }

    public YWPushRegisterCallback getRegisterCallback() {
        return registerCallback;
    }

    public YWPushSetTagsCallback getSetTagsCallback() {
        return setTagsCallback;
    }

    public YWPushUnBindAliasCallback getUnBindAliasCallback() {
        return unBindAliasCallback;
    }

    public void setBindAliasCallback(YWPushBindAliasCallback callback) {
        bindAliasCallback = callback;
    }

    public void setDeleteTagsCallback(YWPushDeleteTagsCallback callback) {
        deleteTagsCallback = callback;
    }

    public void setPushCallback(YWPushCallback callback) {
        pushCallback = callback;
    }

    public void setRegisterCallback(YWPushRegisterCallback callback) {
        registerCallback = callback;
    }

    public void setSetTagsCallback(YWPushSetTagsCallback callback) {
        setTagsCallback = callback;
    }

    public void setUnBindAliasCallback(YWPushUnBindAliasCallback callback) {
        unBindAliasCallback = callback;
    }
}
