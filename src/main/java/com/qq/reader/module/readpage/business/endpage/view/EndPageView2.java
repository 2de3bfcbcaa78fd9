/*
 * Builds its text views once in init, then recomputes every text, visibility and colour in
 * refreshView from the book, the end page's book info, the share reward state and the night flag,
 * so each state change only has to call refreshView. setBookInfo starts at most one request per
 * book, and the answer is posted back to the view before it is stored. An answer that arrives
 * after the book changed is dropped, so a late answer never replaces the current book's data.
 */
package com.qq.reader.module.readpage.business.endpage.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.readpage.business.endpage.contract.EndPageBookInfo;
import com.qq.reader.module.readpage.business.endpage.task.EndPageNetTask;
import com.qq.reader.readengine.model.QRBook;
import com.ixlefen.component.businesstask.ordinal.NetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ReaderTaskHandler;

/**
 * The older reader's end page, shown to the right of a book's last page: whether the book is finished or
 * goes on, the book's name and author, and the share reward line while the reward is still offered. Once the
 * book is set, an online book (net id above 0) loads the end page's data ({@link EndPageNetTask}) and hands
 * it to {@link #loadData}; the page follows the reader's night mode.
 */
public class EndPageView2 extends EndPageView {

    private static final String TAG = "EndPageView2";

    private TextView stateView;

    private TextView nameView;

    private TextView authorView;

    private TextView shareView;

    private EndPageBookInfo bookInfo;

    private String endPageJson;

    /**
     * Set only by onNightModeChanged; refreshView picks the text and share colours from it.
     */
    private boolean night;

    /**
     * True from a request's start until its answer or error; with endPageJson still null it keeps
     * a second request for the same book from starting.
     */
    private boolean loading;

    public EndPageView2(Context context) {
        super(context);
    }

    @Override
    public void init() {
        super.init();
        // A repeat call to init only reruns the base class's init; the views are added once.
        if (stateView != null) {
            return;
        }
        setGravity(Gravity.CENTER);
        // 24 dip in pixels for the screen density, e.g. 48 px at a density of 2.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        setPadding(pad, pad, pad, pad);
        stateView = addText(22f);
        nameView = addText(17f);
        authorView = addText(14f);
        shareView = addText(14f);
        shareView.setText("\u5206\u4eab\u672c\u4e66\u53ef\u83b7\u5f97\u4e66\u5238");
        refreshView();
    }

    private TextView addText(float sizeSp) {
        TextView tv = new TextView(getContext());
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        tv.setPadding(0, pad, 0, pad);
        addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return tv;
    }

    @Override
    public void setBookInfo(QRBook book) {
        super.setBookInfo(book);
        if (book == null) {
            return;
        }
        // A different net id drops the old book's data and pending flag so the new book fetches
        // its own; the same id keeps the stored JSON, so repeated calls don't fetch again.
        if (bookInfo == null || bookInfo.getBookNetId() != book.getBookNetId()) {
            endPageJson = null;
            loading = false;
        }
        // Books set here are never marked as comics.
        bookInfo = new EndPageBookInfo(book.getBookNetId(), book.getBookName(), false);
        refreshView();
        // A book with net id 0 or below never requests; after an error the JSON stays null and
        // loading false, so the next setBookInfo for that book tries again.
        if (book.getBookNetId() > 0 && endPageJson == null && !loading) {
            requestEndPage(book.getBookNetId());
        }
    }

    private void requestEndPage(final long bookNetId) {
        loading = true;
        EndPageNetTask task = new EndPageNetTask(bookNetId, formatType, new NetTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask t, final String data, long contentLength) {
                // The answer is handed to the view's thread before any field or view is touched.
                post(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        // loading is cleared even when the answer is dropped because the book
                        // changed meanwhile.
                        if (bookInfo != null && bookInfo.getBookNetId() == bookNetId) {
                            loadData(data, bookInfo);
                            refreshView();
                        }
                    }
                });
            }

            @Override
            public void onConnectionError(ReaderProtocolTask t, Exception e) {
                loading = false;
                Logger.w(TAG, "end page of " + bookNetId + " failed: " + e);
            }
        });
        ReaderTaskHandler.getInstance().addTask(task);
    }

    @Override
    public void loadData(String json, EndPageBookInfo info) {
        // A null info keeps the current book info and only replaces the JSON.
        endPageJson = json;
        if (info != null) {
            bookInfo = info;
        }
    }

    /** The end page's data as the server gave it, or null before it came. */
    public String getEndPageJson() {
        return endPageJson;
    }

    @Override
    public void refreshView() {
        // Before init there are no views to fill; init calls refreshView once they exist.
        if (stateView == null) {
            return;
        }
        // a local file is the whole book; an online book is finished when its state says so
        boolean finished = book != null && (book.isFinish() || book.getBookNetId() <= 0);
        stateView.setText(finished ? "\u5168\u4e66\u5b8c" : "\u672a\u5b8c\u5f85\u7eed");
        // Prefers the end page's book name and falls back to the book's own, e.g. no bookInfo yet
        // but a book set shows the book's name.
        String name = bookInfo != null ? bookInfo.getBookName() : (book != null ? book.getBookName() : null);
        nameView.setText(TextUtils.isEmpty(name) ? "" : "\u300a" + name + "\u300b");
        String author = book != null ? book.getAuthor() : null;
        authorView.setText(TextUtils.isEmpty(author) ? "" : author);
        authorView.setVisibility(TextUtils.isEmpty(author) ? GONE : VISIBLE);
        // The share line needs both the base class's reward still offered and an online book.
        shareView.setVisibility(isShareRewardAvailable() && book != null && book.getBookNetId() > 0 ? VISIBLE : GONE);
        int text = night ? Color.parseColor("#8A8A8A") : Color.parseColor("#333333");
        stateView.setTextColor(text);
        nameView.setTextColor(text);
        authorView.setTextColor(text);
        shareView.setTextColor(night ? Color.parseColor("#6E5A3C") : Color.parseColor("#E8A33D"));
    }

    @Override
    public void showShareReward() {
        super.showShareReward();
        refreshView();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Hiding leaves the views as they are; only showing redraws them.
        if (visible) {
            refreshView();
        }
    }

    @Override
    public void onNightModeChanged(boolean night) {
        // Stored before refreshView so the redraw uses the new mode's colours.
        this.night = night;
        refreshView();
    }

    @Override
    public void onSelectedChanged(boolean selected) {
        if (selected) {
            refreshView();
        }
    }
}
