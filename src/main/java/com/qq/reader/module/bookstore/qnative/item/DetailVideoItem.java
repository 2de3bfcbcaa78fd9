/*
 * Holds one video entry of a book detail page. parseData fills it from a JSON object, and collect
 * later reports the book id and the saved stat parameters to statistics.
 */
package com.qq.reader.module.bookstore.qnative.item;

import com.qq.reader.statistics.StatisticUtil;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.view.IComponentData;

import org.json.JSONObject;

public class DetailVideoItem extends Item implements IComponentData {
    public String videoFrameUrl;
    public String videoUrl;
    public int playNum;
    public int videoId;
    public int landingPage;
    public long bid;
    public int videoStyle;

    public String statParams;

    @Override
    public void collect(DataSet ds) {
        // The book id goes in as a string under "pdid". The basic stat params come from the JSON
        // text built in parseData, with an empty origin.
        ds.put("pdid","" + bid);
        StatisticUtil.addBasicStatParams(ds,statParams,"");
    }

    @Override
    public void parseData(JSONObject json) {
        // Any exception stops parsing at that point. Fields already assigned keep their new
        // values, and statParams keeps its previous value.
        try {
            videoId = json.optInt("videoId");
            videoUrl = json.optString("videoUrl");
            videoFrameUrl = json.optString("videoFrameUrl");
            bid = json.optLong("bid",0);
            videoStyle = json.optInt("videoStyle",0);
            playNum = json.optInt("playNum",0);
            landingPage = json.optInt("landingPage",0);
            JSONObject stat = json.optJSONObject("stat_params");
            // The parsed bid is added into stat_params before serializing, so the statParams
            // string used by collect carries it as "bid".
            stat.put("bid",""+bid);
            statParams = stat.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
