/*
 * Shows the crowdfunding message list and handles deletion of single messages. When views and data
 * are set up, it queues a task that fills mHoldPage from the message cache and posts the outcome
 * to mHandler. Later fetches, from loadPage and onUpdate, both go through onLoadMore. A function
 * bundle of type 22 asks the user to confirm, then removes the message from the page and rebuilds
 * the adapter from the page's cards. On destroy, cache rows beyond the first 100 cards are trimmed
 * in a queued database task.
 */
package com.qq.reader.module.qmessage.crowdfunding.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.qq.reader.module.bookstore.qnative.fragment.NativeGeneralRefreshListFragment;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeCommonServerPage;
import com.qq.reader.module.bookstore.qnative.storage.task.BaseNativeDataTask;
import com.qq.reader.module.qmessage.crowdfunding.page.MessageCrowdfundingPage;
import com.qq.reader.module.qmessage.crowdfunding.task.MessageCrowdFundingDBLoadTask;
import com.qq.reader.module.qmessage.db.MessageColumnCacheDBHandler;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.AlertDialog;
import com.xx.reader.R;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderDBTask;
import com.ixlefen.component.task.ordinal.ReaderShortTask;

public class NativeFragmentOfCrowdfunding extends NativeGeneralRefreshListFragment {
    /**
     * The task captures mHoldPage and mHandler when it is created. It reads cached messages into
     * the page and reports success or failure to mHandler as a Message, which handleMessageImp
     * passes on to the base class unchanged.
     */
    private void loadDBData() {
        BaseNativeDataTask task = new MessageCrowdFundingDBLoadTask(mHoldPage);
        task.setActivityHandler(mHandler);
        ReaderTaskHandler.getInstance().addTask(task);
    }

    @Override
    public void doFunction(final Bundle b) {
        super.doFunction(b);

        // The base class handles the bundle first. This fragment reacts only to type 22, so any
        // other value ends here with no extra effect.
        final int actionId = b.getInt("function_type");
        switch (actionId){
            // delete a message after confirmation
            case 22: {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                builder.setIcon(R.drawable.alert_dialog_icon);
                builder.setTitle("删除");
                builder.setMessage("删除本条消息吗");
                builder.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // mid defaults to -1 when the key is absent. removeMessage then
                                // removes nothing unless some card's message id equals -1.
                                long mid = b.getLong("message_id", -1);
                                long op_time = b.getLong("message_create_time", 0);
                                int msg_type = b.getInt("message_type");
                                long msg_union_type = b.getLong("message_union_type", 0);
                                boolean is_group = b.getBoolean("message_is_group", false);


                                ((MessageCrowdfundingPage) mHoldPage).removeMessage(mid);
                                // The page's card list has already dropped the message, so the
                                // adapter rows are rebuilt from the page's remaining cards.
                                mAdapter.addCards(mHoldPage.getCards());
                                mAdapter.notifyDataSetChanged();
                                if (mHoldPage.hasNextPage())
                                {
                                    getFromActivity().setResult(11, null);
                                    getFromActivity().finish();
                                }
                                EventTrackAgent.trackDialogButtonClick(dialog, which);
                            }
                        });
                builder.setNegativeButton("取消",null);
                AlertDialog dialog = builder.create();

                // The dialog appears only while the host activity exists and is not finishing.
                // Otherwise the delete request is dropped without any prompt.
                if(getActivity() != null && !getActivity().isFinishing()) {
                    dialog.show();
                }
            }
                break;
        }
    }

    @Override
    public String getDynamicPageId() {
        // The page id is fixed and returned as the string "4".
        return String.valueOf(4L);
    }

    @Override
    protected boolean handleMessageImp(Message msg) {
        return super.handleMessageImp(msg);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // backView can be null after the base initViews. When it is present, a tap finishes the
        // host activity and then records the click for statistics.
        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity let = getActivity();
                    if (let != null) {
                        let.finish();
                    }
                    EventTrackAgent.onClick(v);
                }
            });
        }
    }

    @Override
    protected void initViewsDataEvent() {
        super.initViewsDataEvent();
        // Runs after the base setup, so the database task is created with whatever mHoldPage and
        // mHandler hold at this point.
        loadDBData();
    }

    @Override
    protected void loadPage() {
        // An initial page load takes the same load-more path as onUpdate, not a separate
        // full-reload path.
        onLoadMore();
    }

    @Override
    protected void notifyXListFooterSuccess() {
        // stopLoadMore keeps paging enabled; showFooterNoMore stops it once the page has nothing more.
        if (mHoldPage.hasNextPage()) {
            mXListView.stopLoadMore();
        }
        else {
            mXListView.showFooterNoMore();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // keep at most 100 cached messages
        final int delCount = mHoldPage.getCards().size() - 100;
        if (delCount > 0) {
            ReaderDBTask dbTask = new ReaderDBTask() {
                @Override
                public void run() {
                    super.run();
                    MessageColumnCacheDBHandler.getInstance().deleteOldestMessages(delCount);
                }
            };
            ReaderTaskHandler.getInstance().addTask(dbTask);
        }
    }

    @Override
    public void onUpdate() {
        onLoadMore();
    }


    @Override
    public void reLoadData() {
        super.reLoadData();
    }

    @Override
    public void showFailedPage(NativeCommonServerPage serverPage) {
        // The failure view appears only when the adapter has no rows. If cached rows are already
        // shown, a failed request leaves them visible.
        if (mAdapter != null && mAdapter.getCount() == 0)
            showBasicFailedView();

    }
}
