/*
 * Shows one user's follow list, either who the user follows or who follows the user, as cards
 * loaded from the server. The constructor sets up the tab bar before any data arrives.
 * buildRequestUrl reads the user id and tab tag from the bundle and keeps the tag in actionTag,
 * which applyJson later passes to every card, so the URL must be built before a response is
 * applied. Each response sets isOwn, re-titles the tabs and rebuilds the card list.
 */
package com.qq.reader.module.usercenter.pages;

import android.os.Bundle;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.utils.TitleBarTabInfoGenerator;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.NativeAction;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.PageRankInfo;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPage;
import com.qq.reader.module.usercenter.cards.FollowItemCard;
import com.qq.reader.module.usercenter.fragment.NativePageFragmentForFollowList;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 关注用户列表页面
 */

public class NativeServerPageOfFollowList extends NativeServerPage
{
    private String actionTag;

    /**
     * 判断是否时自己的关注列表,1-是,0-否
     */
    private int isOwn;

    public NativeServerPageOfFollowList(Bundle bundle)
    {
        super(bundle);
        // -1 means ownership is not known yet, so applyActionTags keeps the cached tab titles
        // until a response sets 0 or 1.
        isOwn = -1;
        // the screen makes its tabs from the rank info before the page loads
        applyActionTags();
    }

    /**
     * 调整tag标题，要根据本地缓存中tag list，之后再加上我关注的和关注我的
     */
    private void applyActionTags()
    {
        try
        {
            // The tab info is parsed from the cached entry 33 only once. Later calls reuse it and
            // only change titles and selection.
            if (rankInfo == null)
            {
                JSONObject object = new JSONObject(
                        TitleBarTabInfoGenerator.getInstance().getTabInfo(33));
                rankInfo = new PageRankInfo();
                rankInfo.parseData(object);
            }
        }
        catch (Exception e)
        {
            Logger.e("Error", e.getMessage());
        }
        if (arguments != null)
        {
            // With no tag in the arguments, "1" is used, so the tab whose tag is "1" starts
            // selected.
            String actionTag = arguments
                    .getString("KEY_ACTIONTAG",
                            "1");
            List<PageRankInfo.ActionTag> actionTags = rankInfo.getActionTags();
            // Only the first tab gets the "follows" wording. Every later tab gets the "followers"
            // wording, with the own-list or the other-user form chosen by isOwn.
            for (int i = 0; i < actionTags.size(); i++)
            {
                PageRankInfo.ActionTag tag = actionTags.get(i);
                if (isOwn == 1)
                {
                    if (i == 0)
                    {
                        tag.title = "我关注的";
                    }
                    else
                    {
                        tag.title = "关注我的";
                    }
                }
                else if (isOwn == 0)
                {
                    if (i == 0)
                    {
                        tag.title = "TA关注的";
                    }
                    else
                    {
                        tag.title = "关注TA的";
                    }
                }
                // Selection is cleared and set again on every call, so only tabs whose tag equals
                // actionTag end up selected.
                tag.selected = false;
                if (tag != null && tag.tag.equals(actionTag))
                {
                    tag.selected = true;
                }
            }
        }
    }

    @Override
    public String buildRequestUrl(Bundle bundle)
    {
        NativeAction nativeAction = new NativeAction(bundle);
        // Example: userID 123 and KEY_ACTIONTAG "2" give the query "type=2&userId=123". A missing
        // userID becomes 0.
        long myId = bundle.getLong("userID", 0);
        actionTag = bundle
                .getString("KEY_ACTIONTAG");
        return nativeAction.buildUrl(OldServerUrl.FollowUrl.LIST,
                "type=" + actionTag + "&userId=" + myId);
    }

    @Override
    public void applyJson(JSONObject object)
    {
        // Cards are cleared before the null check, so a null response leaves an empty page.
        cards.clear();
        if (object == null)
        {
            return;
        }
        version = object.optInt("pagestamp");
        // If "isOwn" is absent, it falls back to -1 and the tab titles stay as cached.
        isOwn = object.optInt("isOwn", -1);
        applyActionTags();
        JSONArray json = object.optJSONArray("list");
        if (json != null && json.length() > 0)
        {
            for (int i = 0; i < json.length(); i++)
            {
                // Every card gets the tag from the last built URL and the ownership flag from this
                // response.
                BaseCard itemCard = new FollowItemCard(this, actionTag,
                        isOwn);
                itemCard.fillData(json.optJSONObject(i));
                itemCard.setEventListener(getEventListener());
                this.cards.add(itemCard);
            }
        }
    }

    @Override
    public Class getFragmentClass()
    {
        return NativePageFragmentForFollowList.class;
    }

    @Override
    public boolean isLoadMoreEnabled()
    {
        // Load more is on and preload is off for this list.
        return true;
    }

    @Override
    public boolean isPreloadEnabled()
    {
        return false;

    }
}
