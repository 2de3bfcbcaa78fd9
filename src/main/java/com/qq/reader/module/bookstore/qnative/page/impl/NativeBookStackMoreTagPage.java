/*
 * Turns one server response into a list of tag sub-pages rather than cards of its own. applyJson
 * walks the data array and builds a NativeBookStackMoreTagSinglePage for each element, each
 * sharing this page's arguments and event listener. Because copyDataFrom is empty, appends and
 * rebinds carry no tagPages over.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.module.bookstore.qnative.NativeAction;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeBookStackMoreTagPage extends NativeCommonServerPage {
    public ArrayList<NativeBookStackMoreTagSinglePage> tagPages = new ArrayList<>();

    public NativeBookStackMoreTagPage(Bundle args) {
        super(args);
    }

    @Override
    public void copyDataFrom(NativeServerPage newpage, boolean replace) {

    }

    @Nullable
    @Override
    public Class getCardClass() {
        return null;
    }


    @Override
    public String buildRequestUrl(Bundle bundle) {
        return new NativeAction(bundle)
                .buildUrl(OldServerUrl.NATIVE_SERVER_URL, "allTags?");
    }

    @Override
    protected void parseExtra(JSONObject json, JSONObject data) {
    }

    @Override
    public void applyJson(JSONObject json) {
        super.applyJson(json);
        JSONArray json1 = json.optJSONArray("data");
        // Cleared first so that a second applyJson replaces the sub-pages instead of adding to
        // them.
        tagPages.clear();
        for (int i = 0; i < json1.length(); i++) {
            JSONObject jsonObject = json1.optJSONObject(i);
            NativeBookStackMoreTagSinglePage page = new NativeBookStackMoreTagSinglePage(arguments);
            // Set before applyJson, because the sub-page passes this listener on to the card it
            // builds there.
            page.setEventListener(getEventListener());
            page.applyJson(jsonObject);
            tagPages.add(page);
        }

    }
}
