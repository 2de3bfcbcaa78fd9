/*
 * Fills a topic card from the first element of a tuple's data array. ext_info provides the title,
 * description and up to three picture URLs. stat_params is stored as the subtitle string, item_id
 * becomes the origin, and the data tag is always topicid.
 */
package com.qq.reader.module.bookstore.qnative.card.viewmodel;

import android.text.TextUtils;

import com.qq.reader.module.bookstore.qnative.card.viewmodel.base.CardViewModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedRecommendTopicViewModel extends TopicViewModel  implements CardViewModel {

    public FeedRecommendTopicViewModel(String cardId) {
        super(cardId);
    }

    @Override
    public void bindData(JSONObject tuple) {
        JSONArray data = tuple.optJSONArray("data");
        if(data == null || data.length()<= 0){
            return;
        }
        JSONObject top = data.optJSONObject(0);
        JSONObject data0 = top;
        JSONObject extInfo = data0.optJSONObject("ext_info");
        if (extInfo != null) {
            setTitle(extInfo.optString("showTitle"));
            setDesc(extInfo.optString("intro"));
            // Collects img0, img1 and img2 in that order and skips empty ones. With only img0 and
            // img2 set, the list holds two URLs.
            ArrayList<String> pics = new ArrayList();
            String pic = extInfo.optString("img0");
            if (!TextUtils.isEmpty(pic)) {
                pics.add(pic);
            }

            pic = extInfo.optString("img1");
            if (!TextUtils.isEmpty(pic)) {
                pics.add(pic);
            }

            pic = extInfo.optString("img2");
            if (!TextUtils.isEmpty(pic)) {
                pics.add(pic);
            }
            setPics(pics);
        }

        // stat_params is stored as a string through setSubtitle.
        JSONObject statParamObj = top.optJSONObject("stat_params");
        if (statParamObj != null) {
            setSubtitle(statParamObj.toString());
        }
        // Origin and data tag are set even when ext_info is missing.
        setOrigin(top.optString("item_id"));
        setDataTag("topicid");
    }
}
