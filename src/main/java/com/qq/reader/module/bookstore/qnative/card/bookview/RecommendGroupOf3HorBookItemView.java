/*
 * Shows up to three recommended books in one horizontal row inside a multi-tab view. Callers set
 * extra values through setExtraInfo. refreshData then inflates the row when it is asked to, turns
 * each RecommendTabBookItem into a HorSlotBookModel using those extras, and binds one item view
 * for each book. Clicking a bound item opens that book's detail page when the stored context is an
 * Activity. Exceptions during binding or navigation are caught, so a bad item never reaches the
 * caller.
 */
package com.qq.reader.module.bookstore.qnative.card.bookview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.card.adapter.HorSlotBookModelByBookItemAdapter;
import com.qq.reader.module.bookstore.qnative.card.model.HorSlotBookModel;
import com.qq.reader.module.bookstore.qnative.item.RecommendTabBookItem;
import com.qq.reader.module.feed.card.view.FeedHor3BookItemView;
import com.qq.reader.module.feed.multitab.impl.IMultiTabView;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.xx.reader.R;

import java.util.ArrayList;
import java.util.List;

public class RecommendGroupOf3HorBookItemView extends HookLinearLayout implements
    IMultiTabView {

    /**
     * Empty until initBookViews runs. Until then refreshData binds nothing, because the loop is
     * bounded by this list's size.
     */
    List<FeedHor3BookItemView> bookItemViews = new ArrayList<>();
    private Context context;
    /**
     * The three ints and the flag default to 0 and false, and they are passed unchanged to the
     * slot model adapter on each refresh.
     */
    private int extraFirst;
    private int extraSecond;
    private int extraThird;
    private boolean extraFlag;

    public RecommendGroupOf3HorBookItemView(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void refreshData(List data, boolean refreshViews) {
        try {
            // With null or empty data the method returns before inflating, so the row keeps
            // whatever it showed before.
            if (data == null || data.size() <= 0) {
                return;
            }

            // Inflation happens only when refreshViews is false. With true, the views already in
            // bookItemViews are rebound.
            if (!refreshViews) {
                initBookViews(this.context);
            }
            // Bound by both sizes. For example, 5 items with 3 views binds items 0 to 2, while 2
            // items binds views 0 and 1 and leaves the third view as it was.
            for (int i = 0; i < data.size() && i < bookItemViews.size(); i++) {
                FeedHor3BookItemView itemView = bookItemViews.get(i);
                // Each element must be a RecommendTabBookItem. A different type throws, the outer
                // catch ends the loop, and earlier views stay bound.
                RecommendTabBookItem bookItem = (RecommendTabBookItem) data.get(i);
                HorSlotBookModel model = new HorSlotBookModelByBookItemAdapter()
                    .buildSlotModel(bookItem, extraFirst, extraSecond, extraThird, extraFlag);
                // Every item in this row gets slot index 2, whatever its position.
                model.slotIndex = 2;
                itemView.setViewData(model);
                // position is copied into a final local so the anonymous listener can capture it.
                final int position = i;
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBookItemClick(bookItem, position);
                        EventTrackAgent.onClick(v);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Navigation needs an Activity context. Any other context makes the click do nothing, and an
     * exception is only logged.
     */
    public void onBookItemClick(RecommendTabBookItem bookItem, int section) {
        try {
            if (context instanceof Activity) {
                JumpActivityUtil.openBookDetail(
                    ((Activity) context), String.valueOf(bookItem.getBookId()),
                    bookItem.getStatParamString(), null, null);
            }
        } catch (Exception e) {
            Logger.e("FeedFirstColumn3VerListCard", e.getMessage());
        }
    }

    /**
     * The list is cleared before the three lookups, so it always holds exactly those three entries
     * in order, even when this method runs again.
     */
    private void initBookViews(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_feed_hor_3_book, this);
        bookItemViews.clear();
        bookItemViews.add(findViewById(R.id.layout_book_1));
        bookItemViews.add(findViewById(R.id.layout_book_2));
        bookItemViews.add(findViewById(R.id.layout_book_3));
    }

    /**
     * Only stores the values. They take effect on the next refreshData, so call this first.
     */
    public void setExtraInfo(int extraFirst, int extraSecond, int extraThird, boolean extraFlag) {
        this.extraFirst = extraFirst;
        this.extraSecond = extraSecond;
        this.extraThird = extraThird;
        this.extraFlag = extraFlag;
    }

    public RecommendGroupOf3HorBookItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
}
