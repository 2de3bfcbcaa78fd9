/*
 * Sends an avatar broadcast through the relation monitor when a download finishes successfully. A
 * failed download sends nothing.
 */
package com.qq.reader.common.login;

import android.content.Context;
import android.content.Intent;

import com.tencent.qmethod.pandoraex.monitor.RelationBootMonitor;
import com.xx.reader.common.Constant;
import com.ixlefen.component.businesstask.ordinal.ReaderDownloadTaskListenerImpl;

class QzoneAvatarDownloadListener extends ReaderDownloadTaskListenerImpl {
    /**
     * The caller must set this before a successful download finishes, since it is passed as the
     * broadcast context.
     */
    Context context = null;

    QzoneAvatarDownloadListener() {
    }

    public void onDownloadFinished(boolean isSuccess) {
        if (isSuccess) {
            Intent data = new Intent();
            data.setAction(Constant.avatarAction);
            RelationBootMonitor.sendBroadcast(this.context, data);
        }
    }
}
