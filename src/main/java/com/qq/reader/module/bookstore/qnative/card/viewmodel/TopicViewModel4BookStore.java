/*
 * Fills a topic card from JSON: desc and title are set directly, and every entry of "pics" that is
 * an object adds its "url" to the inherited picture list.
 */
package com.qq.reader.module.bookstore.qnative.card.viewmodel;

import com.qq.reader.module.bookstore.qnative.card.viewmodel.base.CardViewModel;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicViewModel4BookStore extends TopicViewModel implements CardViewModel {

    public TopicViewModel4BookStore(String itemId) {
        super(itemId);
    }

    @Override
    public void bindData(JSONObject json) {
        this.setDesc(json.optString("desc"));
        this.setTitle(json.optString("title"));
        //获取图片数组
        JSONArray picsArray = json.optJSONArray("pics");
        // The null check sits in the loop condition, so a missing array adds nothing; entries are
        // appended without clearing, so a second bind adds to the first one's URLs.
        for (int i = 0; picsArray != null && i < picsArray.length(); i++) {
            JSONObject pic = picsArray.optJSONObject(i);
            if (pic != null) {
                getPics().add(pic.optString("url"));
            }
        }
    }
}
