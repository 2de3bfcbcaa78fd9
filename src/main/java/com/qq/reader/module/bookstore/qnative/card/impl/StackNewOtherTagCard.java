/*
 * Shows tags in a three-column grid that starts folded and can expand in place. The base card's
 * parseData sets hasMore and keeps the first showSnt tags as the visible list. attachView builds
 * the adapter from those visible tags and shows the expand row while hasMore holds. Tapping that
 * row swaps the visible list for every tag, clears hasMore, hides the row and feeds all tags into
 * the same adapter. getAdapterStyle picks the adapter style, and StackNormalTagCard overrides it.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.adapter.StackTagGridOtherAdapter;
import com.qq.reader.module.bookstore.qnative.card.model.StatckTagGridItem;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.widget.OtherGridView;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;

public class StackNewOtherTagCard extends StackNewTagCard {

    protected int columnCount = 3;

    public StackNewOtherTagCard(NativeBasePage bindPage, String type) {
        super(bindPage, type);
    }

    @Override
    public void attachView() {
        super.attachView();
        final OtherGridView gvTagGrid = (OtherGridView) ViewHolder.findCachedView(getCardRootView(),
                R.id.gv_stacktag);
        gvTagGrid.setNumColumns(columnCount);
        // Declared final so the expand listener can capture it. Every branch assigns it, with null
        // when no grid was built, and refreshAdapter ignores a null adapter.
        final StackTagGridOtherAdapter adapter;
        if (allItems != null && allItems.size() > 0) {
        	
            if (visibleItems == null || visibleItems.size() <= 0) {
                visibleItems = limitItems(cardModel);
            }
            if (visibleItems != null) {
                adapter = new StackTagGridOtherAdapter(getEvnetListener().getFromActivity(),
                        visibleItems, pageKey, getAdapterStyle());
                gvTagGrid.setAdapter(adapter);
               
                gvTagGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // The position can index allItems because the visible list is built from
                        // the first items of allItems.
                        StatckTagGridItem item = allItems.get(position);
                        jumpToItem(item);
                        EventTrackAgent.trackAdapterItemClickWith(this, adapterView, view, position, id);
                    }
                });
            }else{
            	adapter=null;
            }
        }else{
        	adapter=null;
        }
        // 展开布局
        final LinearLayout conceptInfoLayout = (LinearLayout) ViewHolder.findCachedView(getCardRootView(),
                R.id.concept_info_ll);
        conceptInfoLayout.setVisibility(hasMore ? View.VISIBLE : View.GONE);
        conceptInfoLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// Order matters here: resetVisibleItems clears hasMore before the next line reads
            	// it, so one tap hides the row.
            	resetVisibleItems();
            	conceptInfoLayout.setVisibility(hasMore ? View.VISIBLE : View.GONE);
            	refreshAdapter(adapter);
                EventTrackAgent.onClick(v);
            }
        });

    }

    /**
     * Style number handed to the adapter constructor. StackNormalTagCard returns 2 instead.
     */
    protected int getAdapterStyle(){
        return 1;
    }
}
