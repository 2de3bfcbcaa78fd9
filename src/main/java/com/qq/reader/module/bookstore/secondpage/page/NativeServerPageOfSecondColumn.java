/*
 * A second-level column page that takes its server address from a BaseColumnData parcel in the
 * arguments and turns the server's list into cards. buildRequestUrl stores columnData, and
 * initTabInfo later reads it. If applyJson runs before that, the tab info step fails, the error is
 * logged, and no tab info is built. Each card is made by SecondPageCardCreator from its style and
 * data, then given the page's event listener and indexed by type. createStatInfo first writes a
 * suffixed page id chosen by the action tag, then lets the base class build the stat info.
 */
package com.qq.reader.module.bookstore.secondpage.page;

import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.common.stat.newstat.model.IStatInfo;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.PageRankInfo;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPage;
import com.qq.reader.module.bookstore.secondpage.BaseColumnData;
import com.qq.reader.module.bookstore.secondpage.SecondPageCardCreator;
import com.qq.reader.module.bookstore.secondpage.fragment.NativePageFragmentForSecondColumn;
import com.qq.reader.module.bookstore.secondpage.util.SecondPageUrlUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description 二级栏目
 */
public class NativeServerPageOfSecondColumn extends NativeServerPage {

    /**
     * 扩展name字段 适应频道节点，男生等节点的pagename
     */
    @Override
    protected IStatInfo createStatInfo(Bundle args) {
        // Both values default to empty strings, so a missing key skips the suffix step.
        String actionTag = args.getString("KEY_ACTIONTAG", "");
        String pageName = args.getString("KEY_JUMP_PAGENAME", "");

        if (!TextUtils.isEmpty(actionTag) && !TextUtils.isEmpty(pageName)) {
            try {
                // For example, actionTag "2" with pageName "rank" stores rank_girl under
                // KEY_JUMP_PAGEDID. Tags other than 1 to 3 leave the bundle unchanged. A tag that
                // is not a number throws NumberFormatException, which is caught and printed.
                switch (Integer.parseInt(actionTag)) {
                    case 1://男生
                        args.putString("KEY_JUMP_PAGEDID", pageName + "_boy");
                        break;
                    case 2://女生
                        args.putString("KEY_JUMP_PAGEDID", pageName + "_girl");
                        break;
                    case 3://出版
                        args.putString("KEY_JUMP_PAGEDID", pageName + "_pub");
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The bundle is changed in place before this call, so the base call and any later reader
        // of args see the added page id.
        return super.createStatInfo(args);
    }
    /**
     * Set by parseColumnData. It is read by initTabInfo and passed to every card that
     * SecondPageCardCreator makes.
     */
    private BaseColumnData columnData;


    public NativeServerPageOfSecondColumn(Bundle args) {
        super(args);
    }

    @Override
    public String buildRequestUrl(Bundle in) {
        // Building the url also stores columnData. It throws IllegalArgumentException when the
        // parcel is absent.
        return parseColumnData(in);
    }

    @Override
    public void applyJson(JSONObject json) {
        super.applyJson(json);
        // A missing pagestamp gives version 0.
        this.version = json.optLong("pagestamp");

        // Runs before the cards are built. It parses the tab info only while rankInfo is null, so
        // later applyJson calls keep the first rankInfo.
        initTabInfo();

        try {
            // getJSONArray throws when list is missing. The outer catch logs this, and this method
            // adds no cards.
            JSONArray cardArray = json.getJSONArray("list");
            if (cardArray != null && cardArray.length() > 0) {
                for (int i = 0; i < cardArray.length(); ++i) {
                    // Each entry has its own try, so a bad entry is logged and skipped while the
                    // rest are still built. A null entry fails at obj.optInt and is skipped in the
                    // same way.
                    try {
                        JSONObject obj = cardArray.optJSONObject(i);
                        int style = obj.optInt("style");
                        JSONObject data = obj.optJSONObject("data");

                        // 通过SecondPageCardCreator来创建了相应的card
                        List<BaseCard> cardList = SecondPageCardCreator.createCards(this, style, data, columnData, arguments.getString("KEY_JUMP_PAGENAME"));
                        addCards(cardList);

                    } catch (Exception ex) {
                        Logger.e("NativeServerPageOfSecondColumn", ex.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            Logger.e("NativeServerPageOfSecondColumn", e.getMessage());
        }
    }

    /**
     * Null or empty lists are ignored. cardMap is keyed by card type, so when two cards share a
     * type the later one replaces the earlier in the map, while both stay in cards in arrival
     * order.
     */
    protected void addCards(List<BaseCard> cardList) {
        if (cardList != null && cardList.size() > 0) {
            for (BaseCard card : cardList) {
                card.setEventListener(getEventListener());
                cards.add(card);
                cardMap.put(card.getType(), card);
            }
        }
    }

    /**
     * Parses the column's tab JSON into rankInfo. The action tag equal to the KEY_ACTIONTAG
     * argument is marked selected and every other tag is marked unselected, so when the argument
     * is null no tag is selected.
     */
    protected void initTabInfo(){
        if(rankInfo == null){
            try {
                String tabInfo = columnData.getTabInfo();
                // An empty tab string leaves rankInfo null, so the next applyJson tries again.
                if(!TextUtils.isEmpty(tabInfo)){
                    JSONObject tabInfoObj = new JSONObject(tabInfo);
                    rankInfo = new PageRankInfo();
                    rankInfo.parseData(tabInfoObj);
                    String mActionTag = arguments.getString("KEY_ACTIONTAG");
                    List<PageRankInfo.ActionTag> arr = rankInfo.getActionTags();
                    for(int i=0; i <arr.size();i++){
                        PageRankInfo.ActionTag act = arr.get(i);
                        if (act != null) {
                            act.selected = act.tag.equals(mActionTag);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.e("NativeServerPageOfSecondColumn", e.getMessage());
            }
        }
    }

    /**
     * Appends the bundle's parameters to the column's server url through SecondPageUrlUtil.
     */
    protected String parseColumnData(Bundle in){
        columnData = in.getParcelable("columnData");
        if (columnData == null) {
            throw new IllegalArgumentException("columnData must not be null");
        }
        return SecondPageUrlUtil.buildUrlWithParams(columnData.getServerUrl(), in);
    }

    @Override
    public Class getFragmentClass() {
        return NativePageFragmentForSecondColumn.class;
    }

    /**
     * These fixed answers make the page report itself as expired on every check and never as
     * coming from the server.
     */
    @Override
    public boolean isExpired() {
        return true;
    }

    @Override
    public boolean isFromServer() {
        return false;
    }

}
