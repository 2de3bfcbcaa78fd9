/*
 * Requests the free category search feed and builds its cards, unless freeStatus is not 1, in
 * which case version becomes -1 and no card is added. For a "ptype2" page it first adds a title
 * card whose level-3 tags come from info.catel2. It then adds either an empty-result card, or the
 * bookList cards followed by a split card and the supplementBookList cards. Other pages add only
 * bookList cards. The getters expose the actionId, info, tag list and title card kept by the last
 * ptype2 parse. Any exception is printed and swallowed, so cards added before the failure stay on
 * the page.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.config.CommonConstant;
import com.qq.reader.module.bookstore.qnative.NativeAction;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.MainFreeTabSearchTitleCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativeServerComposeChildPage;
import com.qq.reader.module.bookstore.search.SearchTabInfo;
import com.qq.reader.module.feed.card.FreeTabInfoStreamRecommendSplitCard;
import com.qq.reader.module.feed.card.FreeTabInfoStreamSingleBookCard;
import com.qq.reader.module.sns.question.card.ConfigurableEmptyCard;
import com.qq.reader.view.EmptyView;
import com.xx.reader.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeServerPageOfFreeBoyGirlStream extends BaseNativeServerComposeChildPage {

    /**
     * Starts empty, so the getter never returns null, and each ptype2 parse replaces it with a new
     * list. actionId, info and titleCard stay null until such a parse.
     */
    private List<SearchTabInfo.SearchActionTagLv3> searchTagList = new ArrayList<>();
    private String actionId;
    private MainFreeTabSearchTitleCard titleCard;
    private JSONObject info;

    public NativeServerPageOfFreeBoyGirlStream(Bundle bundle) {
        super(bundle);
    }

    @Nullable
    @Override
    public String buildRequestUrl(@Nullable Bundle mArguments) {
        return new NativeAction(mArguments).buildUrl(OldServerUrl.BASE_URL, "book/freeSearch?action=categoryV3");
    }

    @Override
    public void applyJson(JSONObject json) {
        try {
            // optInt defaults to 0 here, so a response without freeStatus is treated as having no
            // data.
            int status = json.optInt("freeStatus");
            boolean hasData = false;
            if (status == 1) {
                hasData = true;
            }
            if (!hasData) {
                version = -1;
                return;
            }
            JSONArray bookList = json.optJSONArray("bookList");
            JSONArray supplementList = json.optJSONArray("supplementBookList");

            if(isPtype2Page()){
                JSONObject info = json.optJSONObject("info");
                JSONArray tagList = info.optJSONArray("catel2");
                this.info = info;
                titleCard = new MainFreeTabSearchTitleCard(this, "");
                titleCard.fillData(json );
                searchTagList = new ArrayList<>();
                if(tagList != null){
                    int tagLength = tagList.length();
                    // actionId is read only when catel2 exists, so otherwise it keeps the value
                    // from an earlier parse.
                    actionId = info.optString("actionId");
                    for (int j = 0; j < tagLength; j++) {
                        SearchTabInfo.SearchActionTagLv3 tag = new SearchTabInfo.SearchActionTagLv3();
                        JSONObject tagJson = tagList.optJSONObject(j);
                        tag.keyword = tagJson.optString("keyword");
                        tag.id = tagJson.optInt("id");
                        // position is the tag's index as a string, for example "0" for the first
                        // tag.
                        tag.position = String.valueOf(j);
                        // A tag counts as selected when its numeric id, turned into a string,
                        // equals actionId, e.g. id 12 with actionId "12" gives 1.
                        tag.selected = String.valueOf(tag.id).equals(actionId) ? 1 : 0;
                        searchTagList.add(tag);
                    }
                }
                titleCard.setActionTags(searchTagList);
                titleCard.setEventListener(getEventListener());
                cards.add(titleCard);
                // Both checks treat a missing array the same as an empty one.
                boolean noList = bookList == null || bookList.length()==0;
                boolean noSupList = supplementList == null || supplementList.length()==0;
                if(noList && noSupList){
                    ConfigurableEmptyCard card = new ConfigurableEmptyCard(NativeServerPageOfFreeBoyGirlStream.this,
                            new ConfigurableEmptyCard.OnAttachListener() {
                                @Override
                                public void onAttach(EmptyView emptyView) {
                                    emptyView.setMinimumHeight(CommonConstant.EMPTY_VIEW_MIN_HEIGHT);
                                    emptyView.setBackgroundResource(R.drawable.common_card_bottom_corner_bg_selector);
                                    emptyView.setViewType(0);
                                    emptyView.setContentText("没有找到符合条件的书籍\n减少筛选条件试试");
                                }
                            }, NativeServerPageOfFreeBoyGirlStream.this.getEventListener());
                    cards.add(card);
                    version = -10086;
                } else {
                    // 列表数据，字段为 bookList
                    String recoTitle = noList ? "暂无符合条件的书籍，猜你也喜欢" : "";
                    if (bookList != null && bookList.length() > 0) {
                        int length = bookList.length();
                        if(length == 0) {
                            recoTitle = "暂无符合条件的书籍，猜你也喜欢";
                        } else if (length <= 3){
                            recoTitle = "暂无更多书籍，猜你也喜欢";
                        }
                        for (int i = 0; i < length; i++) {
                            JSONObject cardObj = bookList.optJSONObject(i);
                            BaseCard card = new FreeTabInfoStreamSingleBookCard(NativeServerPageOfFreeBoyGirlStream.this, "");
                            card.fillData(cardObj);
                            card.setEventListener(getEventListener());
                            cards.add(card);
                        }
                        // pagestamp becomes the version only when there are no supplementary
                        // books, because that branch below overwrites it with -1.
                        version = json.optLong("pagestamp");
                    }
                    // 补充数据，字段为 supplementBookList
                    if (supplementList != null && supplementList.length() > 0) {
                        // The split card is added before the supplementary book cards, so it shows
                        // as their header.
                        FreeTabInfoStreamRecommendSplitCard recommendSplitCard = new FreeTabInfoStreamRecommendSplitCard(NativeServerPageOfFreeBoyGirlStream.this, "");
                        recommendSplitCard.setTitle(recoTitle);
                        cards.add(recommendSplitCard);
                        int length = supplementList.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject cardObj = supplementList.optJSONObject(i);
                            BaseCard card = new FreeTabInfoStreamSingleBookCard(NativeServerPageOfFreeBoyGirlStream.this, "");
                            card.fillData(cardObj);
                            card.setEventListener(getEventListener());
                            cards.add(card);
                        }
                        version = -1;
                    }
                }
            } else {
                // On a non-ptype2 page, an empty book list returns with version left unchanged.
                if (bookList == null || bookList.length() == 0) {
                    return;
                }
                int length = bookList.length();
                for (int i = 0; i < length; i++) {
                    JSONObject cardObj = bookList.optJSONObject(i);
                    BaseCard card = new FreeTabInfoStreamSingleBookCard(NativeServerPageOfFreeBoyGirlStream.this, "");
                    card.fillData(cardObj);
                    card.setEventListener(getEventListener());
                    cards.add(card);
                }
                version = json.optLong("pagestamp");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getActionId() {
        return actionId;
    }

    public JSONObject getInfo() {
        return info;
    }

    public List<SearchTabInfo.SearchActionTagLv3> getSearchTagList() {
        return searchTagList;
    }

    public MainFreeTabSearchTitleCard getTitleCard() {
        return titleCard;
    }

    @Override
    protected void onDataMerged(@Nullable JSONObject originJson, @Nullable JSONObject modifyJson) {
    }

    @Nullable
    @Override
    public Class getFragmentClass() {
        return null;
    }

    private boolean isPtype2Page(){
        // The page_action argument is read on every call, so changing the arguments switches the
        // layout on the next parse.
        String page_action = arguments.getString("page_action");
        if("ptype2".equals(page_action)){
            return true;
        }
        return false;
    }
}
