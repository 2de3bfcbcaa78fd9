/*
 * Collects key-value pairs into one JSON object through chained calls and renders it as a string.
 * The share senders place that string in each request's transaction field, together with a tag for
 * the originating activity.
 */
package com.qq.reader.wxapi;

import android.app.Activity;

import com.qq.reader.activity.ReaderBaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestTransactionBuilder {
    private JSONObject params;

    RequestTransactionBuilder() {
        this.params = new JSONObject();
    }

    protected String toJson() {
        return this.params.toString();
    }

    protected RequestTransactionBuilder putParam(String key, Object value) throws JSONException {
        this.params.put(key, value);
        return this;
    }

    protected RequestTransactionBuilder putUniqueTag(Activity activity) throws JSONException {
        String uniqueTag;
        // A ReaderBaseActivity supplies its own unique tag, and any other Activity falls back to
        // toString(). A null activity therefore throws NullPointerException here.
        if (activity instanceof ReaderBaseActivity) {
            uniqueTag = ((ReaderBaseActivity) activity).getUniqueTag();
        } else {
            uniqueTag = activity.toString();
        }
        this.params.put("share_uniquetag", uniqueTag);
        return this;
    }
}
