/*
 * Builds the tag search request for the label page and parses tagInfo from the response before the
 * classify parent handles the rest. The URL comes from the arguments: a monthFlag request, or
 * action=tagV2 with an optional base_tagid, and then an appended categoryid. The page is shown in
 * NativePageFragmentforLabel.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.module.bookstore.qnative.NativeAction;
import com.qq.reader.module.bookstore.qnative.card.model.TagInfoModel;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentforLabel;
import com.xx.reader.appconfig.ServerUrl;

import org.json.JSONObject;

public class NativeServerPageOfLabel extends NativeServerPageOfClassify {

    public NativeServerPageOfLabel(Bundle arguments) {
        super(arguments);
        if (arguments != null) {
            // A missing key falls back to "1", but a non-numeric value makes parseInt throw
            // NumberFormatException, which is not caught here.
            parentCategory2 = Integer.parseInt(arguments.getString(
                    "URL_BUILD_PERE_CATEGORY", "1"));
        }
    }

    private int parentCategory2;
    private long pageStamp = 0;


    @Override
    public String buildRequestUrl(Bundle mArguments) {
        if (mArguments != null) {
            parentCategory2 = Integer.parseInt(mArguments.getString(
                    "URL_BUILD_PERE_CATEGORY", "1"));
            // The arguments are read again on each request, so parentCategory2 and bundleKey
            // follow the current bundle rather than the one given to the constructor.
            bundleKey = mArguments.getString("key");
        }
        if (mArguments != null) {
            if (!TextUtils.isEmpty(mArguments.getString("KEY_ACTIONID"))) {
                String key_action_id = mArguments.getString("KEY_ACTIONID");
                // 将 actionId "0" 替换为 "-1"
                if (key_action_id.equals("0")) {
                    // The change is written into the caller's bundle before NativeAction is built
                    // from it, so the URL sees "-1" and later requests with the same bundle do
                    // too.
                    mArguments.remove("KEY_ACTIONID");
                    mArguments.putString("KEY_ACTIONID", "-1");
                }
            }
        }
        NativeAction nativeAction = new NativeAction(mArguments);
        StringBuilder paramBuild = new StringBuilder("book/stack/search?");
        String url = ServerUrl.apiBaseUrl;
        //初始化参数
        if (mArguments != null) {
            if (!TextUtils.isEmpty(mArguments.getString("monthFlag"))) {
                // This branch appends after the "?", giving "book/stack/search?&monthFlag=1" with
                // no action parameter.
                paramBuild.append("&monthFlag=1");
            } else {
                paramBuild.append("action=tagV2");
                String formDefaultJump = "300";
                String sceneFlag = mArguments.getString("fromScene");
                // base_tagid is added only when fromScene is not "300". For example,
                // KEY_MAIN_ACTIONID "12" with another scene gives
                // "book/stack/search?action=tagV2&base_tagid=12".
                if (!formDefaultJump.equals(sceneFlag)) {
                    String key_main_action_id = mArguments.getString("KEY_MAIN_ACTIONID", null);
                    if (!TextUtils.isEmpty(key_main_action_id)) {
                        paramBuild.append("&base_tagid=");
                        paramBuild.append(key_main_action_id);
                    }
                }
            }
        }
        url = nativeAction.buildUrl(url, paramBuild.toString());

        if (mArguments != null) {
            String categoryid = mArguments.getString("categoryid");
            if (!TextUtils.isEmpty(categoryid)) {
                // categoryid is appended after buildUrl has run, so it always ends up last in the
                // query.
                StringBuilder requestUrl = new StringBuilder(url);
                requestUrl.append("&");
                requestUrl.append("categoryid");
                requestUrl.append("=");
                requestUrl.append(categoryid);
                return requestUrl.toString();
            }
        }
        return url;
    }

    @Override
    public void applyJson(JSONObject jsonObject) {
        if(jsonObject==null){
            return ;
        }
        // tagInfo is parsed before super.applyJson, so the parent's parsing already has it, and a
        // response without data.tagInfo leaves the previous tagInfo in place.
        JSONObject dataObject = jsonObject.optJSONObject("data");
        if (dataObject != null) {
            JSONObject tagObject = dataObject.optJSONObject("tagInfo");
            if (tagObject != null) {
                tagInfo = new TagInfoModel();
                tagInfo.parse(tagObject);
            }

        }
        super.applyJson(jsonObject);
    }

    @Override
    public Class getFragmentClass() {
        return NativePageFragmentforLabel.class;
    }
}
