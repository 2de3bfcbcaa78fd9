/*
 * Parses one book-collection entry into an id, title, intro, picture URL and link, then binds them
 * to a row's cover, title and description views. ListItem.attachView calls bindView and then
 * routes a tap on the row to onItemClick. onItemClick opens the entry's link if it has one, and
 * otherwise opens the book list detail by id. Until parseData runs, the strings stay empty and the
 * id stays 0, so a tap does nothing.
 */
package com.qq.reader.module.bookstore.qnative.item;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlefen.component.imageloader.YWImageLoader;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.card.impl.ListCardCommon;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.xx.reader.R;

import org.json.JSONObject;

/**
 * A row of a list of book collections (book lists, topics): its picture, title and intro; a tap
 * opens its link, or the book list's detail when it has none.
 */
public class ListBookCollectItem extends ListItem {
    private long collectId;
    private String title = "";
    private String intro = "";
    private String picUrl = "";
    private String qurl = "";

    @Override
    public void parseData(JSONObject json) {
        // Each field reads its first key and falls back to a second key when the first is absent,
        // so entries of either shape parse. For example, {"bookListId":42} gives collectId 42,
        // {"id":7,"bookListId":42} gives 7, and an entry with neither key gives 0.
        collectId = json.optLong("id", json.optLong("bookListId"));
        title = json.optString("title");
        intro = json.optString("intro", json.optString("desc"));
        picUrl = json.optString("picUrl", json.optString("cover"));
        qurl = json.optString("qurl");
        // The stat params are kept as a raw string for the detail jump. mStatParamString and mAlg
        // are only overwritten when the entry carries stat_params, so otherwise their earlier
        // values stay.
        JSONObject stat = json.optJSONObject("stat_params");
        if (stat != null) {
            mStatParamString = stat.toString();
            mAlg = stat.optString("alg");
        }
    }

    public long getCollectId() {
        return collectId;
    }

    public String getTitle() {
        return title;
    }

    public String getIntro() {
        return intro;
    }

    /**
     * Returns the same intro field as getIntro.
     */
    public String getDescription() {
        return intro;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getCoverUrl() {
        return picUrl;
    }

    public String getQurl() {
        return qurl;
    }

    @Override
    public void bindView(View view, int position, boolean highlighted) {
        ImageView cover = ViewHolder.findCachedView(view, R.id.concept_cover_img);
        if (cover != null) {
            YWImageLoader.displayImage(cover, picUrl);
        }
        TextView titleView = ViewHolder.findCachedView(view, R.id.concept_title);
        if (titleView != null) {
            titleView.setText(title);
        }
        TextView descView = ViewHolder.findCachedView(view, R.id.concept_desc);
        if (descView != null) {
            descView.setText(intro);
        }
    }

    @Override
    public void onItemClick(ListCardCommon card, View view, int position, IEventListener listener) {
        // Without an activity to start from, the tap is ignored.
        if (listener == null || listener.getFromActivity() == null) {
            return;
        }
        try {
            // A non-empty link wins. The book list detail opens only when there is no link and the
            // id is positive; with neither, the tap does nothing.
            if (!TextUtils.isEmpty(qurl)) {
                URLCenter.excuteURL(listener.getFromActivity(), qurl);
            } else if (collectId > 0) {
                JumpActivityUtil.goBookListDetail(listener.getFromActivity(), collectId, mStatParamString, null);
            }
        } catch (Exception e) {
            Logger.e("ListBookCollectItem", "open " + e);
        }
    }
}
