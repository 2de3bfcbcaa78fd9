/*
 * Turns a server "previous rankings" response into rank-board cards. buildRequestUrl builds the
 * query from the page's bundle and keeps that bundle in rankArgs. applyJson later reads rankArgs
 * for category, tab and board values, so the URL must be built before JSON is applied. applyJson
 * parses the tab list into parallel name and column-id arrays and passes them to requestRankInfo,
 * which creates the shared rankInfo once. It then creates one card per ranking entry that has
 * books, and each card points at that rankInfo.
 */
package com.qq.reader.bookstore.page;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.qq.reader.bookstore.fragment.NativeServerPreviousRankFragment;
import com.qq.reader.common.utils.TitleBarTabInfoGenerator;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.card.impl.ListCardRankBoardBook;
import com.qq.reader.module.bookstore.qnative.page.PageRankInfo;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeCommonServerPage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPage;
import com.xx.reader.appconfig.ServerUrl;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeServerPreviousRankPage extends NativeCommonServerPage
{

    /**
     * Holds the bundle last passed to buildRequestUrl. It is null until then, and requestRankInfo
     * then falls back to an empty category id and tab "-1".
     */
    private Bundle rankArgs;

    public NativeServerPreviousRankPage(Bundle extras)
    {
        super(extras);
    }

    /**
     * 根据tab信息生成排行榜信息
     */
    private void requestRankInfo(String hasTab[], String[] tabColumnId, String subtitle)
    {
        try
        {
            // The tab names and column ids come as parallel arrays, so index i of each describes
            // the same tab. Either array may be null when the response had no tab list.
            Bundle tabBundle = new Bundle();
            tabBundle.putStringArray("title", hasTab);
            tabBundle.putStringArray("tabColumnId", tabColumnId);
            String categoryId = "";
            String tabType = "-1";
            if(rankArgs != null){
                categoryId = rankArgs.getString("rank_origin_cid");
                tabType = rankArgs.getString("rank_origin_tab_id");
            }
            tabBundle.putString("cId", categoryId);
            tabBundle.putString("tabId", tabType);
            // rankInfo is built only while it is still null, so a later response never replaces
            // it. A parse failure leaves it null and is only logged by the catch below.
            if (rankInfo == null)
            {
                String tabString = TitleBarTabInfoGenerator.getInstance().generateTabInfo(37, tabBundle);
                JSONObject tabJson= new JSONObject(tabString);
                rankInfo = new PageRankInfo();
                rankInfo.parseData(tabJson);
                if(!TextUtils.isEmpty(subtitle)){
                    rankInfo.setSubtitle(subtitle);
                }
            }
        }
        catch (Exception e)
        {
            Logger.e("Error", e.getMessage());
        }
    }

    /**
     * 请求往期排行
     */
    @Override
    public String buildRequestUrl(Bundle bundle)
    {
        // Example: cId "12", tab id "3" and an empty column id give historyRankUrl +
        // "?cId=12&tabId=3", because tabColumnId is appended only when non-empty. With a null
        // bundle the query is "?cId=&tabId=-1".
        StringBuilder buffer =
                new StringBuilder(ServerUrl.BookStore.historyRankUrl);

        String categoryId = "";
        String tabId= "-1";
        String tabColumnId = "";
        if(bundle != null){
            // Keeps the bundle for applyJson and requestRankInfo, which read the same keys from
            // it.
            rankArgs = bundle;
            categoryId = bundle.getString("rank_origin_cid");
            tabId = bundle.getString("rank_origin_tab_id");
            tabColumnId = bundle.getString("rank_origin_tab_column_id");
        }
        buffer.append("?cId=").append(categoryId);
        buffer.append("&tabId=").append(tabId);
        if(!TextUtils.isEmpty(tabColumnId)){
            buffer.append("&tabColumnId=").append(tabColumnId);
        }
        return buffer.toString();
    }

    /**
     * Nothing is copied from another page, so the cards here come only from this page's own
     * response.
     */
    @Override
    public void copyDataFrom(NativeServerPage page, boolean isFirstPage)
    {
    }

    /**
     * A non-zero code or a missing data object is logged and the method returns with no cards. Any
     * later exception, such as a missing rankList, is caught at the end and logged, and cards
     * already added stay.
     */
    @Override
    public void applyJson(JSONObject json)
    {
        try{
            int errno = json.optInt("code");
            String msg = json.optString("msg");
            if (errno != 0)
            {
                Logger.e(className, "fillData code != 0 msg: " + msg, true);
                return;
            }

            JSONObject data = json.optJSONObject("data");
            if (data == null)
            {
                Logger.e(className, "fillData data is null msg: " + msg, true);
                return;
            }
            String subtitle = data.optString("subtitle");
            String[] tabColumnId = null;
            String tabNames[] = null;
            JSONArray tabNamesArray = data.optJSONArray("tabNames");
            if(tabNamesArray != null){
                tabNames = new String[tabNamesArray.length()];
                // Both arrays are sized to the JSON array, so an entry that isn't an object leaves
                // a null name and column id at its index. Object entries without the fields get
                // "往期榜单" and "0".
                tabColumnId = new String[tabNamesArray.length()];
                if (tabNamesArray.length() > 0)
                {
                    for (int i = 0; i < tabNamesArray.length(); i++)
                    {
                        JSONObject tabInfo = tabNamesArray.optJSONObject(i);
                        if(tabInfo != null){
                            tabNames[i] = tabInfo.optString("tabName", "往期榜单");
                            tabColumnId[i] = tabInfo.optString("tabColumnId", "0");
                        }

                    }
                }
            }
            //生成榜单的信息
            requestRankInfo(tabNames, tabColumnId, subtitle);
            //填充卡片数据
            JSONArray rankList = data.getJSONArray("rankList");
            int listCount = rankList.length();
            if (listCount > 0)
            {
                JSONArray bookCfg;
                ListCardRankBoardBook card;
                for (int i = 0; i < listCount; i++)
                {
                    // Ranking entries whose bookList is empty produce no card.
                    bookCfg = rankList.getJSONObject(i).getJSONArray("bookList");
                    if (bookCfg.length() > 0)
                    {
                        card = new ListCardRankBoardBook(this, "rankList");
                        card.setCategoryType(3);
                        card.setEventListener(getEventListener());
                        card.setPageInfo(rankInfo);
                        card.setCategoryName(rankArgs.getString("rank_origin_tab_name"));
                        String tabColumnStr = rankArgs.getString("rank_origin_tab_column_id");
                        // The bundle's column id wins; when it is empty, the first tab's column id
                        // from the response is used. For example, bundle "" and tabs [A:"7",
                        // B:"9"] give board name "7".
                        if(TextUtils.isEmpty(tabColumnStr) && tabColumnId != null && tabColumnId.length > 0){
                            tabColumnStr = tabColumnId[0];
                        }
                        card.setBoardName(tabColumnStr);
                        card.fillData(bookCfg);
                        cards.add(card);
                        // Each card goes into both the ordered cards list and cardMap, keyed by
                        // its card id.
                        cardMap.put(card.getCardId(),card);
                    }
                }
            }
            else
            {
                Logger.e(className, "rankList.length() <= 0", true);
            }
        } catch(Exception e){
            Logger.e(className, "Exception e: " + e.getMessage(), true);
        }

    }

    @Nullable
    @Override
    public Class getFragmentClass()
    {
        return NativeServerPreviousRankFragment.class;
    }

    @Override
    protected void parseExtraData(JSONObject data, JSONObject json)
    {
    }
}
