/*
 * Shows a book's first chapter, with its title and body text, in a detail-page card that has an
 * unfold control and a link that continues into the reader. parseData turns the JSON into one
 * ChapterContentItem. When the item is valid it replaces the item list with it, and it reports 1
 * or 0 to a bound NativeLocalDetailPage. attachView then binds that item and uses chapterState,
 * set through setChapterState, to pick which of two unfold controls is visible. pdid should be set
 * through setPdid before the user clicks, because every click handler and statistics collector
 * reads it.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.common.log.QRLogger;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.NightModeUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.CardDecorationModel;
import com.qq.reader.module.bookstore.qnative.item.ChapterContentItem;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeLocalDetailPage;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;
import com.xx.reader.R;
import com.xx.reader.bookshelf.db.OnlineTagHandle;

import org.json.JSONObject;

public class DetailFirstChapterContentCard extends BaseCard {
    /**
     * Set only by setPdid and read lazily by the click and statistics callbacks, so a later set
     * still reaches views that are already bound; it stays null if never set.
     */
    String pdid;
    /**
     * 1 shows the unfold button, any other value shows the new unfold button
     */
    private int chapterState = 1;

    public DetailFirstChapterContentCard(NativeBasePage nativeBasePage, String type) {
        super(nativeBasePage, type);
    }

    /**
     * Only a NativeLocalDetailPage receives the parse result (1 for a valid item, 0 otherwise);
     * any other bound page gets no notification.
     */
    private void updateChapterState(int state) {
        NativeBasePage bindPage = getBindPage();
        if (bindPage instanceof NativeLocalDetailPage) {
            NativeLocalDetailPage nativeLocalDetailPage = (NativeLocalDetailPage) bindPage;
            nativeLocalDetailPage.onFirstChapterParsed(state);
        }
    }

    private void setBold(TextView textView) {
        if (textView == null) {
            return;
        }
        // Bolds through the paint's fake-bold flag rather than by changing the typeface.
        textView.getPaint().setFakeBoldText(true);
    }

    /**
     * Returns true only when the line count is below maxLines, for example 4 lines with a maximum
     * of 6; at 6 of 6 the text may be cut off, so it counts as not fitted.
     */
    private boolean isTextFitted(TextView textView) {
        if (textView == null) {
            return false;
        }
        return textView.getLineCount() < textView.getMaxLines();
    }

    @Override
    public void attachView() {
        // If parseData never added an item, the card leaves its views untouched.
        if (getItemList().size() <= 0) {
            return;
        }
        // Only the first item is used; parseData keeps at most one item in the list.
        final ChapterContentItem chapterContentItem = (ChapterContentItem) getItemList().get(0);
        TextView tvChapterTitle = (TextView) ViewHolder.findCachedView(getCardRootView(),
                R.id.chapter_name);
        final TextView tvChapterContent = (TextView) ViewHolder.findCachedView(getCardRootView(),
                R.id.chapter_content);
        ImageView ivTranslucent = (ImageView) ViewHolder.findCachedView(getCardRootView(),
                R.id.iv_translucent);
        final LinearLayout lltUnfoldLayout = (LinearLayout) ViewHolder.findCachedView(getCardRootView(),
                R.id.ll_unfold_layout);
        LinearLayout llUnFoldLayout = (LinearLayout) ViewHolder.findCachedView(getCardRootView(),
                R.id.ll_unfold);
        LinearLayout llUnfoldNewLayout = (LinearLayout) ViewHolder.findCachedView(getCardRootView(),
                R.id.ll_unfold_new);
        final TextView tv_unfold = (TextView) ViewHolder.findCachedView(getCardRootView(),
                R.id.tv_unfold);
        final TextView tv_unfold_new = (TextView) ViewHolder.findCachedView(getCardRootView(),
                R.id.tv_unfold_new);
        final LinearLayout lltToNextChapter = (LinearLayout) ViewHolder.findCachedView(getCardRootView(),
                R.id.ll_to_next_chapter);
        final TextView tvNextChapter = (TextView) ViewHolder.findCachedView(getCardRootView(),
                R.id.tv_next_chapter);
        // The gradient overlay at the fold edge has a separate drawable for dark mode.
        if (NightModeUtil.isDarkMode()) {
            ivTranslucent.setImageResource(R.drawable.bg_gradient_white_translucent_night);
        } else {
            ivTranslucent.setImageResource(R.drawable.bg_gradient_white_translucent);
        }
        setBold(tvChapterTitle);
        tvChapterTitle.setText(chapterContentItem.getTitle());
        tvChapterContent.setText(chapterContentItem.getContent());
        // chapterState defaults to 1, which shows the ll_unfold control; any other value shows
        // ll_unfold_new instead.
        if (chapterState == 1) {
            llUnFoldLayout.setVisibility(View.VISIBLE);
            llUnfoldNewLayout.setVisibility(View.GONE);
        } else {
            llUnFoldLayout.setVisibility(View.GONE);
            llUnfoldNewLayout.setVisibility(View.VISIBLE);
        }
        llUnfoldNewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new unfold control always opens the reader, with arguments (-1, -1L) when an
                // online tag exists for pdid and (1, 1L) when it does not.
                if (OnlineTagHandle.getInstance().getOnlineTag(pdid) != null) {
                    QRLogger.log("devtag* onlinetag != null");
                    JumpActivityUtil.openBookReader(getEvnetListener().getFromActivity(), pdid, -1, -1L,
                            null);
                } else {
                    QRLogger.log("devtag* onlinetag == null");
                    JumpActivityUtil.openBookReader(getEvnetListener().getFromActivity(), pdid, 1, 1L,
                            null);
                }
                EventTrackAgent.onClick(v);
            }
        });
        llUnFoldLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the content already fits, there is nothing left to reveal, so the control
                // opens the reader. Otherwise it expands the text in place and swaps the unfold
                // row for the next-chapter link.
                if (isTextFitted(tvChapterContent)) {
                    JumpActivityUtil.openBookReader(getEvnetListener().getFromActivity(),
                            pdid, 2, -1L, null);
                } else {
                    // Integer.MAX_VALUE removes the line limit so the whole chapter text is laid
                    // out.
                    tvChapterContent.setMaxLines(Integer.MAX_VALUE);
                    lltToNextChapter.setVisibility(View.VISIBLE);
                    lltUnfoldLayout.setVisibility(View.GONE);
                    // Padding is cleared once expanded; the collapsed padding presumably leaves
                    // room for the overlaid unfold row.
                    tvChapterContent.setPadding(0, 0, 0, 0);
                }
                EventTrackAgent.onClick(v);
            }
        });
        lltToNextChapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same reader arguments as the fitted-content branch of the old unfold
                // control.
                JumpActivityUtil.openBookReader(
                        getEvnetListener().getFromActivity(), pdid, 2, -1L, null);
                EventTrackAgent.onClick(v);
            }
        });
        // Each collector reads its label text when the statistics are collected, not when they are
        // bound, so "did" reflects whatever text the view shows at that moment.
        StatisticsBinder.bindStatistical(llUnFoldLayout, new IStatistical() {
            @Override
            public void collect(DataSet dataSet) {
                dataSet.put("pdid", pdid);
                dataSet.put("dt", "text");
                dataSet.put("did", tv_unfold.getText().toString());
            }
        });
        StatisticsBinder.bindStatistical(llUnfoldNewLayout, new IStatistical() {
            @Override
            public void collect(DataSet dataSet) {
                dataSet.put("pdid", pdid);
                dataSet.put("dt", "text");
                dataSet.put("did", tv_unfold_new.getText().toString());
            }
        });
        StatisticsBinder.bindStatistical(lltToNextChapter, new IStatistical() {
            @Override
            public void collect(DataSet dataSet) {
                dataSet.put("pdid", pdid);
                dataSet.put("dt", "text");
                dataSet.put("did", tvNextChapter.getText().toString());
            }
        });
    }

    @Override
    public boolean isNeedCustomCardDecoration() {
        // Always installs a gray background decoration and returns true, so the card is always
        // custom-decorated.
        CardDecorationModel.Builder builder = new CardDecorationModel.Builder();
        builder.backgroundColor(com.xx.pay.R.color.common_color_gray0);
        setCardDecorationModel(builder.build());
        return true;
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        // On null input or an invalid item, it reports 0 and returns false and leaves any earlier
        // item in the list. A valid item is added only after the list is cleared, so the list
        // holds exactly one item.
        if (jSONObject != null) {
            ChapterContentItem chapterContentItem = new ChapterContentItem();
            chapterContentItem.parseData(jSONObject);
            if (chapterContentItem.isValid()) {
                getItemList().clear();
                addItem(chapterContentItem);
                updateChapterState(1);
                return true;
            }
            updateChapterState(0);
            return false;
        }
        updateChapterState(0);
        return false;
    }

    public void setPdid(String pdid) {
        this.pdid = pdid;
    }

    public void setChapterState(int chapterState) {
        this.chapterState = chapterState;
    }

    @Override
    public int getResLayoutId() {
        // This layout must contain every view id that attachView looks up.
        return R.layout.localstore_card_first_chapter_content;
    }
}
