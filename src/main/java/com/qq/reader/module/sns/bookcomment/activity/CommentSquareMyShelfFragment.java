/*
 * Shows the user's shelf books in a list with a header and a footer, and fills in each book's
 * comment-zone data from the server. Network replies are parsed in the task listener and posted to
 * the fragment's handler, so the adapter is only updated in handleMessageImp. Message 9000003
 * refreshes the list, picks the footer and requests data for every shelf book; that reply comes
 * back as 9000001 and feeds comment counts to the adapter. Returning from request 20200 with a
 * book id requests that one book, and its reply comes back as 9000006 and updates progress and
 * sign status. Clicking a book stores its comment total in the background and clears its counts in
 * the list.
 */
package com.qq.reader.module.sns.bookcomment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.qq.reader.common.define.Constant;
import com.qq.reader.common.readertask.protocol.DiscoveryCommentZoneTask;
import com.xx.reader.bookshelf.model.Mark;
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;
import com.qq.reader.module.dicovery.DiscoveryCommentBookListAdapter;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookFrameLayout;
import com.qq.reader.view.EmptyView;
import com.qq.reader.view.pullupdownlist.XListViewFooter;
import com.tencent.qmethod.pandoraex.monitor.RelationBootMonitor;
import com.tencent.util.WeakReferenceHandler;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderShortTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社区
 *
 */
public class CommentSquareMyShelfFragment extends BaseFragment implements
        AdapterView.OnItemClickListener {

    /**
     * Key of the array read from each comment-zone reply and passed to the adapter.
     */
    public static final String ZONE_LIST = "zonelist";

    public static final String PROGRESS = "progress";

    public static final String SIGN_STATUS = "signStatus";

    public static final String COMMENT_COUNT = "commentcount";

    /**
     * Extra read from the result Intent of request 20200; its value is parsed as a long book id.
     */
    public static final String BOOK_ID = "bid";

    private ListView mListView;

    /**
     * The list's only footer; it holds either an XListViewFooter or mNoBookView, as showFooter
     * decides.
     */
    private FrameLayout mListFooter;

    private View mHeaderView;

    /**
     * Empty-shelf view, built once in addFooterView and shown only when the adapter has no items.
     */
    private View mNoBookView;

    private DiscoveryCommentBookListAdapter mListAdapter;

    /**
     * Runs only while no footer exists and the fragment has an activity, so the footer is added at
     * most once. The footer starts empty, and showFooter fills it later.
     */
    private void addFooterView() {
        if ((mListView.getFooterViewsCount() == 0) && (getActivity() != null)) {
            mListFooter = new HookFrameLayout(getActivity());
            EmptyView emptyView = new EmptyView(getActivity());
            emptyView.setViewType(3);
            emptyView.setButtonText(getApplicationContext().getString(R.string.comment_square_my_shelf_empty_button));
            emptyView.setContentText(getApplicationContext().getString(R.string.comment_square_my_shelf_empty_content));
            emptyView.setIconResource(com.xx.pay.R.drawable.img_empty);
            emptyView.getButtonView().setVisibility(View.VISIBLE);
            // The button broadcasts the to-web action and closes the activity; the click is
            // tracked even when the fragment is already detached.
            emptyView.setButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        Intent toweb = new Intent();
                        toweb.setAction(Constant.actionToWeb);
                        RelationBootMonitor.sendBroadcast(getActivity().getApplicationContext(), toweb);
                        getActivity().finish();
                    }
                    EventTrackAgent.onClick(v);
                }
            });
            mNoBookView = emptyView;
            mListView.addFooterView(mListFooter);
        }
    }

    private void addHeaderView() {
        mHeaderView = initHeaderView();
        if (mHeaderView != null) {
            mListView.addHeaderView(mHeaderView);
        }
    }

    /**
     * Appends one {bids, type} object per chunk to node and returns the same array so calls can
     * chain; a null node or list leaves it unchanged.
     */
    private JSONArray buildBidJsonArray(JSONArray node, List<String> bidArrayList, int type) throws JSONException {
        if (node != null && bidArrayList != null) {
            for (String bids : bidArrayList) {
                JSONObject obj = new JSONObject();
                obj.put("bids", bids);
                obj.put("type", type);
                node.put(obj);
            }
        }
        return node;
    }

    /**
     * Builds the bulk request body {"bookInfos":[...]} from the adapter's marks. Ids of type 9 go
     * to epub chunks sent with type 9, type 8 marks are skipped, and all other ids go to book
     * chunks sent with type 0. Each chunk joins at most 30 ids with commas. With no marks the
     * array is empty, and a JSONException yields an empty string.
     */
    private String getPostParam() {
        try {
            JSONArray node = new JSONArray();
            ArrayList<Mark> bookMarks = mListAdapter.getMarks();
            if (bookMarks != null && bookMarks.size() > 0) {
                List<String> bookArrayList = new ArrayList<>();
                List<String> ePubArrayList = new ArrayList<>();
                StringBuilder bookSb = new StringBuilder();
                StringBuilder epubSb = new StringBuilder();
                int bookCount = 0;
                int epubCount = 0;
                for (int i = 0; i < bookMarks.size(); i++) {
                    Mark mark = bookMarks.get(i);
                    //BidsSize小于等于30
                    if (9 == mark.getType()) {
                        epubSb.append(String.valueOf(mark.getBookId()));
                        epubSb.append(",");
                        epubCount++;
                        // Every 30th id closes a chunk: the trailing comma is cut and a new
                        // builder starts. For 65 book ids this gives chunks of 30, 30 and 5 ids.
                        if (epubCount % 30 == 0 && !TextUtils.isEmpty(epubSb)) {
                            epubSb.deleteCharAt(epubSb.length() - 1); //去掉最后‘，’
                            ePubArrayList.add(epubSb.toString());
                            epubSb = new StringBuilder();
                        }
                    } else if (8 == mark.getType()) {
                        continue;
                    } else {
                        bookSb.append(String.valueOf(mark.getBookId()));
                        bookSb.append(",");
                        bookCount++;
                        if (bookCount % 30 == 0 && !TextUtils.isEmpty(bookSb)) {
                            bookSb.deleteCharAt(bookSb.length() - 1); //去掉最后‘，’
                            bookArrayList.add(bookSb.toString());
                            bookSb = new StringBuilder();
                        }
                    }
                }
                // Ids left after the loop form the last, shorter chunk; a builder emptied by an
                // exact multiple of 30 adds nothing.
                if (!TextUtils.isEmpty(bookSb)) {
                    bookSb.deleteCharAt(bookSb.length() - 1); //去掉最后‘，’
                    bookArrayList.add(bookSb.toString());
                }
                if (!TextUtils.isEmpty(epubSb)) {
                    epubSb.deleteCharAt(epubSb.length() - 1); //去掉最后‘，’
                    ePubArrayList.add(epubSb.toString());
                }
                node = buildBidJsonArray(node, bookArrayList, 0);
                node = buildBidJsonArray(node, ePubArrayList, 9);
            }
            JSONObject root = new JSONObject();
            root.put("bookInfos", node);
            return root.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Builds the same body for one book: the first mark with that id is sent as a type 0 entry,
     * unless its type is 8. No matching mark, or a type 8 match, gives an empty bookInfos array
     * rather than an empty string.
     */
    private String getSinglePostParam(long bookId) {
        try {
            JSONArray node = new JSONArray();
            ArrayList<Mark> bookMarks = mListAdapter.getMarks();
            if (bookMarks != null && bookMarks.size() > 0) {
                List<String> bookArrayList = new ArrayList<>();
                StringBuilder bookSb = new StringBuilder();
                for (int i = 0; i < bookMarks.size(); i++) {
                    Mark mark = bookMarks.get(i);
                    if (mark.getBookId() != bookId) {
                        continue;
                    }

                    if (8 == mark.getType()) {
                        break;
                    } else {
                        bookSb.append(String.valueOf(mark.getBookId()));
                        bookSb.append(",");
                        break;
                    }
                }
                if (!TextUtils.isEmpty(bookSb)) {
                    bookSb.deleteCharAt(bookSb.length() - 1); //去掉最后‘，’
                    bookArrayList.add(bookSb.toString());
                }
                node = buildBidJsonArray(node, bookArrayList, 0);
            }
            JSONObject root = new JSONObject();
            root.put("bookInfos", node);
            return root.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Needs an attached activity and returns null otherwise; addHeaderView then adds no header.
     */
    private View initHeaderView() {
        if (getActivity() != null) {
            return getActivity().getLayoutInflater().inflate(R.layout.comment_square_my_shelf_header, null);
        }
        return null;
    }

    /**
     * Header and footer are added before setAdapter, which ListView before Android 4.4 requires.
     * The adapter is given this fragment's handler.
     */
    private void initView(View rootView) {
        mListView = (ListView) rootView.findViewById(R.id.discovery_comment_layout_list);
        addHeaderView();
        addFooterView();
        mListAdapter = new DiscoveryCommentBookListAdapter(getActivity(), getHandler());
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setDivider(null);
    }

    private int getLayoutResourceId() {
        return R.layout.comment_square_my_shelf_layout;
    }

    @Override
    public void onLoadFinished() {

    }

    @Override
    public void onLoading() {

    }

    @Override
    public void onPreLoad() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, and the views are set up before the base
        // onCreateView runs.
        View rootView = inflater.inflate(getLayoutResourceId(), null);
        initView(rootView);
        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Drops queued handler messages so that replies already posted are not applied after
        // destruction.
        getHandler().removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions count the header views, so they are subtracted; clicks on the header or
        // footer fall outside the adapter range and are only tracked.
        int index = position - mListView.getHeaderViewsCount();
        if (index >= 0 && index < mListAdapter.getCount()) {
            final DiscoveryCommentBookListAdapter.ItemData item = (DiscoveryCommentBookListAdapter.ItemData) mListAdapter.getItem(index);
            Mark mark = item.mark;
            final long bookId = mark.getBookId();
            // The saved total is commentCount plus newCommentCount, e.g. 12 and 3 save 15.
            final int commentCount = item.commentCount + item.newCommentCount;
            ReaderShortTask saveTask = new ReaderShortTask() {
                @Override
                public void run() {
                    mListAdapter.saveBookMoreInfo(bookId, commentCount, 0, item.progress, item.signStatus);
                }
            };
            // Saving runs as a background task with the total captured beforehand, so clearing the
            // item's counts below does not change what is saved.
            ReaderTaskHandler.getInstance().addTask(saveTask);
            // Both counts are zeroed so the item no longer shows them after the click.
            item.newCommentCount = 0;
            item.commentCount = 0;
            mListAdapter.notifyDataSetChanged();

            mark.getType();
            //上报社区页Cell.book活跃
            RDM.stat("event_Z192",null,ReaderApplication.getApplicationImp());
            EventTrackAgent.trackAdapterItemClickWith(this, parent, view, position, id);
            return;
        }
        EventTrackAgent.trackAdapterItemClickWith(this, parent, view, position, id);
    }

    /**
     * With items, the footer content is replaced by an XListViewFooter in state 3. With none, the
     * header is hidden and the no-book view is added only if the footer is still empty.
     */
    private void showFooter() {
        if (0 < mListAdapter.getCount()) {
            if (mListFooter.getChildCount() > 0) {
                mListFooter.removeAllViews();
            }
            if (getActivity() != null) {
                XListViewFooter mListViewFooter = new XListViewFooter(getActivity());
                mListViewFooter.setState(3);
                mListFooter.addView(mListViewFooter);
            }
        } else {
            if (mHeaderView != null) {
                mHeaderView.setVisibility(View.GONE);
            }
            if (mListFooter.getChildCount() < 1) {
                mListFooter.addView(mNoBookView);
            }
        }
    }

    @Override
    protected boolean handleMessageImp(Message msg) {
        // Every case breaks rather than returns, so the base handler also sees each message.
        switch (msg.what) {
            // The list redraws and the footer is chosen before comment-zone data is requested for
            // all marks.
            case 9000003: {
                mListAdapter.notifyDataSetChanged();
                showFooter();
                sendCommentZoneRequest();
                break;
            }
            case 9000001: {
                // msg.obj is the JSONObject posted by the bulk request listener; a reply without
                // zonelist changes nothing.
                JSONArray arrays = ((JSONObject) msg.obj).optJSONArray(ZONE_LIST);
                if (arrays != null) {
                    mListAdapter.updateCommentCounts(arrays);
                    mListAdapter.notifyDataSetChanged();
                }
                break;
            }
            case 9000006: {
                // Single-book reply: only progress and sign status are updated.
                JSONArray arrays = ((JSONObject) msg.obj).optJSONArray(ZONE_LIST);
                if (arrays != null) {
                    mListAdapter.updateProgressAndSign(arrays);
                    mListAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
        return super.handleMessageImp(msg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 20200 is handled. A missing book id extra or a non-numeric value throws
        // inside the try and is only printed.
        if (requestCode == 20200) {
            if (data == null) {
                return;
            }
            try {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    sendCommentZoneSingleRequest(Long.valueOf(extras.get(BOOK_ID).toString()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends getPostParam's body through DiscoveryCommentZoneTask. Connection errors are ignored,
     * and a reply that is not valid JSON is only printed; a valid one reaches handleMessageImp as
     * 9000001.
     */
    private void sendCommentZoneRequest() {
        String params = getPostParam();
        DiscoveryCommentZoneTask discoveryCommentZoneTask = new DiscoveryCommentZoneTask(new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String jsonStr, long bytesize) {
                try {
                    // The reply is handed to the handler instead of updating the adapter here.
                    if (getHandler() != null) {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        Message msg = getHandler().obtainMessage();
                        msg.what = 9000001;
                        msg.obj = jsonObject;
                        msg.sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, params);
        ReaderTaskHandler.getInstance().addTask(discoveryCommentZoneTask);
    }

    //只刷新单本书评论信息
    private void sendCommentZoneSingleRequest(long bookId) {
        String singleParams = getSinglePostParam(bookId);
        // The request is skipped only when the body could not be built; an empty bookInfos array
        // is still sent.
        if (!TextUtils.isEmpty(singleParams)) {
            DiscoveryCommentZoneTask discoveryCommentZoneSingleTask = new DiscoveryCommentZoneTask(new ReaderJSONNetTaskListener() {
                @Override
                public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {

                }

                @Override
                public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String s, long l) {
                    try {
                        if (getHandler() != null) {
                            JSONObject jsonObject = new JSONObject(s);
                            Message msg = getHandler().obtainMessage();
                            msg.what = 9000006;
                            msg.obj = jsonObject;
                            msg.sendToTarget();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, singleParams);
            ReaderTaskHandler.getInstance().addTask(discoveryCommentZoneSingleTask);
        }
    }

}
