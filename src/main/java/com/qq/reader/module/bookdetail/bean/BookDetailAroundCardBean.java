/*
 * Parses the card part of the around section: a link from qurl and a list of items with image,
 * name and id. parse builds these and the getters read them.
 */
package com.qq.reader.module.bookdetail.bean;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookDetailAroundCardBean {

    private String url;
    private List<BookDetailAroundCardItemBean> items;

    public List<BookDetailAroundCardItemBean> getItems() {
        return items;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Expects a non-null object, since the caller checks first. An absent or empty list yields
     * null items, and non-object entries are skipped. The old item list is cleared before
     * replacement, so references to it become empty.
     */
    public void parse(JSONObject cardObj) {
        this.url = cardObj.optString("qurl");
        JSONArray list = cardObj.optJSONArray("list");
        List<BookDetailAroundCardItemBean> itemList = null;
        if (list != null && list.length() > 0) {
            itemList = new CopyOnWriteArrayList<BookDetailAroundCardItemBean>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject object = list.optJSONObject(i);
                if (object != null) {
                    BookDetailAroundCardItemBean itemBean = new BookDetailAroundCardItemBean();
                    itemBean.setImg(object.optString("img"));
                    itemBean.setName(object.optString("name"));
                    itemBean.setId(object.optInt("id"));
                    itemList.add(itemBean);
                }
            }
        }
        if (this.items != null) {
            this.items.clear();
        }
        this.items = itemList;
    }
}
