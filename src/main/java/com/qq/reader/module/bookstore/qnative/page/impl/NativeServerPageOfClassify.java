/*
 * Drives a category book-stack page whose content comes from the server. buildRequestUrl reads the
 * launch bundle: it sets a default action, reads the filter flag and parses the action tag into an
 * origin and two flags, then builds a "book/stack/search?" URL. When data arrives, onDataLoaded
 * keeps the "data" object, builds an optional editor recommendation and reads a countdown. It then
 * hands the data to the base page and adds supplement books to a list card. The origin and filter
 * flag set during URL building are later sent by reportWithDuration, and copyFrom carries them
 * over to another page.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.bookstore.manager.BookStackTabHandler;
import com.qq.reader.common.define.DebugUIConfig;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.stat.newstat.model.IStatInfo;
import com.qq.reader.common.utils.UniteCover;
import com.qq.reader.module.bookstore.qnative.NativeAction;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.ListCardCommon;
import com.qq.reader.module.bookstore.qnative.card.impl.ListCardDataReplenisher;
import com.qq.reader.module.bookstore.qnative.card.impl.ListCardWithSupplyBook;
import com.qq.reader.module.bookstore.qnative.card.model.EditorRecommendModel;
import com.qq.reader.module.bookstore.qnative.card.model.TagInfoModel;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentforClassify;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentforClassify_1;
import com.qq.reader.module.bookstore.qnative.listener.OnCardStat;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.ReaderApplication;
import com.xx.reader.appconfig.ServerUrl;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeServerPageOfClassify extends NativeServerPage implements OnCardStat {
    private boolean isSecondTagMatch;
    private EditorRecommendModel editorRecommend;
    private String originTag;
    private boolean haveFilter;
    private boolean is101Tag;
    private JSONObject dataJson;
    private long limitFreeRemain;
    private String actionKey;
    protected TagInfoModel tagInfo;

    private int parentCategory = 0;
    protected String bundleKey = "";

    public NativeServerPageOfClassify(Bundle bundle) {
        super(bundle);
        if (bundle != null) {
            // A missing key falls back to "1", but a value that is not an integer makes parseInt
            // throw NumberFormatException.
            String parentCate = bundle.getString("URL_BUILD_PERE_CATEGORY", "1");
            parentCategory = Integer.parseInt(parentCate);

            // Bundle.getString returns null when "key" is absent, so bundleKey can become null
            // here despite its "" initializer.
            bundleKey = bundle.getString("key");
        }
    }

    /**
     * Returns a model only when "categoryInfo" exists and its "isShow" is true; otherwise null.
     * Cover URLs are built from the "bids" array, and tags stays unset when that array is missing
     * or empty.
     */
    private EditorRecommendModel buildEditorRecommend(JSONObject data) {
        if (data != null) {
            JSONObject categoryInfo = data.optJSONObject("categoryInfo");
            if (categoryInfo != null && categoryInfo.optBoolean("isShow")) {
                EditorRecommendModel model = new EditorRecommendModel();
                model.setDataTag("cate_id");
                model.author = categoryInfo.optString("title");
                model.summary = categoryInfo.optString("lastDesc");
                JSONArray bidarr = categoryInfo.optJSONArray("bids");
                if (bidarr != null && bidarr.length() > 0) {
                    String[] covers = new String[bidarr.length()];
                    for (int i = 0, size = bidarr.length(); i < size; i++) {
                        // optLong yields 0 for an entry that is not a number, so a cover URL is
                        // still built for bid 0.
                        covers[i] = getBookCover(bidarr.optLong(i));
                    }
                    model.tags = covers;
                }
                model.qurl = categoryInfo.optString("qurl");
                model.categoryId = categoryInfo.optString("categoryId");
                model.setOrigin(categoryInfo.optString("origin"));
                model.setStatId(model.categoryId);
                return model;
            }

        }

        return null;
    }

    private String getBookCover(long bid) {
        return UniteCover.getCoverUrl(bid);

    }

    @Override
    public JSONObject getJsonData() {
        return dataJson;
    }

    @Override
    public String getStatPageName() {
        return super.getStatPageName();
    }

    @Override
    protected IStatInfo createStatInfo(Bundle from) {
        String tag = from.getString("KEY_ACTIONTAG", "");
        String order = from.getString("KEY_ACTIONID", "");
        // Writes into the caller's bundle before the base class builds stat info; for action id
        // "5" and tag "a,b,1,101" the value is "5&a,b,1,101".
        from.putString("KEY_JUMP_PAGEDID", order + "&" + tag);
        return super.createStatInfo(from);
    }

    @Override
    public void reportWithDuration(Map<String, String> statParams, long bid) {
        // statParams is ignored; origin is null if no action tag was parsed, and origin2 is "1"
        // only when the filter flag was set.
        Map<String, String> param = new HashMap();
        param.put("origin", originTag);
        param.put("origin2", haveFilter ? "1" : "0");
        param.put("bid", bid + "");
        RDM.stat("event_Z651", param, ReaderApplication.getApplicationImp());
    }

    @Override
    public String buildRequestUrl(Bundle args) {
        // Only fills parentCategory when it is still 0, for example when the constructor got a
        // null bundle.
        if (args != null && parentCategory == 0) {
            String parentCate = args.getString("URL_BUILD_PERE_CATEGORY", "1");
            parentCategory = Integer.parseInt(parentCate);
        }

        actionKey = args.getString("KEY_ACTION");
        // Defaults the action to "categoryV2" only when none was given and the parent category is
        // neither a comic nor an audio type.
        if (TextUtils.isEmpty(actionKey)
                && !BookStackTabHandler.getInstance().isComicType(String.valueOf(parentCategory))
                && !BookStackTabHandler.getInstance().isAudioType(String.valueOf(parentCategory))) {
            args.putString("KEY_ACTION", "categoryV2");
        }

        bundleKey = args.getString("key");
        haveFilter = args.getBoolean("PARA_TYPE_IS_HAVE_FILTER", false);
        // Created after the default action is written, so args already holds it at this point.
        NativeAction action = new NativeAction(args);
        String url = ServerUrl.apiBaseUrl;
        String tag = args.getString("KEY_ACTIONTAG", "");
        if (!TextUtils.isEmpty(tag)) {
            try {
                // the last comma-separated part of the action tag is the origin
                String[] tags = tag.split(",");
                // For "x,y,1,101" originTag becomes "101", and tags[2] is "1", so isSecondTagMatch
                // is set. A tag with fewer than three parts throws at tags[2], which the catch
                // absorbs, and originTag is already assigned by then. Neither flag is reset to
                // false here.
                originTag = tags[tags.length - 1];
                if ("101".equals(originTag)) {
                    is101Tag = true;
                }
                if ("1".equals(tags[2])) {
                    isSecondTagMatch = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return action.buildUrl(url, "book/stack/search?");
    }


    @Override
    public void copyFrom(NativeBasePage other) {
        super.copyFrom(other);
        // Assumes other is the same page type, or the cast throws ClassCastException. Only the tag
        // flags, origin and filter flag are copied; the loaded data and editor model are not.
        NativeServerPageOfClassify temp = (NativeServerPageOfClassify) other;
        is101Tag = temp.is101Tag;
        isSecondTagMatch = temp.isSecondTagMatch;
        originTag = temp.originTag;
        haveFilter = temp.haveFilter;
    }

    @Override
    public void onDataLoaded(JSONObject result) {
        if (result == null) return;
        JSONObject data = result.optJSONObject("data");
        if (data == null) return;
        // Fields are set before super.onDataLoaded and fillSupplyBookCard, so cards created by
        // createBookListCard during or after that call get this load's countdown. Only the inner
        // "data" object is passed on.
        dataJson = data;
        editorRecommend = buildEditorRecommend(data);
        limitFreeRemain = data.optLong("limitFreeRemain");
        super.onDataLoaded(data);
        fillSupplyBookCard(data);
    }

    @Override
    protected ListCardCommon createBookListCard() {
        // Every list card on this page is a ListCardWithSupplyBook, configured with the current
        // countdown and tagInfo.
        ListCardCommon csCard = new ListCardWithSupplyBook(this, "bookList");
        ((ListCardWithSupplyBook) csCard).setCountdownTime(limitFreeRemain);
        ((ListCardWithSupplyBook) csCard).setTagInfo(tagInfo);
        return csCard;
    }

    @Override
    public void report(Map<String, String> statParams) {
        if(statParams != null) {
            // Null params are dropped; otherwise the event is sent with type "1" and code 115.
            StatisticsManager.getInstance().reportEvent("1", statParams, 115, false);
        }
    }

    public JSONObject getInfoJson() {

        JSONObject json = null;
        try {
            // Reparses the inherited jsonString on every call; a parse failure leaves json null,
            // so the method returns null.
            json = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (json == null) {
            return null;
        }
        return json.optJSONObject("info");
    }

    public EditorRecommendModel getEditorRecommend() {
        return editorRecommend;
    }

    public String getBundleKey() {
        return bundleKey;
    }

    public int getParentCategory() {
        return parentCategory;
    }

    public boolean isSecondTagMatch() {
        return isSecondTagMatch;
    }

    @Override
    public Class getFragmentClass() {
        // Style 0 selects the first fragment class, and any other value selects the alternate one.
        if (DebugUIConfig.classifyUiStyle == 0) {
            return NativePageFragmentforClassify.class;
        } else {
            return NativePageFragmentforClassify_1.class;
        }

    }
    protected void fillSupplyBookCard(JSONObject json){
        if (json == null)
            return;
        // supplement books are only added when the data has no topic info
        JSONObject checkTopic = json.optJSONObject("topicinfo");
        // A null json, a "topicinfo" object, or an empty or missing "supplementBookList" leaves
        // the cards untouched.
        if (checkTopic == null) {
            JSONArray array = json.optJSONArray("supplementBookList");


            BaseCard baseCard = cardMap.get("ListCardWithSupplyBook");
            if (array != null && array.length() > 0) {
                // No existing card means the main list was empty, so a new card is filled with
                // only supplement books. onNoData then marks it as having no primary data before
                // it is added to both cards and cardMap.
                boolean justHasSupplyBook = (baseCard == null);
                if (justHasSupplyBook) {
                    baseCard = createBookListCard();
                    baseCard.setEventListener(getEventListener());
                    baseCard.fillData(array);
                    if (baseCard instanceof ListCardDataReplenisher) {
                        ((ListCardDataReplenisher) baseCard).onNoData();
                    }
                    cards.add(baseCard);
                    cardMap.put(baseCard.getCardId(), baseCard);
                } else {
                    // When the card already exists, supplement books are appended to its current
                    // list instead of creating a second card.
                    if (baseCard instanceof ListCardDataReplenisher) {
                        ((ListCardDataReplenisher) baseCard).appendData(array);
                    }
                }
            }
        }
    }


}
