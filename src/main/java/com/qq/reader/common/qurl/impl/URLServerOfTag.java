/*
 * Handles a tag-list link by reading the query parameters and opening the tag search list with
 * them. The optional page path, scene, category id and decoded key are copied into a Bundle, and
 * the comma-separated actionTag is turned into preselected third-level filter models.
 * initValidActions adds nothing and isAnyActionAccepted returns true. parserURL returns true
 * unless an exception is thrown.
 */
package com.qq.reader.common.qurl.impl;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.common.qurl.URLServer;
import com.qq.reader.common.stat.newstat.StatUtil;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.module.bookstore.search.SearchTabInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class URLServerOfTag extends URLServer {


    public URLServerOfTag(Activity activity, String from, String from2) {
        super(activity, from, from2);
    }

    @Override
    public void initValidActions(List<String> list) {

    }


    /**
     * Returns null for a null or empty string. When the string does not split into exactly six
     * fields, the list comes back empty. Otherwise there is one model per non-empty field whose
     * value is not -1. Example: "-1,3,,-1,7,-1" gives two models, sub id 1 with item 3 and sub id
     * 4 with item 7. String.split drops trailing empty fields, so "1,2,3,4,5," has five fields and
     * yields an empty list.
     */
    private ArrayList<SearchTabInfo.SearchActionTagLv3InitialDataModel>
    parseSearchTags(String actiontag) {
        ArrayList<SearchTabInfo.SearchActionTagLv3InitialDataModel> actionTagLv3InitialDataModels = new ArrayList<>();
        if (TextUtils.isEmpty(actiontag)) {
            return null;
        }
        String[] strings = actiontag.split(",");
        // ids[i] equals i, so a field's position becomes its selectedSubId.
        int[] ids = {0, 1, 2, 3, 4, 5};

        //格式固定为6个
        if (strings.length == 6) {
            for (int i = 0, stringsLength = strings.length; i < stringsLength; i++) {
                String string = strings[i];
                if (!TextUtils.isEmpty(string)) {
                    // A non-numeric field, or one with spaces such as " 3", makes parseInt throw
                    // NumberFormatException, which propagates out of parserURL.
                    int tagCode = Integer.parseInt(string);
                    if (tagCode != -1) {
                        SearchTabInfo.SearchActionTagLv3InitialDataModel actionTagLv3InitialDataModel =
                                new SearchTabInfo.SearchActionTagLv3InitialDataModel();
                        actionTagLv3InitialDataModel.selectedSubId = ids[i];
                        // Each model selects exactly one item, the code from its field.
                        actionTagLv3InitialDataModel.selectedItemIds = new int[]{tagCode};
                        actionTagLv3InitialDataModel.itemShouldInvisible = false;
                        actionTagLv3InitialDataModels.add(actionTagLv3InitialDataModel);
                    }
                }

            }

        }
        return actionTagLv3InitialDataModels;
    }


    @Override
    public boolean parserURL() throws Exception {
        Map<String, String> params = getParameterMap();
        String actionId = params.get("actionId");
        // The tag name comes URL-encoded, so names with "&", "#" or "%" survive the query.
        String mainTab = Uri.decode(params.get("key"));
        String origActiontag = params.get("actionTag");
        String action = params.get("action");
        String fromTab = params.get("searchFrom");
        String categoryId = params.get("categoryid");
        String jumpePath = params.get("KEY_JUMP_PAGEPATH");
        String fromScene = params.get("fromScene");

        Bundle bundle = new Bundle();
        // Only non-empty values are put into the bundle. The page path is stored after passing
        // through StatUtil.formatPagePath, not as received.
        if (!TextUtils.isEmpty(jumpePath)) {
            bundle.putString("KEY_JUMP_PAGEPATH", StatUtil.formatPagePath(jumpePath));
        }

        if (!TextUtils.isEmpty(fromScene)) {
            bundle.putString("fromScene", fromScene);
        }


        if (!TextUtils.isEmpty(categoryId)) {
            bundle.putString("categoryid", categoryId);
        }
        if (!TextUtils.isEmpty(mainTab)) {
            bundle.putString("key", mainTab);
        }

        // lv3s is null when actionTag is absent or empty, and it is passed on as is.
        ArrayList<SearchTabInfo.SearchActionTagLv3InitialDataModel> lv3s =
                parseSearchTags(origActiontag);
        String allCategoryTitle = params.get("allCategoryTitle");
        // A non-empty allCategoryTitle overrides the decoded key as the screen title. The bundle's
        // "key" entry still holds the decoded key.
        String title = mainTab;
        if (!TextUtils.isEmpty(allCategoryTitle)) {
            title = allCategoryTitle;
        }

        // The raw actionTag string is forwarded alongside the models parsed from it.
        JumpActivityUtil.goSearchTagList(getBindActivity(),
                title,
                action,
                actionId,
                origActiontag,
                fromTab,
                lv3s,
                bundle,
                getJumpActivityParameter());
        return true;
    }


    @Override
    public boolean isAnyActionAccepted() {
        return true;
    }
}
