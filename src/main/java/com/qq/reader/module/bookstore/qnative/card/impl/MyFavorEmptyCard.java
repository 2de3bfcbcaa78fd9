/*
 * An empty-state card whose root is an EmptyView with optional custom text and icon. It parses no
 * data. attachView applies whatever setEmptyText and setEmptyStyle stored, so those setters must
 * run before the view is attached.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.text.TextUtils;

import com.qq.reader.module.bookstore.qnative.card.BaseEmptyCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.view.EmptyView;
import com.xx.reader.R;

import org.json.JSONObject;

public class MyFavorEmptyCard extends BaseEmptyCard {

    String emptyText;
    int emptyStyle = 0;
    EmptyView emptyView;


    public MyFavorEmptyCard(NativeBasePage nativePage, String key) {
        super(nativePage, key);
        setCardId(key);
        mDataState = 1001;
    }

    /**
     * Always returns false without reading the JSON; the card's content comes only from the
     * setters.
     */
    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        return false;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.myfavor_empty_view;
    }

    @Override
    public void attachView() {
        emptyView = (EmptyView) getCardRootView();
        if (!TextUtils.isEmpty(emptyText)) {
            emptyView.setViewType(0).setContentText(
                    emptyText);
        }
        // Zero, the default, leaves the layout's own icon; any positive resource id replaces it.
        if (emptyStyle > 0) {
            emptyView.setIconResource(emptyStyle);
        }
    }

    public void setEmptyStyle(int style) {
        emptyStyle = style;
    }

    public void setEmptyText(String txt) {
        emptyText = txt;
    }
}
