/*
 * Loads and shows one tab of the book list square. buildRequestUrl turns the bundle's action tag,
 * filter model and preference into the request query. applyJson turns the bookSheetSquare response
 * into cards and stores the server's filter options in the arguments for the next request.
 * actionTag is set only in buildRequestUrl and is read by updateFromJson, applyJson and each card,
 * so the URL must be built before a response is handled. When a child activity returns a book list
 * id, that id goes to the event listener and is removed from the cached JSON.
 */
package com.qq.reader.module.booklist.square.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.qq.reader.appconfig.Config;
import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.stat.newstat.IStat;
import com.qq.reader.common.stat.newstat.StatData;
import com.qq.reader.common.stat.newstat.StatManager;
import com.qq.reader.common.stat.newstat.model.IStatInfo;
import com.qq.reader.common.stat.newstat.model.PageStatInfo;
import com.qq.reader.common.utils.TitleBarTabInfoGenerator;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.booklist.square.card.BookListSquareCommonCard;
import com.qq.reader.module.booklist.square.card.BookListSquareHeadCard;
import com.qq.reader.module.booklist.square.model.BookListSortSelectModel;
import com.qq.reader.module.booklist.square.view.NativePageFragmentForBookListSquare;
import com.qq.reader.module.bookstore.qnative.NativeAction;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.page.PageRankInfo;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeStatServerPage;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTaskHandler;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeServerPageOfBookListSquare extends NativeStatServerPage implements IStat {

    /**
     * The code branches on "classics", "most_hot" and "most_new".
     */
    private String actionTag;
    private BookListSortSelectModel searchParams;
    /**
     * The raw server array is kept so refreshSearchParams can re-parse it and onPageBound can hand
     * it on.
     */
    private JSONArray searchParamsArray;

    public NativeServerPageOfBookListSquare(Bundle bundle) {
        super(bundle);
        initPageRankInfo();
    }

    /**
     * rankInfo is built from tab info 16 only while it is null, so later calls only redo the
     * selection below.
     */
    private void initPageRankInfo() {
        try {
            if (rankInfo == null) {
                JSONObject jsonObject = new JSONObject(TitleBarTabInfoGenerator.getInstance()
                        .getTabInfo(16));
                rankInfo = new PageRankInfo();
                rankInfo.parseData(jsonObject);
            }
        } catch (Exception e) {
            Logger.e("Error", e.getMessage());
        }

        String bundleInfo = arguments != null ? arguments.getString("KEY_ACTIONTAG") : null;
        //按 KEY_ACTIONTAG 标记当前选中的标签
        if (arguments != null) {
            // Each non-null tag is marked selected only when its tag equals KEY_ACTIONTAG. A
            // missing key therefore deselects every tag.
            List<PageRankInfo.ActionTag> actionTagList = rankInfo.getActionTags();
            for (int i = 0; i < actionTagList.size(); i++) {
                PageRankInfo.ActionTag actionTag = actionTagList.get(i);
                if (actionTag != null) {
                    actionTag.selected = actionTag.tag.equals(bundleInfo);
                }
            }

        }
    }

    @Override
    public JSONObject getJsonData() {
        return jsonData;
    }

    /**
     * Re-parses the last server array into the current model, so the selections go back to the
     * response's isSelect flags. Nothing happens when the array is empty or no model exists.
     */
    public BookListSortSelectModel refreshSearchParams() {
        if (searchParamsArray != null && searchParamsArray.length() != 0 && searchParams != null) {
            searchParams.parseData(searchParamsArray);
        }
        return searchParams;
    }

    @Override
    public boolean updateFromJson(JSONObject message) {
        // Every tab other than classics returns true at once.
        if (!"classics".equals(actionTag)) {
            return true;
        }
        try {
            JSONObject jSquare = message.optJSONObject("bookSheetSquare");
            JSONArray jBSList = jSquare.getJSONArray("bookSheetList");
            if (jBSList == null || jBSList.length() == 0 || jBSList.optJSONObject(0) == null) {
                //列表为空时视为过期，以便重新请求
                return true;
            }

            // Server seconds become milliseconds: 300 becomes 300000, and a missing value becomes
            // 0.
            long expireTime = jSquare.optLong("expireTime", 0) * 1000;
            setExpireTime(expireTime);
            return isExpired();
        } catch (Exception e) {

        }
        // Parse failures, such as a missing bookSheetSquare, also end here and are treated like an
        // empty list.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data,
                                 Handler handler) {
        super.onActivityResult(requestCode, resultCode, data, handler);
        if (resultCode == Activity.RESULT_OK && data != null) {
            // A missing extra gives 0, so the string "0" is passed on.
            long bookListId = data.getLongExtra("key_booklist_id", 0);

            String bookListIdStr = String.valueOf(bookListId);
            Bundle bundle = new Bundle();
            bundle.putString("key_booklist_id", bookListIdStr);
            // The listener is told first, then the cache-removal task is queued.
            getEventListener().doFunction(bundle);
            removeBookListFromCache(bookListIdStr);
        }
    }

    /**
     * Takes the book list out of the page's JSON and writes the page cache again, in the
     * background, so that the removed list does not come back from the cache.
     */
    public void removeBookListFromCache(String bookListId) {
        ReaderTaskHandler.getInstance().addTask(new BookListCacheRemoveTask(this, bookListId));
    }


    @Override
    public void reportFinallyError(boolean isFromNet, Exception e, long timeCost) {
        super.reportFinallyError(isFromNet, e, timeCost);
        // Both report hooks send the same event name, flagged false here and true on success, with
        // the time cost.
        RDM.stat("event_book_list_square", false, timeCost, 0, null, true, false, ReaderApplication.getApplicationImp());
    }

    @Override
    public void reportSuccess(boolean isFromNet, long timeCost) {
        super.reportSuccess(isFromNet, timeCost);
        RDM.stat("event_book_list_square", true, timeCost, 0, null, ReaderApplication.getApplicationImp());
    }

    @Override
    public void reportStat() {
        StatData statData = new StatData();
        statData.setDisplayTime(System.currentTimeMillis());
        StatManager.reportShowWithStat(statData, this);
    }

    @Override
    protected IStatInfo createStatInfo(Bundle bundle) {
        PageStatInfo statInfo = new PageStatInfo(bundle);
        // The pdid defaults to empty. Action tags other than the three handled keep it empty.
        statInfo.setPdid("");
        statInfo.setPageName("pn_booklist");
        String actionTag = bundle.getString("KEY_ACTIONTAG");

        if (!TextUtils.isEmpty(actionTag)) {
            try {
                StringBuilder queryBuilder = new StringBuilder();
                if ("classics".equals(actionTag)) {
                    statInfo.setPdid("booklist_recommend");
                } else {
                    // For example, selected girl id 5 builds "&girl=5", which becomes "girl=5"
                    // once the leading "&" is stripped.
                    BookListSortSelectModel searchParams = (BookListSortSelectModel) bundle.getSerializable("searchParams");
                    queryBuilder.append(buildSearchParamsQuery(searchParams));
                    String searchQuery = "";
                    if (!TextUtils.isEmpty(queryBuilder) && queryBuilder.toString().trim().length() > 0) {
                        searchQuery = queryBuilder.toString().trim();
                        if (searchQuery.startsWith("&")) {
                            searchQuery = searchQuery.substring(1);
                        }
                    }
                    // Continuing the example, most_hot gives "booklist_hot_girl=5", and no
                    // selection gives "booklist_hot".
                    if ("most_hot".equals(actionTag)) {
                        if (searchQuery.length() > 0) {
                            //根据筛选调用上报pdcd
                            statInfo.setPdid("booklist_hot_" + searchQuery);
                        } else {
                            statInfo.setPdid("booklist_hot");
                        }
                    } else if ("most_new".equals(actionTag)) {
                        if (searchQuery.length() > 0) {
                            //根据筛选调用上报pdcd
                            statInfo.setPdid("booklist_new_" + searchQuery);
                        } else {
                            statInfo.setPdid("booklist_new");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statInfo;
    }

    @Override
    public IStatInfo getStatInfo() {
        return this.statInfo;
    }

    @Override
    public IStat getParentStat() {
        return null;
    }

    @Override
    public String buildRequestUrl(Bundle bundle) {
        NativeAction action = new NativeAction(bundle);
        // Both are saved as fields because updateFromJson, applyJson and refreshSearchParams need
        // them later.
        actionTag = bundle.getString("KEY_ACTIONTAG");
        searchParams = (BookListSortSelectModel) bundle.getSerializable("searchParams");


        // classics maps to tab 2, most_hot to 3 and most_new to 1. An unknown tag leaves "?tab="
        // with no value.
        StringBuilder urlQuery = new StringBuilder("?tab=");
        // 分类
        if ("classics".equals(actionTag)) {
            //精选
            urlQuery.append("2");
        } else if ("most_hot".equals(actionTag)) {
            //最热
            urlQuery.append("3");
        } else if ("most_new".equals(actionTag)) {
            //最新
            urlQuery.append("1");
        }

        String query = buildSearchParamsQuery(searchParams);
        if (!TextUtils.isEmpty(query) && query.length() > 0) {
            urlQuery.append(query);
        }

        // -1 marks "not chosen yet" until getDefaultSex fills it in.
        int sex = -1; // 未指定偏好时使用默认性别
        String preference = bundle.getString("key_preference");
        if (!TextUtils.isEmpty(preference)) {
            if ("boy".equals(preference)) {
                sex = 1;
            } else if ("girl".equals(preference)) {
                sex = 2;
            } else if ("pub".equals(preference)) {
                sex = 3;
            }
            // usesex=1 is added for any non-empty preference, even an unrecognised one, whose sex
            // then comes from getDefaultSex.
            urlQuery.append("&usesex=1");
        }

        if (sex < 0) {
            //默认性别
            sex = getDefaultSex();
        }

        // For example, most_new with girl id 5 selected and preference "boy" gives
        // "?tab=1&girl=5&usesex=1&sex=1".
        urlQuery.append("&sex=").append(sex);

        return action.buildUrl(OldServerUrl.BookListUrl.SQUARE_URL, urlQuery.toString());
    }

    @Override
    public void onStatEvent(int start, int end) {
        super.onStatEvent(start, end);

        if (cards == null) {
            return;
        }

        int count = cards.size();
        int i = start;
        // The range from start to end is inclusive and clamped to the card count. Null cards are
        // skipped.
        while (i < count && i <= end) {
            if (cards.get(i) != null) {
                cards.get(i).cardExposure();
            }
            i++;
        }
    }


    @Override
    protected void onStatFlagChanged(boolean arriveLastPage) {
        super.onStatFlagChanged(arriveLastPage);
    }


    @Override
    public void onPageBound(NativeBasePage oldPage) {
        super.onPageBound(oldPage);
        // The old page is assumed to be this class. Its filters and stat info are carried over so
        // the selection and pdid survive a rebind.
        NativeServerPageOfBookListSquare oldSquare = (NativeServerPageOfBookListSquare) oldPage;
        this.searchParams = oldSquare.searchParams;
        this.searchParamsArray = oldSquare.searchParamsArray;
        this.statInfo = oldSquare.statInfo;
    }

    @Override
    public void applyJson(JSONObject jsonObject) {
        // Cards are cleared first, so a response without bookSheetSquare leaves the page empty.
        this.cards.clear();
        initPageRankInfo();
        JSONObject jSquare = jsonObject.optJSONObject("bookSheetSquare");
        if (jSquare == null) {
            return;
        }
        // version comes from pagestamp. Expiry is set only for classics.
        version = jSquare.optInt("pagestamp");
        if ("classics".equals(actionTag)) {
            long expireTime = jSquare.optLong("expireTime", 0) * 1000;
            setExpireTime(expireTime);
        }

        this.searchParamsArray = jSquare.optJSONArray("searchParams");

        // Only a non-empty array replaces the model. It is stored under the key that
        // buildRequestUrl and createStatInfo read, so the next request reuses the server's
        // selections.
        if (searchParamsArray != null && searchParamsArray.length() != 0) {
            this.searchParams = new BookListSortSelectModel();
            this.searchParams.parseData(searchParamsArray);
            arguments.putSerializable("searchParams", this.searchParams);
        }

        JSONArray jBSList = jSquare.optJSONArray("bookSheetList");

        // Cards are built only when the first entry is an object. Each entry then becomes a common
        // card that carries actionTag.
        if (jBSList != null && jBSList.length() != 0 && jBSList.optJSONObject(0) != null) {
            int size = jBSList.length();
            for (int i = 0; i < size; i++) {
                JSONObject bookListJSON = jBSList.optJSONObject(i);
                BaseCard card = new BookListSquareCommonCard(this, actionTag);
                card.fillData(bookListJSON);
                card.setEventListener(getEventListener());
                cards.add(card);
            }

            JSONArray jAds = jsonObject.optJSONArray("ads");
            // The head card goes to index 0, and only when ads exist alongside book lists. It
            // receives the whole response, not just bookSheetSquare.
            if (jAds != null && jAds.length() != 0) {
                BookListSquareHeadCard headCard = new BookListSquareHeadCard(this, BookListSquareHeadCard.class.getSimpleName());
                headCard.fillData(jsonObject);
                headCard.setEventListener(getEventListener());
                cards.add(0, headCard);
            }
        }
    }

    @Override
    public void copyDataFrom(NativeServerPage source, boolean isBack) {

    }

    @Override
    public Class getFragmentClass() {
        return NativePageFragmentForBookListSquare.class;
    }

    public BookListSortSelectModel getSearchParams() {
        return searchParams;
    }

    /**
     * A stored preference outside 1 to 3 is replaced by the configured default.
     */
    protected int getDefaultSex() {
        int mainSex = Config.UserConfig.getUserPreferSex(ReaderApplication.getApplicationImp());
        if (mainSex <= 0 || mainSex > 3) //排除错误值
        {
            mainSex = Config.UserConfig.getDefaultSex(ReaderApplication.getApplicationImp());
        }
        return mainSex;
    }

    /**
     * Groups the selected ids by header type into "&type=ids" pairs. For example, selected boy 3,
     * boy 7 and honor 9 give "boy=3,7" and "honor=9", each with a leading "&". A null model gives
     * "".
     */
    public String buildSearchParamsQuery(BookListSortSelectModel model) {

        StringBuilder queryBuilder = new StringBuilder();
        if (model != null) {
            ArrayMap<String, String> params = new ArrayMap<>();
            String type;
            for (int i = 0; i < model.getSize(); i++) {
                BookListSortSelectModel.Sort sort = model.get(i);
                if (sort.selected) {
                    type = sort.header.type;
                    // A repeated type is comma-joined in list order, so ids 3 then 7 give "3,7".
                    if (params.containsKey(type)) {
                        String id = params.get(type) + "," + sort.id;
                        params.put(type, id);
                    } else {
                        String id = sort.id + "";
                        params.put(type, id);
                    }
                }
            }
            // Pairs come out in the map's iteration order, not in selection order.
            for (String key : params.keySet()) {
                queryBuilder.append("&");
                queryBuilder.append(key);
                queryBuilder.append("=");
                queryBuilder.append(params.get(key));
            }
            // When nothing is selected, or only honor is, "&boy=" with an empty value is added.
            // Selecting only honor 9 gives "&honor=9&boy=".
            if (params.size() == 0 || (params.size() == 1 && params.containsKey(BookListSortSelectModel.TYPE_HONOR))) {
                queryBuilder.append("&");
                queryBuilder.append(BookListSortSelectModel.TYPE_BOY);
                queryBuilder.append("=");
            }
        }

        String query = "";
        if (queryBuilder.length() > 0) {
            query = queryBuilder.toString();
        }
        return query;
    }
}
