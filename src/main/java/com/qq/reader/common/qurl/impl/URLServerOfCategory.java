/*
 * Sends the qurl's "list" action to the library's tag list page. The title, actionId and actionTag
 * are passed exactly as they appear in the query, still URL-encoded, because parseQuery does not
 * decode values.
 */
package com.qq.reader.common.qurl.impl;

import android.app.Activity;

import com.qq.reader.common.qurl.URLServer;
import com.qq.reader.common.utils.JumpActivityUtil;

import java.util.List;
import java.util.Map;

/**
 * "category/list?actionId=ID&title=NAME&actionTag=,-1,-1,-1,-1,6": the book list of one category,
 * shown in the library's tag list page with the category's filters.
 */
public class URLServerOfCategory extends URLServer {

    private final String listType = "list";

    public URLServerOfCategory(Activity activity, String serverAction, String query) {
        super(activity, serverAction, query);
    }

    @Override
    public void initValidActions(List<String> actions) {
        actions.add(listType);
    }

    @Override
    public boolean parserURL() throws Exception {
        // This is the same case-insensitive match that isValidAction makes against listType. Any
        // other action returns false, and each parameter is null when the query lacks it.
        if (listType.equalsIgnoreCase(getServerAction())) {
            Map<String, String> params = getParameterMap();
            JumpActivityUtil.goSearchTagList(getBindActivity(), params.get("title"), null,
                    params.get("actionId"), params.get("actionTag"), null, null, null,
                    getJumpActivityParameter());
            return true;
        }
        return false;
    }
}
