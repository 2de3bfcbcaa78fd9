/*
 * Row of three horizontal book items, bound from a list of FreeItem entries into fixed child
 * views. setExtraInfo must be called before refreshData for its column, position, page and
 * first-page values to reach the slot models. refreshData inflates the layout when asked and
 * builds one model per item through HorSlotBookModelByFreeItemAdapter. It also attaches a click
 * handler that opens the item's detail.
 */
package com.qq.reader.module.bookstore.qnative.card.bookview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.qq.reader.module.bookstore.qnative.card.adapter.HorSlotBookModelByFreeItemAdapter;
import com.qq.reader.module.bookstore.qnative.card.model.HorSlotBookModel;
import com.qq.reader.module.bookstore.qnative.item.FreeItem;
import com.qq.reader.module.feed.card.view.FeedHor3BookItemView;
import com.qq.reader.module.feed.multitab.impl.IMultiTabView;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.xx.reader.R;

import java.util.ArrayList;
import java.util.List;

public class GroupOf3HorBookItemView extends HookLinearLayout implements IMultiTabView {
    private Context context;
    /**
     * Child item views in layout order. Only inflateBooks fills this list, so nothing binds until
     * it has run once.
     */
    List<FeedHor3BookItemView> bookViews = new ArrayList<>();
    private int columnId;
    private int bookPosition;
    private int pageId;
    private boolean isFirstPage;

    public GroupOf3HorBookItemView(Context context) {
        super(context);
        this.context = context;
    }

    public GroupOf3HorBookItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    private void inflateBooks(final Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_feed_hor_3_book, this);
        bookViews.clear();
        FeedHor3BookItemView item1 = findViewById(R.id.layout_book_1);
        FeedHor3BookItemView item2 = findViewById(R.id.layout_book_2);
        FeedHor3BookItemView item3 = findViewById(R.id.layout_book_3);
        bookViews.add(item1);
        bookViews.add(item2);
        bookViews.add(item3);
    }

    @Override
    public void refreshData(List data, boolean isInflated) {
        try {
            if (data != null && data.size() > 0) {
                // Callers pass isInflated false on the first call, so the layout is inflated and
                // bookViews rebuilt. A true value reuses the existing children.
                if (!isInflated) {
                    inflateBooks(context);
                }

                // Binds the smaller of the data size and 3. Five entries fill three views and the
                // rest are skipped. One entry fills only the first view and leaves the others as
                // before.
                for (int position = 0; position < data.size() && position < bookViews.size(); position++) {
                    final FeedHor3BookItemView book = bookViews.get(position);
                    final FreeItem item = (FreeItem) data.get(position);
                    HorSlotBookModelByFreeItemAdapter adapter = new HorSlotBookModelByFreeItemAdapter();
                    HorSlotBookModel model = adapter.buildSlotModel(item, columnId, bookPosition, pageId, isFirstPage);
                    // Every model built here gets slot index 2.
                    model.slotIndex = 2;
                    book.setViewData(model);
                    book.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The detail opens only when the view's context is an Activity. The
                            // click is tracked either way, and an exception from opening is
                            // printed rather than thrown.
                            if (context instanceof Activity) {
                                try {
                                    item.openDetail((Activity) context);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            EventTrackAgent.onClick(v);
                        }
                    });
                }
            }

        } catch (Exception e) {
            // Any failure, such as an entry that is not a FreeItem, is printed and stops binding
            // of the remaining entries.
            e.printStackTrace();
        }
    }

    public void setExtraInfo(int columnId, int position, int pageId, boolean isFirstPage) {
        this.columnId = columnId;
        this.bookPosition = position;
        this.pageId = pageId;
        this.isFirstPage = isFirstPage;
    }
}
