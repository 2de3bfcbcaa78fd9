/*
 * Loads and keeps the message list for the notification tab. Each new card list is wrapped in a
 * fresh MessageNotificationManager on a short background task. For fresh (non-cached) data, the
 * previous manager is handed to the new one before it replaces it, and the tab red-tip count is
 * updated. The result goes to the adapter and to the static MessageConstant.notificationManager
 * slot, which MessageSecondPageFragment reads. Results from child screens with request codes 20011
 * to 20013 reload or redraw the adapter, and trimming deletes whatever is stored beyond 1000
 * messages on a DB task.
 */
package com.qq.reader.module.qmessage.fragment;

import android.content.Intent;

import com.qq.reader.module.qmessage.MessageConstant;
import com.qq.reader.module.qmessage.MessageFragment;
import com.qq.reader.module.qmessage.data.MessageDBHandler;
import com.qq.reader.module.qmessage.data.manager.MessageNotificationManager;
import com.qq.reader.module.qmessage.data.model.MessageBaseModel;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderDBTask;
import com.ixlefen.component.task.ordinal.ReaderShortTask;

import java.util.List;

public class MessageNotificationFragment extends MessageFragment {

    @Override
    protected boolean handleNewData(final List<MessageBaseModel> cardList, final boolean isCache) {
        // When detached, no task is queued: only message 121 is posted and false is returned,
        // while the queued path returns true.
        if (isDetached()) {
            mHandler.sendEmptyMessage(121);
            return false;
        }
        ReaderShortTask task = new ReaderShortTask() {
            @Override
            public void run() {
                super.run();

                // A null or empty list leaves the current manager and adapter untouched, but
                // message 120 is still sent below.
                if (cardList != null && cardList.size() > 0) {
                    if (isCache) {
                        //加载缓存
                        mMessageManager = new MessageNotificationManager();
                        mMessageManager.setCards(cardList);
                    } else {
                        //加载新数据
                        MessageNotificationManager newManager = new MessageNotificationManager();
                        newManager.setCards(cardList);
                        // The old manager is passed in before the field is overwritten on the next
                        // step; doing it after would pass the new manager to itself.
                        newManager.inheritState(mMessageManager);

                        mMessageManager = newManager;
                        // Only fresh data updates the tab red tip; cached lists never do.
                        notifyTabRedTip(newManager.getRedTipCount());
                    }

                    // The cast holds because both branches above assign a
                    // MessageNotificationManager.
                    MessageConstant.notificationManager = (MessageNotificationManager) mMessageManager;
                    mAdapter.setManager(mMessageManager);
                }
                // Sent after every task run, whether or not the list had cards.
                mHandler.sendEmptyMessage(120);
            }
        };
        ReaderTaskHandler.getInstance().addTask(task);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 20011:
                if (resultCode == 10) {
                    // Only result 10 for 20011 (state 3) or result 11 for 20012 (state 4) changes
                    // the manager's state for this type; any other result only redraws the current
                    // rows.
                    mMessageManager.updateState(3L, mType);
                    mAdapter.loadFromManager();
                    mAdapter.notifyDataSetChanged();
                } else {
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case 20012:
                if (resultCode == 11) {
                    mMessageManager.updateState(4L, mType);
                    mAdapter.loadFromManager();
                    mAdapter.notifyDataSetChanged();
                } else {
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case 20013:
                mAdapter.loadFromManager();
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    protected void onDelOutOfTimeData() {
        if (mMessageManager == null) return;
        // Example: with 1200 stored messages, delCount is 200 and 200 are deleted for this type;
        // at 1000 or fewer nothing is queued. The value is final so the inner task can capture it.
        final int delCount = mMessageManager.getCount()-1000;
        if (delCount >0) {
            ReaderDBTask task = new ReaderDBTask() {
                @Override
                public void run() {
                    super.run();
                    MessageDBHandler.getInstance().deleteOutOfTime(delCount, mType);
                }
            };
            ReaderTaskHandler.getInstance().addTask(task);
        }
    }
}
