/*
 * Describes one picture (size, address, id and review status). It can be built by Gson through the
 * @SerializedName fields, or from org.json data through parseArr, and toJsonObj writes it back
 * out. The two paths use different names for the address: Gson maps "url", while parse and
 * toJsonObj use "imgurl".
 */
package com.xx.reader.ugc;

import com.google.gson.annotations.SerializedName;
import com.qq.reader.utils.comment.CommentUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片数据结构
 */
public class PicInfo implements Serializable {
    @SerializedName("width")
    public int width;
    @SerializedName("height")
    public int height;
    @SerializedName("url")
    public String url;
    @SerializedName("id")
    public int id;
    @SerializedName("status")
    public int status;

    public final static String KEY_STATUS = "status";
    private final static String KEY_HEIGHT = "height";
    private final static String KEY_WIDTH = "width";
    private final static String KEY_URL = "imgurl";
    private final static String KEY_ID = "id";

    /**
     * The constructor is private, so outside code gets instances from parseArr rather than by
     * calling new.
     */
    private PicInfo() {
    }

    private static PicInfo parse(JSONObject json) {
        if (json != null) {
            PicInfo pic = new PicInfo();
            pic.url = json.optString(KEY_URL);
            // Missing keys read as 0 or "" through the opt methods instead of throwing.
            pic.status = json.optInt(KEY_STATUS);
            pic.width = json.optInt(KEY_WIDTH);
            pic.height = json.optInt(KEY_HEIGHT);
            pic.id = json.optInt(KEY_ID);
            return pic;
        }
        return null;
    }

    public static List<PicInfo> parseArr(JSONArray array) {
        List<PicInfo> picArr = new ArrayList<PicInfo>();
        // A null array gives an empty list, never null.
        if (array != null) {
            try {
                for (int i = 0; i < array.length(); i++) {
                    // optJSONObject gives null for an entry that is not an object, so parse
                    // returns null and the entry is skipped. An array holding one object and one
                    // number therefore yields one picture.
                    PicInfo pic = parse(array.optJSONObject(i));
                    if (pic != null) {
                        picArr.add(pic);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return picArr;
    }

    public String getStateTxt() {
        return CommentUtils.getReviewStatus(status, true);
    }

    public JSONObject toJsonObj() {
        JSONObject jsonObj = new JSONObject();
        try {
            // id is not written, so a picture read back through parseArr has id 0.
            jsonObj.put(KEY_URL, url);
            jsonObj.put(KEY_STATUS, status);
            jsonObj.put(KEY_WIDTH, width);
            jsonObj.put(KEY_HEIGHT, height);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }
}
