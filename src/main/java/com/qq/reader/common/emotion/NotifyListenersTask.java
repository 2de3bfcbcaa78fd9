/*
 * Runnable holding one result that, when run, forwards it to the manager's notifyListeners.
 */
package com.qq.reader.common.emotion;

import org.json.JSONObject;

class NotifyListenersTask implements Runnable {
    CommentPublisher.CommentEditListenerManager manager;
    boolean success;
    JSONObject result;
    String commentId;
    int commentType;

    @Override
    public void run() {
        manager.notifyListeners(success, result, commentId, commentType);
    }
}
