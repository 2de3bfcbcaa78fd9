/*
 * Receives the result of an add-to-bookshelf request. On success it broadcasts an intent with the
 * addBookshelfSuccessAction action through RelationBootMonitor, using the stored activity as
 * context; on failure it does nothing.
 */
package com.qq.reader.module.bookshelf.signup.model.rewardinfo;

import android.app.Activity;
import android.content.Intent;

import com.qq.reader.common.web.js.JSAddToBookShelf;
import com.tencent.qmethod.pandoraex.monitor.RelationBootMonitor;
import com.xx.reader.common.Constant;

    class LimitFreeRewardAddToShelfListener implements JSAddToBookShelf.AddToBookShelfBehiviorListener {
        Activity activity;

        LimitFreeRewardAddToShelfListener() {
        }

        @Override
        public void onSuccess() {
            Intent dataIntent = new Intent().setAction(Constant.addBookshelfSuccessAction);
            RelationBootMonitor.sendBroadcast(activity, dataIntent);
        }

        @Override
        public void onFailed() {
        }
    }
