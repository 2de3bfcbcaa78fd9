/*
 * Holds one card face from the server answer, filled by parseJson, and reports it to the
 * statistics layer as a shown card identified by its id.
 */
package com.qq.reader.module.usercenter.model;

import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.view.IComponentData;

import org.json.JSONObject;

public class CardFaceItem implements IComponentData {

    private boolean inUse;
    private boolean owned;
    private String name;
    private String url;
    private String jumpUrl;
    private int cornerMark;
    private int id;

    private int state;

    private int autoRenew;

    /**
     * Flags count as true only for 1. Any other number or a missing key gives false; missing
     * strings come back empty and missing numbers 0.
     */
    public void parseJson(JSONObject json) {
        inUse = json.optInt("isUsing") == 1;
        owned = json.optInt("owned") == 1;
        name = json.optString("name");
        url = json.optString("url");
        jumpUrl = json.optString("jumpUrl");
        cornerMark = json.optInt("cornerMark");
        id = json.optInt("id");
        state = json.optInt("state");
        autoRenew = json.optInt("auto");
    }

    @Override
    public void collect(DataSet dataSet) {
        // Each card face is counted under the type "cardshow" with its numeric id as text, e.g. id
        // 7 gives "7".
        dataSet.put("dt", "cardshow");
        dataSet.put("did", String.valueOf(id));
    }
}
