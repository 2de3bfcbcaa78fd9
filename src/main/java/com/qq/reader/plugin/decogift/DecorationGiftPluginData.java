/*
 * Holds a decoration gift's fields parsed from server JSON. It keeps the parsed object so
 * subclasses can rebuild from it, and adds the dress id and click tag to a statistics DataSet.
 */
package com.qq.reader.plugin.decogift;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.card.model.BaseItemModel;
import com.qq.reader.statistics.data.DataSet;

import org.json.JSONObject;

public class DecorationGiftPluginData extends BaseItemModel {
    public String clickTag;
    public int dressId;
    public String dressName;
    public int dressType;
    public int isUsing = 0;
    public String materialImage;
    public int monthType;
    public String previewImage;
    private JSONObject rawJson;
    public String superscriptDesc;
    public int superscriptType;

    @Override
    public void collect(DataSet dataSet) {
        // The dt key always gets the fixed value "dressid", while did carries the numeric id as
        // text.
        dataSet.put("dt", "dressid");
        dataSet.put("did", String.valueOf(this.dressId));
        dataSet.put("cl", this.clickTag);
    }

    public void parseJson(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                // The caller's JSONObject is kept by reference, before any field is read, and
                // getRawJson returns that same object.
                this.rawJson = jsonObject;
                this.dressId = jsonObject.optInt("dressId");
                this.dressType = jsonObject.optInt("dressType");
                this.dressName = jsonObject.optString("dressName");
                this.clickTag = jsonObject.optString("cl");
                this.isUsing = jsonObject.optInt("isUsing", 0);
                jsonObject.optInt("sex");
                this.monthType = jsonObject.optInt("monthType");
                JSONObject source = jsonObject.optJSONObject("source");
                // Without a source object, the image and superscript fields keep their previous
                // values.
                if (source != null) {
                    this.superscriptDesc = source.optString("superscriptDesc");
                    this.materialImage = source.optString("materialImage");
                    this.previewImage = source.optString("previewImage");
                    this.superscriptType = source.optInt("superscriptType");
                }
            } catch (Exception e) {
                Logger.e("Error", e.getMessage());
            }
        }
    }

    /**
     * Null until parseJson has run with a non-null object.
     */
    public JSONObject getRawJson() {
        return this.rawJson;
    }
}
