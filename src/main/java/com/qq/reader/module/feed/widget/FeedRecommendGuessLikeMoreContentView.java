/*
 * Action panel for one recommended book that lets the user add it to the shelf or mark it as not
 * interesting. bindModelAtPosition must run first to store the model, its book id, its stat params
 * and the list position, which onClick and the network tasks then read. Adding to the shelf
 * notifies the listener, adds the book through JSAddToBookShelf and reports reason 1. Not liking
 * notifies the listener, may request a replacement book, and reports reason 2. A replacement book
 * from the server reaches the listener on the main thread after a 300 ms delay.
 */
package com.qq.reader.module.feed.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.common.readertask.protocol.FeedRecommendReportReasonTask;
import com.qq.reader.common.readertask.protocol.FeedRecommendSupplyBookTask;
import com.qq.reader.common.web.js.JSAddToBookShelf;
import com.qq.reader.module.bookstore.qnative.card.model.GuessLikeBookModel;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.xx.reader.R;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ReaderTaskHandler;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedRecommendGuessLikeMoreContentView extends HookLinearLayout implements View.OnClickListener {
    private TextView addShelfText;
    private LinearLayout addShelfLayout;
    private String bookId;
    private View contentView;
    private Context context;
    private View dividerBottom;
    private View dividerMiddle;
    private RelativeLayout dislikeLine1;
    private RelativeLayout dislikeLine2;
    private RelativeLayout dislikeLine3;
    private TextView dislikeItem1;
    private TextView dislikeItem2;
    private TextView dislikeItem3;
    private TextView dislikeItem4;
    private TextView dislikeItem5;
    private TextView dislikeItem6;
    /**
     * Optional: each use checks for null, and without it clicks still add to the shelf and report
     * reasons.
     */
    private IFeedRecommendMoreContentListener listener;
    private GuessLikeBookModel model;
    private LinearLayout notLikeLayout;
    /**
     * -1 when bound through bindModel; supplyBook sends position + 1.
     */
    private int position;
    private RelativeLayout questionLayout;
    private TextView questionDesc;
    private TextView questionTitle;
    private ImageView rightIcon;
    private String traceInfo;
    private final int stateOne = 1;
    private final int stateTwo = 2;

    public interface IFeedRecommendMoreContentListener {
        void onDislike(boolean z, String str, String str2, String str3);

        void onShelfAction(boolean z, String str, String str2);

        void onSupplyBook(JSONObject jSONObject);

        boolean shouldSupplyBook();
    }

    public FeedRecommendGuessLikeMoreContentView(Context context) {
        this(context, null);
    }

    /**
     * Called from the constructor after inflation. Ten views route clicks to onClick, which acts
     * only on the add-shelf and not-like ids; clicks on the rest are only tracked.
     */
    private void initView() {
        this.dislikeLine1 = (RelativeLayout) findViewById(R.id.rl_dislike_reason_line_1);
        this.dislikeLine2 = (RelativeLayout) findViewById(R.id.rl_dislike_reason_line_2);
        this.dislikeLine3 = (RelativeLayout) findViewById(R.id.rl_dislike_reason_line_3);
        this.questionLayout = (RelativeLayout) findViewById(R.id.guess_like_question_layout);
        this.dividerMiddle = findViewById(R.id.divider_middle);
        this.dividerBottom = findViewById(R.id.divider_bottom);
        this.dislikeItem1 = (TextView) findViewById(R.id.tv_dislike_reason_item_1);
        this.dislikeItem2 = (TextView) findViewById(R.id.tv_dislike_reason_item_2);
        this.dislikeItem3 = (TextView) findViewById(R.id.tv_dislike_reason_item_3);
        this.dislikeItem4 = (TextView) findViewById(R.id.tv_dislike_reason_item_4);
        this.dislikeItem5 = (TextView) findViewById(R.id.tv_dislike_reason_item_5);
        this.dislikeItem6 = (TextView) findViewById(R.id.tv_dislike_reason_item_6);
        this.questionTitle = (TextView) findViewById(R.id.feed_guess_like_question_title);
        this.questionDesc = (TextView) findViewById(R.id.feed_guess_like_question_desc);
        this.rightIcon = (ImageView) findViewById(R.id.iv_right_icon);
        this.addShelfLayout = (LinearLayout) findViewById(R.id.ll_add_shelf);
        this.addShelfText = (TextView) findViewById(R.id.tv_add_shelf);
        this.notLikeLayout = (LinearLayout) findViewById(R.id.ll_not_like);
        this.dislikeItem1.setOnClickListener(this);
        this.dislikeItem2.setOnClickListener(this);
        this.dislikeItem3.setOnClickListener(this);
        this.dislikeItem4.setOnClickListener(this);
        this.dislikeItem5.setOnClickListener(this);
        this.dislikeItem6.setOnClickListener(this);
        this.rightIcon.setOnClickListener(this);
        this.questionLayout.setOnClickListener(this);
        this.addShelfLayout.setOnClickListener(this);
        this.notLikeLayout.setOnClickListener(this);
        this.contentView = findViewById(R.id.ll_content_view);
    }

    /**
     * The task is queued with empty callbacks, so the server reply and any connection error are
     * ignored. It sends the bookId and traceInfo from the last bound non-null model.
     */
    private void reportReason(int reasonCode) {
        FeedRecommendReportReasonTask feedRecommendReportReasonTask = new FeedRecommendReportReasonTask(new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception exc) {
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String data, long contentLength) {
            }
        }, this.bookId, reasonCode, this.traceInfo);
        ReaderTaskHandler.getInstance().addTask(feedRecommendReportReasonTask);
    }

    private void supplyBook() {
        // Without a bound model there is nothing to request a replacement for.
        if (this.model == null) {
            return;
        }
        FeedRecommendSupplyBookTask feedRecommendSupplyBookTask = new FeedRecommendSupplyBookTask(new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String data, long contentLength) {
                // Expects a reply shaped like {"dataList":[{"data":{"bookList":[book,...]}}]} and
                // takes only the first book of the first entry; a missing or empty level at any
                // step silently stops, and a parse failure is caught and printed.
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONArray dataList = new JSONObject(data).optJSONArray("dataList");
                        if (dataList != null && dataList.length() > 0) {
                            JSONObject dataJson = dataList.getJSONObject(0).optJSONObject("data");
                            if (dataJson != null) {
                                JSONArray bookList = dataJson.optJSONArray("bookList");
                                if (bookList != null && bookList.length() > 0) {
                                    final JSONObject book = bookList.optJSONObject(0);
                                    // Posting to the main looper makes the listener run on the UI
                                    // thread 300 ms later. The listener field is read only when
                                    // the task runs, so a listener set or cleared in that window
                                    // decides who receives the book.
                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (FeedRecommendGuessLikeMoreContentView.this.listener != null) {
                                                FeedRecommendGuessLikeMoreContentView.this.listener.onSupplyBook(book);
                                            }
                                        }
                                    }, 300L);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception exc) {
            }
        }, this.bookId, this.position + 1);
        ReaderTaskHandler.getInstance().addTask(feedRecommendSupplyBookTask);
    }

    public void bindModel(GuessLikeBookModel guessLikeBookModel) {
        bindModelAtPosition(guessLikeBookModel, -1);
    }

    /**
     * The model is stored even when null, but bookId and traceInfo change only for a non-null
     * model, so after a null bind they still hold the previous book's values.
     */
    public void bindModelAtPosition(GuessLikeBookModel guessLikeBookModel, int position) {
        this.model = guessLikeBookModel;
        if (guessLikeBookModel != null) {
            this.bookId = guessLikeBookModel.getOrigin();
            this.traceInfo = this.model.getStatParams();
        }
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ll_add_shelf) {
            IFeedRecommendMoreContentListener iFeedRecommendMoreContentListener = this.listener;
            if (iFeedRecommendMoreContentListener != null) {
                // The listener is told first; the shelf add and reason 1 report below run whether
                // or not a listener is set.
                iFeedRecommendMoreContentListener.onShelfAction(true, this.bookId, "加入书架待会看");
            }
            new JSAddToBookShelf(this.context).addById(this.bookId, "true");
            reportReason(1);
        } else if (id == R.id.ll_not_like) {
            IFeedRecommendMoreContentListener iFeedRecommendMoreContentListener2 = this.listener;
            if (iFeedRecommendMoreContentListener2 != null) {
                iFeedRecommendMoreContentListener2.onDislike(true, this.bookId, "不感兴趣，将减少类似内容推荐", "将减少此类推荐");
                // shouldSupplyBook is only asked when a listener exists, so with no listener no
                // replacement is requested, though reason 2 is still reported.
                if (this.listener.shouldSupplyBook()) {
                    supplyBook();
                }
            }
            reportReason(2);
        }
        // Tracks every click, including those on views this method otherwise ignores.
        EventTrackAgent.onClick(view);
    }

    public void setListener(IFeedRecommendMoreContentListener iFeedRecommendMoreContentListener) {
        this.listener = iFeedRecommendMoreContentListener;
    }

    public FeedRecommendGuessLikeMoreContentView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public FeedRecommendGuessLikeMoreContentView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // Kept for JSAddToBookShelf in onClick.
        this.context = context;
        // The layout must be attached before initView, which looks up every child by id and sets
        // its click listener.
        LayoutInflater.from(context).inflate(R.layout.feed_recommend_guess_like_more_content_view_layout, this, true);
        initView();
    }
}
