/*
 * Receives the reply text and tool bundles on send, returning true to close the board, and is told
 * when the reply is cancelled.
 */
package com.qq.reader.module.replyboard;

import com.qq.reader.module.replyboard.tools.BaseExtToolsBundle;

import java.util.List;

public interface ReplySendListener {
    boolean onSend(String content, List<BaseExtToolsBundle> toolsBundleList);
    void onCancel();
}
