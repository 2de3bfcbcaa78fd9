/*
 * onLoading reads the stored rows on a DB task, hands them to the subclass, and from that same
 * task queues the server request. The response is merged into the shared mPage, saved, and handed
 * over again. The subclass posts 120 to the handler, and the adapter then reloads from
 * mMessageManager on that thread. mPage is reached from both the DB task and the network callback.
 * The adapter outlives view recreation.
 */
package com.qq.reader.module.qmessage;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderDBTask;
import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;
import com.qq.reader.module.qmessage.data.MessageDBHandler;
import com.qq.reader.module.qmessage.data.manager.MessageCommonManager;
import com.qq.reader.module.qmessage.data.manager.MessageNotificationManager;
import com.qq.reader.module.qmessage.data.model.MessageBaseModel;
import com.qq.reader.module.qmessage.page.MessagePage;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.pullupdownlist.XListView;
import com.xx.reader.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab of the message center: its messages of one type (mType, the "message_type" of the
 * "key_data" bundle), first those stored, then the newer ones the server gives (stored in turn).
 * The subclass turns each list into its manager (handleNewData) and sends 120 when the adapter may
 * show it (121 when it took nothing). A card's click (16) opens the message's qurl; a long click
 * (22) asks before deleting the message, or the whole union group for a group row.
 */
public abstract class MessageFragment extends BaseFragment implements IEventListener {
    private static final String TAG = "MessageFragment";

    /**
     * Default tab type, replaced in onLoading by the bundle's "message_type" when present; it
     * selects both the stored rows and the server query.
     */
    protected int mType = 1;
    /**
     * Replaced by the subclass in handleNewData; it stays null until data has been taken.
     */
    protected MessageCommonManager mMessageManager;
    protected MessageAdapter mAdapter;
    private XListView mListView;
    private View mEmptyView;
    /** The tab's messages, newest first: the stored ones and those loaded since. */
    private final MessagePage mPage = new MessagePage();

    /** Takes the tab's messages (from the store when isCache) into a new manager; false when it took nothing. */
    protected abstract boolean handleNewData(List<MessageBaseModel> cardList, boolean isCache);

    /** Drops the oldest stored messages beyond what the tab keeps. */
    protected abstract void onDelOutOfTimeData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.message_fragment_layout, container, false);
        mEmptyView = root.findViewById(R.id.message_empty_view);
        mListView = (XListView) root.findViewById(R.id.list_layout);
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(false);
        // Built once per fragment and reused when the view is recreated, so it keeps its rows. It
        // takes whatever manager exists now, which can still be null.
        if (mAdapter == null) {
            mAdapter = new MessageAdapter(getActivity(), this);
            mAdapter.setManager(mMessageManager);
            mAdapter.loadFromManager();
        }
        mListView.setAdapter(mAdapter);
        showList();
        return root;
    }

    @Override
    public void onLoading() {
        // A missing "key_data" bundle keeps the current mType.
        Bundle data = (Bundle) getHashArguments().get("key_data");
        if (data != null) {
            mType = data.getInt("message_type", mType);
        }
        // The request is queued from inside this task, so it starts only after the stored messages
        // are in mPage and loadNewMessages can read their newest time.
        ReaderTaskHandler.getInstance().addTask(new ReaderDBTask() {
            @Override
            public void run() {
                super.run();
                mPage.addDiskMessages(MessageDBHandler.getInstance().getMessages(mType));
                // The subclass gets a fresh copy, not mPage's own list.
                handleNewData(new ArrayList<>(mPage.getMessages()), true);
                loadNewMessages();
            }
        });
    }

    /** Asks the server for the tab's messages newer than the newest stored one. */
    private void loadNewMessages() {
        // Index 0 is the newest because the store returns rows by time descending; with nothing
        // stored, 0 is sent as createTime.
        long latest = mPage.getMessages().isEmpty() ? 0 : mPage.getMessages().get(0).getTime();
        ReaderProtocolJSONTask task = new ReaderProtocolJSONTask(new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask t, String str, long contentLength) {
                MessagePage page = new MessagePage();
                // Parsed into a separate page first, so only this response's messages are saved.
                page.loadMessagesFromJson(mType, str);
                List<MessageBaseModel> fresh = new ArrayList<>(page.getMessages());
                // saveMessages removes from fresh every message already stored. An answer holding
                // only known messages therefore leaves fresh empty, and the subclass is not
                // called.
                MessageDBHandler.getInstance().saveMessages(fresh);
                if (!fresh.isEmpty()) {
                    mPage.addDiskMessages(fresh);
                    handleNewData(new ArrayList<>(mPage.getMessages()), false);
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask t, Exception e) {
                // A failed request is only logged; the stored messages already handed over stay as
                // they are.
                Logger.w(TAG, "loadNewMessages: " + e);
            }
        });
        task.setUrl(OldServerUrl.BASE_URL + "message/getmsg?type=" + mType + "&createTime=" + latest);
        ReaderTaskHandler.getInstance().addTask(task);
    }

    @Override
    protected boolean handleMessageImp(Message msg) {
        switch (msg.what) {
            // Ignored while no adapter exists, before the view is created; onCreateView then loads
            // from the manager itself.
            case 120:
                if (mAdapter != null) {
                    mAdapter.loadFromManager();
                    mAdapter.notifyDataSetChanged();
                    showList();
                }
                return true;
            // Consumed without any action, so it never reaches the base class.
            case 121:
                return true;
            default:
                return super.handleMessageImp(msg);
        }
    }

    private void showList() {
        if (mListView != null) {
            // mAdapter is non-null here because mListView is only set in onCreateView, after the
            // adapter exists.
            boolean empty = mAdapter.getCount() == 0;
            mListView.setVisibility(empty ? View.GONE : View.VISIBLE);
            mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
    }

    /** Tells the host the tab's number of unread messages (fragment result "message_red_tip", "count"). */
    protected void notifyTabRedTip(final int count) {
        // Posted to the handler so it can be called from the DB or network thread. isAdded is
        // checked when the runnable runs, because getParentFragmentManager throws once the
        // fragment is detached.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    Bundle result = new Bundle();
                    result.putInt("message_type", mType);
                    result.putInt("count", count);
                    getParentFragmentManager().setFragmentResult("message_red_tip", result);
                }
            }
        });
    }

    @Override
    public void doFunction(final Bundle b) {
        // Codes come from the adapter's cards; any code other than 16 and 22 is ignored.
        switch (b.getInt("function_type")) {
            case 16: {
                String qurl = b.getString("message_qurl");
                if (!TextUtils.isEmpty(qurl)) {
                    try {
                        // A qurl that fails to open is logged and swallowed so the tab does not
                        // crash.
                        URLCenter.excuteURL(getActivity(), qurl);
                    } catch (Exception e) {
                        Logger.w(TAG, "open: " + e.getMessage());
                    }
                }
                break;
            }
            case 22: {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("删除");
                builder.setMessage("删除本条消息吗");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mMessageManager != null) {
                            // A group row deletes every message of its union type, which is
                            // possible only with the notification manager; every other case
                            // deletes by id, -1 when the bundle has none.
                            if (b.getBoolean("message_is_group", false) && mMessageManager instanceof MessageNotificationManager) {
                                ((MessageNotificationManager) mMessageManager).deleteByUnionType(b.getLong("message_union_type", 0));
                            } else {
                                mMessageManager.deleteMessage(b.getLong("message_id", -1));
                            }
                            // The adapter reloads from the manager right away instead of waiting
                            // for 120.
                            mAdapter.loadFromManager();
                            mAdapter.notifyDataSetChanged();
                            showList();
                        }
                        EventTrackAgent.trackDialogButtonClick(dialog, which);
                    }
                });
                builder.setNegativeButton("取消", null);
                // The dialog is not shown once the activity is gone or finishing, so no dialog is
                // attached to a closing window.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    builder.show();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public Activity getFromActivity() {
        return getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Trimming runs after the base class has done its own cleanup.
        onDelOutOfTimeData();
    }
}
