package com.qq.reader.module.bookstore.qnative.card.impl;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.qq.reader.module.bookstore.qnative.adapter.NativeBookStoreListAdapter;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.module.bookstore.qnative.item.ListItem;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * A card that is a list of rows (ListItem): each entry of its JSON array becomes an item made by
 * createItem, and each item is drawn in the row layout getItemLayoutId gives for its position.
 * Shown as a page row, the card lays its rows out in its own container through its adapter; cards
 * shown by a list view of their own override attachView(View) and set their adapter on it.
 */
public abstract class ListCardCommon extends BaseCard implements ListCardDataReplenisher {

    /** The card's items (the same list as getItemList()). */
    protected List<Item> items;
    /** The adapter that makes the rows of the items. */
    protected BaseAdapter adapter;

    public ListCardCommon(NativeBasePage page, String type) {
        super(page, type);
        items = getItemList();
    }

    /** A new, empty item of the kind this card lists. */
    public abstract Item createItem();

    /** The row layout of the item at the position. */
    public int getItemLayoutId(int position) {
        return getItemResLayoutId(position);
    }

    public int getItemResLayoutId(int position) {
        return getLayoutId(position);
    }

    public int getLayoutId(int position) {
        return R.layout.qr_card_layout_listcard_item;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.store_card_list_common;
    }

    public void addItem(Item item, int index) {
        getItemList().add(Math.max(0, Math.min(index, getItemList().size())), item);
    }

    /** Items the card adds after those of its JSON. */
    public void appendExtraItems() {
    }

    @Override
    public boolean fillData(Object data) {
        if (data instanceof JSONArray) {
            try {
                mDataState = fillItems((JSONArray) data) ? 1001 : 1000;
            } catch (Exception e) {
                mDataState = 1000;
            }
            return isDataReady();
        }
        return super.fillData(data);
    }

    /** Reads the list under "data" (or "bookList"). */
    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        JSONArray array = json.optJSONArray("data");
        if (array == null) {
            array = json.optJSONArray("bookList");
        }
        return array != null && fillItems(array);
    }

    /** Makes one item per entry of the array, after which the card's extra items come. */
    protected boolean fillItems(JSONArray array) throws Exception {
        getItemList().clear();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json == null) {
                continue;
            }
            Item item = createItem();
            item.parseData(json);
            item.onParseDataFinish();
            addItem(item);
        }
        appendExtraItems();
        return !getItemList().isEmpty();
    }

    @Override
    public void onNoData() {
    }

    /** Adds the entries of a further JSON array to the list. */
    @Override
    public void appendData(Object data) {
        if (!(data instanceof JSONArray)) {
            return;
        }
        JSONArray array = (JSONArray) data;
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json == null) {
                continue;
            }
            Item item = createItem();
            item.parseData(json);
            item.onParseDataFinish();
            addItem(item);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Shows the card's rows again from its current items. */
    public void refreshData() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Lays the rows out in the card's container, again whenever the adapter's data changes. */
    @Override
    protected void attachView() {
        final View root = getCardRootView();
        if (!(root instanceof ViewGroup) || getEvnetListener() == null) {
            return;
        }
        if (adapter == null) {
            Context context = getEvnetListener().getFromActivity();
            NativeBookStoreListAdapter listAdapter = new NativeBookStoreListAdapter(context, this, false);
            listAdapter.setEventListener(getEvnetListener());
            adapter = listAdapter;
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    View current = getCardRootView();
                    if (current instanceof ViewGroup && !(current instanceof AbsListView)) {
                        fillRows((ViewGroup) current);
                    }
                }
            });
        }
        if (root instanceof AbsListView) {
            // attached to a page's list: the rows are the list's
            ((AbsListView) root).setAdapter(adapter);
            return;
        }
        fillRows((ViewGroup) root);
    }

    private void fillRows(ViewGroup container) {
        container.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof ListItem) {
                container.addView(adapter.getView(i, null, container));
            }
        }
    }
}
