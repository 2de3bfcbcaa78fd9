package com.qq.reader.module.bookstore.qnative.card.impl;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookdetail.bean.BookDetailAroundDynaBean;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.YWImageLoader;

import org.json.JSONObject;

/**
 * One of a book's surroundings on its page of all surroundings (NativeServerPageOfSurroundingAll,
 * one card per entry of "dynamicInfo"): the entry's picture, title and description, in the row the
 * book detail's surroundings view shows its dynamics with; a tap opens the entry's qurl. The entry
 * has the keys of the detail's "dynamic" entries (BookDetailAroundDynaBean).
 */
public class SurroundItemCard extends BaseCard {

    private BookDetailAroundDynaBean item;

    public SurroundItemCard(NativeBasePage bindPage, String type) {
        super(bindPage, type);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.bookdetail_aroundcard_common_layout;
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        item = new BookDetailAroundDynaBean();
        item.setId(json.optInt("id"));
        item.setBid(json.optLong("bid"));
        item.setType(json.optInt("type"));
        item.setTitle(json.optString("title"));
        item.setDesc(json.optString("desc"));
        item.setPicUrl(json.optString("picUrl"));
        item.setUrl(json.optString("qurl"));
        setCardId(json.optString("id"));
        return true;
    }

    @Override
    protected void attachView() {
        View root = getCardRootView();
        ImageView icon = ViewHolder.findCachedView(root, R.id.around_common_icon);
        TextView title = ViewHolder.findCachedView(root, R.id.around_common_title);
        TextView intro = ViewHolder.findCachedView(root, R.id.around_common_intro);
        YWImageLoader.displayImageWithConfig(icon, item.getPicUrl(), YWImageOptionUtil.getInstance().defaultConfig());
        title.setText(item.getTitle());
        intro.setText(item.getDesc());
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    URLCenter.excuteURL(getEvnetListener().getFromActivity(), item.getUrl());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EventTrackAgent.onClick(v);
            }
        });
    }
}
