/*
 * List card of books that can append fallback "supply" books when the main results run out or
 * match nothing. addSupplyBooks turns a JSON array into a tip row followed by parsed book items,
 * or inserts a blank row at the top when the array is empty. getItemLayoutId picks a row layout by
 * the class of the item at the given index, and attachView wires a ListCard4BookAdapter into the
 * XListView it receives.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.view.View;
import android.widget.TextView;

import com.qq.reader.common.utils.ViewFinder;
import com.qq.reader.module.bookstore.qnative.adapter.BaseCardAdapter;
import com.qq.reader.module.bookstore.qnative.adapter.ListCard4BookAdapter;
import com.qq.reader.module.bookstore.qnative.item.BaseListCardItem;
import com.qq.reader.module.bookstore.qnative.item.NativeBookItem;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.view.pullupdownlist.XListView;
import com.xx.reader.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListCardWithSupplyBoook extends ListCard4Book implements ISupplyBookCard {
    private boolean hasMore = true;

    public ListCardWithSupplyBoook(NativeBasePage nativePage, String cardId) {
        super(nativePage, cardId);
    }


    @Override
    public void addSupplyBooks(Object obj) {
        // Input that is not a JSONArray is ignored entirely, adding neither tip nor empty row.
        if (obj instanceof JSONArray) {
            JSONArray array = (JSONArray) obj;
            int len = array.length();
            if (len > 0) {
                // The tip row is appended before the supply books so it appears between the
                // existing list and the new books.
                addItem(new TipItem("暂无更多书籍，猜你也喜欢"));
            } else {
                addEmptyItem();
            }
            for (int i = 0; i < len; i++) {
                try {
                    JSONObject json = array.optJSONObject(i);
                    NativeBookItem item = createItem();
                    item.parseData(json);
                    item.onParseDataFinish();
                    addItem(item);
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
            }
        }
    }

    /**
     * Row showing a single line of text in tv_more_boook_info; if the layout lacks that view
     * nothing is set.
     */
    public class TipItem extends BaseListCardItem {
        private String tipText;

        public TipItem(String tipText) {
            this.tipText = tipText;
        }

        @Override
        public void bindView(View convertView, int type, boolean dayOrNight) {
            TextView mMonthlyCardText = (TextView) ViewFinder.find(convertView, R.id.tv_more_boook_info);
            if (mMonthlyCardText != null) {
                mMonthlyCardText.setText(tipText);
            }
        }

        @Override
        public void bindView(ListCardCommon container, View convertView,
                      int type, boolean dayOrNight) {
            bindView(convertView, type, dayOrNight);
        }


    }

    /**
     * Placeholder row with no bound data; only its layout, item_empty_classify, is shown.
     */
    public class EmptyItem extends BaseListCardItem {
        @Override
        public void bindView(ListCardCommon container, View convertView,
                      int type, boolean dayOrNight) {
            bindView(convertView, type, dayOrNight);
        }

        @Override
        public void bindView(View convertView, int type, boolean dayOrNight) {

        }
    }

    public void addEmptyItem() {
        // Inserted at position 0, so the blank row sits above all existing items rather than after
        // them.
        addItem(new EmptyItem(), 0);
    }


    @Override
    public void addNoMatchTip() {
        // Also placed at position 0, so the no-match tip leads the list.
        addItem(new TipItem("暂无符合条件的书籍，猜你也喜欢"), 0);
    }

    @Override
    public int getItemLayoutId(int type) {
        // The type argument is used as an index into the item list; any item class not matched
        // falls back to the standard book row layout.
        if (getItemList().get(type) instanceof TipItem) {
            return R.layout.item_more_book_info_classify;
        } else if (getItemList().get(type) instanceof BookListItem) {
            return R.layout.qr_card_layout_listcard_item;
        } else if (getItemList().get(type) instanceof EmptyItem) {
            return R.layout.item_empty_classify;
        }
        return R.layout.qr_card_layout_listcard_item;
    }

    @Override
    public void attachView(View view) {
        try {
            // The view must be an XListView; any other view makes the cast throw, which is caught
            // and printed, leaving no adapter set.
            XListView mAllLatestView = (XListView) view;
            mAdapter = new ListCard4BookAdapter(getEvnetListener().getFromActivity(), this, mListType);
            ((BaseCardAdapter) mAdapter).setEventListener(getEvnetListener());
            mAllLatestView.setAdapter(mAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
