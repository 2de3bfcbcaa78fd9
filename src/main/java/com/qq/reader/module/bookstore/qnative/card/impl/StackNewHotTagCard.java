/*
 * Shows hot tags in a two-column grid with nothing folded away. parseData first lets the base card
 * parse the JSON. It then clears the base card's expand flag and widens the show count to the
 * total, so the visible list holds every loaded tag up to that total. attachView builds the grid
 * from the visible list, sends each tap to the base card's jump and click tracking, and hides the
 * expand row.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.adapter.StackTagGridHotAdapter;
import com.qq.reader.module.bookstore.qnative.card.model.StatckTagGridItem;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.widget.OtherGridView;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;

import org.json.JSONObject;

public class StackNewHotTagCard extends StackNewTagCard {

    protected int columnCount = 2;  // 列数

    public StackNewHotTagCard(NativeBasePage bindPage, String type) {
        super(bindPage, type);
    }

    @Override
    public void attachView() {
        super.attachView();
        final OtherGridView gvTagGrid = (OtherGridView) ViewHolder.findCachedView(getCardRootView(),
                R.id.gv_stacktag);
        gvTagGrid.setNumColumns(columnCount);
        if (allItems != null && allItems.size() > 0) {
            // The visible list is rebuilt only if it is missing or empty. limitItems returns the
            // first items of allItems, so a grid position also indexes allItems in the listener
            // below.
            if (visibleItems == null || visibleItems.size() <= 0) {
                visibleItems = limitItems(cardModel);
            }
            if (visibleItems != null) {
                StackTagGridHotAdapter adapter = new StackTagGridHotAdapter(getEvnetListener().getFromActivity(),
                        visibleItems, pageKey);
                gvTagGrid.setAdapter(adapter);
                gvTagGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        StatckTagGridItem item = allItems.get(position);
                        jumpToItem(item);
                        EventTrackAgent.trackAdapterItemClickWith(this, adapterView, view, position, id);
                    }
                });
            }
        }
        // 展开布局
        LinearLayout conceptInfoLayout = (LinearLayout) ViewHolder.findCachedView(getCardRootView(),
                R.id.concept_info_ll);
        // parseData leaves hasMore false, so after a normal parse this row is gone.
        conceptInfoLayout.setVisibility(hasMore ? View.VISIBLE : View.GONE);

    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        if (!super.parseData(jSONObject)) {
            return false;
        }

        // 热门标签不折叠，全部展示
        hasMore = false;
        // Example: total 30 with showSnt 10 raises showSnt to 30, so limitItems keeps min(30,
        // allItems.size()) tags. When the total is not larger, showSnt stays as parsed.
        if (cardModel.getTotal() > cardModel.getShowSnt()) {
            cardModel.setShowSnt(cardModel.getTotal());

        }

        visibleItems = limitItems(cardModel);

        return true;

    }

}
