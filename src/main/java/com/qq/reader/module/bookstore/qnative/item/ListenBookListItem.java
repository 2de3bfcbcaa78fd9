/*
 * Parses an audio book list entry's title, description, cover URL and link, then hands the whole
 * item to a ListenBooklistView, which draws it through the getters. A tap opens the entry's link
 * through URLCenter. If the row's view is not a ListenBooklistView, bindView leaves it unbound.
 */
package com.qq.reader.module.bookstore.qnative.item;

import android.text.TextUtils;
import android.view.View;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.card.impl.ListCardCommon;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.module.feed.card.view.ListenBooklistView;

import org.json.JSONObject;

/**
 * A row of a list of audio book lists: cover, title and desc, shown by a ListenBooklistView; a tap
 * opens its link.
 */
public class ListenBookListItem extends ListItem {
    private String title = "";
    private String desc = "";
    private String coverUrl = "";
    private String qurl = "";

    @Override
    public void parseData(JSONObject json) {
        title = json.optString("title");
        // Each field has a fallback key: "desc" else "intro", and "imageUrl" else "cover". With
        // neither key present the value is empty.
        desc = json.optString("desc", json.optString("intro"));
        coverUrl = json.optString("imageUrl", json.optString("cover"));
        qurl = json.optString("qurl");
        // mStatParamString is only replaced when the entry carries stat_params.
        JSONObject stat = json.optJSONObject("stat_params");
        if (stat != null) {
            mStatParamString = stat.toString();
        }
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    @Override
    public void bindView(View view, int position, boolean highlighted) {
        // The view draws itself from this item; views of any other type are not touched.
        if (view instanceof ListenBooklistView) {
            ((ListenBooklistView) view).setBookCollectListItemData(this);
        }
    }

    @Override
    public void onItemClick(ListCardCommon card, View view, int position, IEventListener listener) {
        // A tap needs both an activity and a non-empty link; otherwise it does nothing.
        if (listener == null || listener.getFromActivity() == null || TextUtils.isEmpty(qurl)) {
            return;
        }
        try {
            URLCenter.excuteURL(listener.getFromActivity(), qurl);
        } catch (Exception e) {
            Logger.e("ListenBookListItem", "open " + e);
        }
    }
}
