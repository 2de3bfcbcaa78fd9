/*
 * Holds one video card of a feed. parseData keeps the raw JSON, reads most fields from "ext_info",
 * takes the book id from "item_id" and serializes "stat_params". collect reports the card to
 * statistics. getItemType returns the view type given through the constructor or setmFieldType,
 * which lets a multi-type adapter choose the layout.
 */
package com.qq.reader.module.bookstore.qnative.item;

import com.qq.reader.pageframe.adapter.base.entity.MultiItemEntity;
import com.qq.reader.statistics.StatisticUtil;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.view.IComponentData;

import java.io.Serializable;

import org.json.JSONObject;

public class FeedVideoItem extends Item implements MultiItemEntity, IComponentData, Serializable {

    public String videourl;
    public String author;
    public String title;
    public String videoframeurl;
    public String qurl;
    public int hotNum;

    public String bookType;
    public String intro;
    public long bid;
    public String score;
    public String mBookQurl;
    /**
     * Starts as "" so it is non-null even if parseData finds no ext_info.
     */
    public String jumptype = "";

    public String videoId;

    public String videoStyle;
    public int commentNum;
    public int shareNum;
    public int parseNum;

    public JSONObject originObject;
    public JSONObject agreeObject;
    public String origin;
    public int mFieldType;
    public String statParams;

    /**
     * Leaves mFieldType at 0, the item type reported until setmFieldType is called.
     */
    public FeedVideoItem(){

    }

    @Override
    public void collect(DataSet ds) {
        // origin from ext_info is sent as the column "cl" and is also passed to
        // addBasicStatParams. The id goes under "did", with "dt" set to "bid" to say what kind of
        // id it is.
        ds.put("cl",origin);
        ds.put("dt","bid");
        ds.put("did",""+bid);
        StatisticUtil.addBasicStatParams(ds,statParams,origin);
    }


    @Override
    public int getItemType() {
        return mFieldType;
    }

    @Override
    public void parseData(JSONObject jsonObject) {
        try {
            // The exact object passed in is kept, and toString returns its text, so toString needs
            // parseData to have run.
            originObject = jsonObject;
            JSONObject extInfo = jsonObject.optJSONObject("ext_info");
            if (extInfo != null) {
                // Several JSON keys differ from the field names: bookType comes from "extinfo",
                // score from "corContent" and hotNum from "videoHeatValue".
                bookType = extInfo.optString("extinfo");
                author = extInfo.optString("author");
                qurl = extInfo.optString("qurl");
                videoframeurl = extInfo.optString("videoframeurl");
                title = extInfo.optString("title");
                score = extInfo.optString("corContent");
                videourl = extInfo.optString("videourl");
                intro = extInfo.optString("intro");
                videoStyle = extInfo.optString("videoStyle");
                jumptype = extInfo.optString("jumptype");
                hotNum = extInfo.optInt("videoHeatValue");
                videoId = extInfo.optString("videoId");
                agreeObject = extInfo.optJSONObject("agree");
                origin = extInfo.optString("origin");
                commentNum = extInfo.optInt("commentNum");
                shareNum = extInfo.optInt("shareNum");
            }
            // optLong gives 0 when "item_id" is missing or cannot be read as a number.
            bid = jsonObject.optLong("item_id");
            if (extInfo != null) {
                mBookQurl = extInfo.optString("bookqurl");
            }
            JSONObject json = jsonObject.optJSONObject("stat_params");
            // statParams is only replaced when "stat_params" is an object; otherwise it keeps its
            // earlier value.
            if(json != null) {
                statParams = json.toString();
            }
        } catch (Exception e) {
            // The exception is recorded on its own object only; nothing is printed or logged, and
            // fields set before it stay assigned.
            e.fillInStackTrace();
        }

    }

    public void setmFieldType(int type) {
        this.mFieldType = type;
    }

    @Override
    public String toString() {
        return originObject.toString();
    }

    public FeedVideoItem(int type) {
        mFieldType = type;
    }
}
