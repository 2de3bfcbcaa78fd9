/*
 * Shows a book's related products beneath a search result in one of two lazily inflated layouts,
 * chosen by list size. No items hides the container. One item uses a single-entry layout with the
 * item's own title. Two or more fill a three-slot layout with fixed per-type titles and show the
 * third slot only when a third item exists. Each entry reports clicks to the listener from
 * setOnItemClickListener and binds its stat data.
 */
package com.qq.reader.module.bookstore.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.search.cardViewModel.BookRelatedProductData;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.xx.reader.R;

import java.util.List;

public class SearchBookRelatedProductView extends HookLinearLayout {
    private OnItemClickListener clickListener;

    public SearchBookRelatedProductView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.qr_layout_search_book_related_product, this, true);
    }

    /**
     * Items past the third are ignored.
     */
    public void setData(List<BookRelatedProductData> dataList){
        final View container = ViewHolder.findCachedView(this, R.id.search_single_book_related_container);
        if(dataList.size() == 0){
            container.setVisibility(GONE);
            return;
        }

        container.setVisibility(VISIBLE);

        // A ViewStub can be inflated only once, so later calls must find the inflated container
        // through the cached lookup and just make it visible again. The other layout is hidden so
        // only one shows.
        if (dataList.size() == 1) {
            // 一个元素的时候
            View child = ViewHolder.findCachedView(this,R.id.search_single_book_related_1_container);
            if (child == null) {
                ViewStub viewStub = container.findViewById(R.id.search_single_book_related_1_stub);
                child = viewStub.inflate();
            } else {
                child.setVisibility(VISIBLE);
            }

            View commonContainer = ViewHolder.findCachedView(this, R.id.search_single_book_related_3_container);
            if (commonContainer != null) {
                commonContainer.setVisibility(GONE);
            }

            BookRelatedProductData item = dataList.get(0);
            TextView title = child.findViewById(R.id.search_single_book_related_1_title);
            title.setText(item.title);

            ImageView icon = child.findViewById(R.id.search_single_book_related_1_icon);
            icon.setImageResource(getIconRes(item.type));

            // The listener is read at click time, so setting it after setData still works. The
            // first argument is the layout kind, 1 here.
            child.setOnClickListener((v) -> {
                if (clickListener != null) {
                    clickListener.onItemClick(1, 0, v, item);
                }
                EventTrackAgent.onClick(v);
            });

            StatisticsBinder.bind(child, item.statData);
        } else {
            // Several items: show the three-item layout and hide the single one
            View commonContainer = ViewHolder.findCachedView(this, R.id.search_single_book_related_3_container);
            if (commonContainer == null) {
                ViewStub viewStub = container.findViewById(R.id.search_single_book_related_3_stub);
                commonContainer = viewStub.inflate();
            } else {
                commonContainer.setVisibility(VISIBLE);
            }

            View singleContainer = ViewHolder.findCachedView(this, R.id.search_single_book_related_1_container);
            if (singleContainer != null) {
                singleContainer.setVisibility(View.GONE);
            }


            // Slots one and two are always filled on this branch because the list holds at least
            // two items.
            BookRelatedProductData item = dataList.get(0);
            TextView title1 = commonContainer.findViewById(R.id.search_single_book_related_3_item1_title);
            title1.setText(getTitleForType(item.type));

            ImageView icon1 = commonContainer.findViewById(R.id.search_single_book_related_3_item1_icon);
            icon1.setImageResource(getIconRes(item.type));

            commonContainer.findViewById(R.id.search_single_book_related_3_item1).setOnClickListener((v) -> {
                if (clickListener != null) {
                    // The first argument is 3 even when only two items are shown, since it names
                    // the three-slot layout rather than the list size.
                    clickListener.onItemClick(3,0, v, item);
                }
                EventTrackAgent.onClick(v);
            });

            StatisticsBinder.bind(commonContainer.findViewById(R.id.search_single_book_related_3_item1), item.statData);

            BookRelatedProductData item2 = dataList.get(1);
            TextView title2 = commonContainer.findViewById(R.id.search_single_book_related_3_item2_title);
            title2.setText(getTitleForType(item2.type));

            ImageView icon2 = commonContainer.findViewById(R.id.search_single_book_related_3_item2_icon);
            icon2.setImageResource(getIconRes(item2.type));

            commonContainer.findViewById(R.id.search_single_book_related_3_item2).setOnClickListener((v) -> {
                if (clickListener != null) {
                    clickListener.onItemClick(3, 1,v, item2);
                }

                EventTrackAgent.onClick(v);
            });

            StatisticsBinder.bind(commonContainer.findViewById(R.id.search_single_book_related_3_item2), item2.statData);

            View item3Container = commonContainer.findViewById(R.id.search_single_book_related_3_item3);
            // With exactly two items, the third slot is hidden but its old listener and stat
            // binding are not cleared.
            if (dataList.size() >= 3) {
                item3Container.setVisibility(VISIBLE);

                BookRelatedProductData item3 = dataList.get(2);
                TextView title3 = commonContainer.findViewById(R.id.search_single_book_related_3_item3_title);
                title3.setText(getTitleForType(item3.type));

                ImageView icon3 = commonContainer.findViewById(R.id.search_single_book_related_3_item3_icon);
                icon3.setImageResource(getIconRes(item3.type));

                item3Container.findViewById(R.id.search_single_book_related_3_item3).setOnClickListener((v) -> {
                    if (clickListener != null) {
                        clickListener.onItemClick(3, 2, v, item3);
                    }

                    EventTrackAgent.onClick(v);
                });

                StatisticsBinder.bind(item3Container.findViewById(R.id.search_single_book_related_3_item3), item3.statData);
            } else {
                item3Container.setVisibility(GONE);
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Types 0 to 2 get their own icons; any other type uses the audio icon.
     */
    private int getIconRes(int type) {
        switch (type) {
            case 0:
                return R.drawable.search_single_book_related_product_icon_comic;
            case 1:
                return R.drawable.search_single_book_related_product_icon_audio;
            case 2:
                return R.drawable.search_single_book_related_product_icon_game;
            default:
                return R.drawable.search_single_book_related_product_icon_audio;
        }
    }

    /**
     * The single-item layout shows the item's own title; this fixed per-type title is used only in
     * the three-slot layout. Unknown types get a generic title.
     */
    private String getTitleForType(int type) {
        switch (type) {
            case 0:
                return "热改漫画";
            case 1:
                return "真人听书";
            case 2:
                return "同名手游";
            default:
                return "听书";
        }
    }

    /**
     * Receives the layout kind (1 or 3), the slot index from 0, the clicked view and its item.
     */
    public interface OnItemClickListener {
        public void onItemClick(int totalCount, int index, View view, BookRelatedProductData item);
    }
}
