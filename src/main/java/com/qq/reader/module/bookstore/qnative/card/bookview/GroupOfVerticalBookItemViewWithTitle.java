/*
 * Shows a titled ranking panel: a header with a title, a "more" link and an arrow, above a
 * container that holds one FeedVerticalSimpleItemView per book. The only constructor inflates the
 * layout, caches the header and container views, and applies color style 1. refreshData reuses
 * existing rows, adds rows when there are more books than rows, and hides surplus rows, so rows
 * accumulate and are never removed. setRankInto fills the title and makes the "more" link open a
 * URL. applyColorStyle can be called again later to switch between the pink and blue backgrounds.
 */
package com.qq.reader.module.bookstore.qnative.card.bookview;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.card.adapter.VerSimpleBookModelByRankItemAdapter;
import com.qq.reader.module.bookstore.qnative.card.model.SimpleVerticalBookModel;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.feed.card.view.FeedVerticalSimpleItemView;
import com.qq.reader.module.feed.multitab.impl.IMultiTabView;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.xx.reader.R;

import java.util.List;

public class GroupOfVerticalBookItemViewWithTitle extends HookLinearLayout implements IMultiTabView {

    private LinearLayout bookContainer;
    private TextView titleView;
    private TextView moreView;
    private ImageView arrowView;
    private ImageView rankMoreBg;
    private View titleContainer;

    /**
     * Style applied at inflation; 1 selects the blue set, because only 2 selects pink.
     */
    private int colorStyle = 1;
    private Context context;



    public GroupOfVerticalBookItemViewWithTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflateLayout(context);
    }

    @Override
    public void refreshData(List mDatas, boolean isInflate) {
        try {

            // A null or empty list leaves the rows shown earlier as they were.
            if (mDatas != null && mDatas.size() > 0) {

                for (int i = 0; i < mDatas.size(); i++) {
                    final BookItem bookItem = (BookItem) mDatas.get(i);
                    final SimpleVerticalBookModel model = new VerSimpleBookModelByRankItemAdapter().createSimpleModel(bookItem);
                    // Zero-based position within this list, stored on the model for the row view.
                    model.index = i;
                    FeedVerticalSimpleItemView itemView;
                    // Reuse path: a row that already exists is shown again, in case an earlier
                    // refresh hid it.
                    if (i < bookContainer.getChildCount()) {
                        // The cast assumes the container holds only FeedVerticalSimpleItemView
                        // children.
                        itemView = (FeedVerticalSimpleItemView) bookContainer.getChildAt(i);
                        itemView.setVisibility(VISIBLE);
                        Logger.d("GroupOfVerticalBookItemViewWithTitle", "fillContentData()  index " + i + " VISIBLE");
                    } else {
                        // Growth path: for any i at or past the child count, a new row is appended
                        // at the end, which keeps each child index equal to its data index.
                        itemView = new FeedVerticalSimpleItemView(context);
                        bookContainer.addView(itemView);
                        Logger.d("GroupOfVerticalBookItemViewWithTitle", "fillContentData()  index " + i + " ADD");
                    }
                    itemView.setViewData(model);
                    itemView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Needs getContext to be an Activity; any failure is printed, and
                                // the click is still reported.
                                bookItem.openDetail((Activity) getContext());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            EventTrackAgent.onClick(v);
                        }
                    });
                }

                // Hides rows left over from a longer list: with 8 rows and 5 books, rows 5 to 7
                // become GONE but stay attached for reuse.
                if (bookContainer.getChildCount() > mDatas.size()) {
                    for (int i = mDatas.size(); i < bookContainer.getChildCount(); i++) {
                        bookContainer.getChildAt(i).setVisibility(GONE);
                        Logger.d("GroupOfVerticalBookItemViewWithTitle", "fillContentData()  index " + i + " GONE");
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void inflateLayout(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(getResLayoutId(), this);
        bookContainer = (LinearLayout) findViewById(R.id.layout_book_container);
        titleView = (TextView) findViewById(R.id.rank_title);
        moreView = (TextView) findViewById(R.id.tv_rank_more);
        arrowView = (ImageView) findViewById(R.id.arrow);
        rankMoreBg = (ImageView) findViewById(R.id.rank_more_bg);
        titleContainer = findViewById(R.id.rank_title_container);

        // Must run after the lookups above, because applyColorStyle writes to all six cached
        // views.
        applyColorStyle(colorStyle);
    }

    protected int getResLayoutId() {
        return R.layout.layout_feed_vertical_8_book_with_title;
    }


    /**
     * Style 2 gives the pink backgrounds and the red300 tint; every other value gives the blue
     * set. The views must already be inflated.
     */
    public void applyColorStyle(int style){
        if(style == 2){
            //红色
            titleView.setBackground(getResources().getDrawable(R.drawable.bg_round_rect_gradient_pink_8dp_tl_br));
            // SRC_ATOP tints the visible pixels of the arrow image with the theme color.
            arrowView.setColorFilter(new PorterDuffColorFilter(getResources().getColor(com.xx.pay.R.color.common_color_red300), PorterDuff.Mode.SRC_ATOP));
            moreView.setTextColor(getResources().getColor(com.xx.pay.R.color.common_color_red300));
            rankMoreBg.setBackground(getResources().getDrawable(R.drawable.bg_round_rect_pink_8dp_tr_bl));
            titleContainer.setBackground(getResources().getDrawable(R.drawable.bg_round_rect_pink_8dp_tl_tr));
            bookContainer.setBackground(getResources().getDrawable(R.drawable.bg_round_rect_pink_8dp_bl_br));
        }else{
            //蓝色
            titleView.setBackground(getResources().getDrawable(R.drawable.bg_round_rect_gradient_blue_8dp_tl_br));
            arrowView.setColorFilter(new PorterDuffColorFilter(getResources().getColor(com.xx.pay.R.color.common_color_blue300), PorterDuff.Mode.SRC_ATOP));
            moreView.setTextColor(getResources().getColor(com.xx.pay.R.color.common_color_blue300));
            rankMoreBg.setBackground(getResources().getDrawable(R.drawable.bg_round_rect_blue_8dp_tr_bl));
            titleContainer.setBackground(getResources().getDrawable(R.drawable.bg_round_rect_blue_8dp_tl_tr));
            bookContainer.setBackground(getResources().getDrawable(R.drawable.bg_round_rect_blue_8dp_bl_br));
        }
        // Alpha 13 out of 255 is about 5% opacity, leaving the title and book areas as a faint
        // wash. It is applied after every style change because new drawables are set above.
        bookContainer.getBackground().setAlpha(13);
        titleContainer.getBackground().setAlpha(13);
    }

    /**
     * rankTitle goes into the title view, and the url is captured by the listener, so a later call
     * replaces the previous link.
     */
    public void setRankInto(int rankType,String rankTitle, final String url) {
        titleView.setText(rankTitle);
        moreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only URLs accepted by URLCenter.isMatchQURL are run, and only from an Activity
                // context; the click is reported either way.
                if (URLCenter.isMatchQURL(url) && context instanceof Activity) {
                    try {
                        URLCenter.excuteURL((Activity) context, url);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                EventTrackAgent.onClick(v);
            }
        });

    }
}
