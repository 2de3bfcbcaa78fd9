/*
 * Drives a book search screen: edited text flows through the view model's keyword data into either
 * the default page, for blank input, or a suggestion request, while messages on mHandler start
 * full searches, replay history or hot words, clear history or retry. Requests go through loadData
 * with a bundle and a code: -1 for default recommendations, 0 for suggestions and 1 for a full
 * search. onChanged sends load type -1 into recommendation data and hands the rest to the base
 * class; the overridden onDataInit, onDataRefresh and onDataAddMore fill the adapter. The view
 * model's runnable data holds a closure that repeats the latest request, cleared once a load
 * succeeds. Picking a suggestion or alias match opens the reader or a URL, records history and
 * uploads a keyword statistic.
 */
package com.xx.reader.search;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.lifecycle.Observer;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.qq.reader.common.Init;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.UrlParamsUtils;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.search.AbsSearchWords;
import com.qq.reader.module.bookstore.search.ISearchTabListener;
import com.qq.reader.module.bookstore.search.SearchHistory;
import com.qq.reader.pageframe.BasePageFrameFragment;
import com.qq.reader.pageframe.adapter.base.BaseQuickAdapter;
import com.qq.reader.utils.YoungerModeUtil;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.ProgressDialogHelper;
import com.xx.reader.bookshelf.model.Mark;
import com.xx.reader.read.ReaderModule;
import com.xx.reader.reader.api.StartParams;
import com.xx.reader.search.handler.SearchStatistics;
import com.xx.reader.search.handler.XXSearchHandler;
import com.xx.reader.search.itemview.AliasMatchItem;
import com.xx.reader.search.model.SearchRecommendResponse;
import com.xx.reader.search.model.SearchResultResponse;
import com.xx.reader.search.model.SearchSuggestionResponse;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.reader.zebra.BaseViewBindItem;
import com.ixlefen.reader.zebra.Zebra;
import com.ixlefen.reader.zebra.loader.ObserverEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ARouter registers this fragment under the path string exactly as written, so it is looked up by
 * that string.
 */
@Route(path = "/mian_page/book_search")
public class XXSearchFragment extends BasePageFrameFragment<XXSearchViewDelegate, XXSearchViewModel> {

    private static final String TAG = "XXSearchFragment";

    /**
     * Created in onLaunchSuccess and set to null in onDestroyView; history calls outside
     * initDefault check it for null first.
     */
    private XXSearchHandler mSearchHandler;

    private String searchText;

    /**
     * Runs a full search: it rejects an empty key, records history, tries the alias shortcut for
     * typed searches, then requests code 1 with the key, selection and source and stores a closure
     * that repeats this exact call.
     */
    private void doSearch(SearchActionType actionType,String key, String selectedKey) {
        Logger.i(TAG, "doSearch invoked.");
        // TextUtils.isEmpty rejects both null and "", but a whitespace-only key gets past this
        // check.
        if (TextUtils.isEmpty(key)) {
            ReaderToast.makeTextWithMessage(getApplicationContext(), "搜索内容不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mSearchHandler != null) {
            mSearchHandler.addHistory(mViewModel, key,0);
        }
        if (actionType == SearchActionType.SEARCH_BTN || actionType == SearchActionType.KEYBOARD_SEARCH) {//除了进行搜索，首先判断当前是否是搜索了别名
            // When the current list holds an alias match, its URL is opened instead, and no
            // request or retry closure is made.
            if (jumpReadPageForAliasBook(key)) {
                Logger.i(TAG, "jumpReadPageForAliasBook success.");
                return;
            }
            // Only typed searches upload with the "search" tag here; the other actions upload
            // their own tag in handleMessageImp.
            SearchUtil.Companion.uploadKeyword("search", key);
        }
        Bundle bundle = new Bundle();
        bundle.putString("search_key", key);
        bundle.putString("search_selection", selectedKey);
        // The source is whatever handleMessageImp set just before the call, such as "hot",
        // "history" or "search".
        bundle.putString("search_from", mViewModel.getSearchFromData().getValue());
        loadData(1, bundle);
        mPageFrameView.showSuggestPage();
        // The closure captures the same arguments, so running it again also repeats the history
        // add and the alias check.
        mViewModel.getRunnableData().setValue(() -> doSearch(actionType,key,selectedKey));
    }

    /**
     * Requests suggestions with code 0 and replaces any stored retry closure with one for this
     * key.
     */
    private void doSearchPredicts(String key) {
        Bundle bundle = new Bundle();
        bundle.putString("search_key", key);
        loadData(0, bundle);
        mViewModel.getRunnableData().setValue(() -> doSearchPredicts(key));
    }

    /**
     * Returns the first AliasMatchItem in the adapter's data, or null if there is no adapter or no
     * such item.
     */
    private AliasMatchItem getAliasItem() {
        if (mAdapter == null) {
            return null;
        }
        Iterator iterator = mAdapter.getData().iterator();

        while (iterator.hasNext()) {
            BaseViewBindItem<?, ?> item = (BaseViewBindItem)iterator.next();
            if (item != null && item instanceof AliasMatchItem) {
                return (AliasMatchItem)item;
            }
        }

        return null;
    }

    private void initAction() {
        mPageFrameView.setTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit reaches the keyword observer, which chooses between the default page
                // and a suggestion request.
                String key = s.toString();
                mViewModel.getKeywordData().setValue(key);
            }
        });
        mPageFrameView.setTabListener(new ISearchTabListener() {
            @Override
            public void onTabClick(String name) {
                // Resets the start value to -1; the paging callbacks write the next offset into
                // this same field.
                mViewModel.getStartData().setValue(-1);
            }

            @Override
            public void onTabReselected() {

            }

            @Override
            public void onTabChanged(int position, int prePosition) {
            }
        });
    }

    private void initDataObserve() {
        // Observers are bound to the view lifecycle owner, so they stop delivering once the view
        // is destroyed.
        mViewModel.getHistoryData().observe(getViewLifecycleOwner(), new Observer<List<SearchHistory>>() {
            @Override
            public void onChanged(List<SearchHistory> searchHistory) {
                // The default page may not exist yet; in that case the update is dropped rather
                // than kept.
                if (mPageFrameView.getDefaultPage() != null ) {
                    mPageFrameView.getDefaultPage().showSearchHistory(searchHistory);
                }
            }
        });

        mViewModel.getRecommendData().observe(getViewLifecycleOwner(), new Observer<SearchRecommendResponse>() {
            @Override
            public void onChanged(SearchRecommendResponse response) {
                if (mPageFrameView.getDefaultPage() != null ) {
                    mPageFrameView.getDefaultPage().showRecommend(response);
                }
            }
        });
        mViewModel.getKeywordData().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String keyword) {
                // 如果关键词为空则展示搜索默认页
                if (TextUtils.isEmpty(keyword) || keyword.trim().length() == 0) {
                    // The trim check also sends whitespace-only input, such as "  ", to the
                    // default page instead of requesting suggestions.
                    showDefault();
                } else {
                    doSearchPredicts(keyword);
                }
            }
        });
        // Holds a chosen suggestion: a Mark opens the reader by book id, while a MatchCase runs
        // its URL. Each branch then resets the value to null, which calls this observer again with
        // null, and null matches neither branch.
        mViewModel.getPendingData().observe(getViewLifecycleOwner(), new Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                    if(o instanceof Mark){
                        Mark result = (Mark) o;
                        try {
                            StartParams startParams = new StartParams();
                            startParams.setBookId(result.getBookId());
                            // Failures while opening the reader are caught and printed, so
                            // history, input clearing and the reset below still run.
                            ReaderModule.INSTANCE.openReader(getActivity(), startParams);
                            SearchUtil.Companion.uploadKeyword("suggest", result.getBookName());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (mSearchHandler != null) {
                            mSearchHandler.addHistory(mViewModel, result.getBookName(),0);
                        }
                        // Without the reset, LiveData would hand the same Mark to an observer that
                        // attaches later, and it would open the book again.
                        mViewModel.getPendingData().setValue(null);
                        mPageFrameView.clearInput();
                        mPageFrameView.hideKeyboard();
                    }else if(o instanceof SearchSuggestionResponse.MatchCase){
                        SearchSuggestionResponse.MatchCase result = (SearchSuggestionResponse.MatchCase) o;
                        try {
                            // Appends the alias and the encoded stat parameters to the
                            // suggestion's qurl before running it.
                            String url = result.getQurl() + "&alias=" + result.getAlias() + "&" + UrlParamsUtils.buildUrlParam("stat_params", result.getStatparams());
                            URLCenter.excuteURL(getActivity(), url);
                            if (TextUtils.isEmpty(result.getAlias())) {//代表搜索的是书名,正常作品
                                SearchUtil.Companion.uploadKeyword("suggest",result.getTitle());
                            } else if (!TextUtils.isEmpty(result.getTitle()) && TextUtils.equals(result.getTitle(), mViewModel.getKeywordData().getValue())) {
                                SearchUtil.Companion.uploadKeyword("suggest",result.getAlias());
                            } else {
                                SearchUtil.Companion.uploadKeyword("kol",result.getAlias());
                            }
                            // This sits inside the try, so history is not recorded if running the
                            // URL throws.
                            if (mSearchHandler != null) {
                                mSearchHandler.addHistory(mViewModel, result.getTitle(),0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mViewModel.getPendingData().setValue(null);
                    }
            }
        });
        // Each new value is run as a URL, and failures are only printed.
        mViewModel.getActivityUrlData().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                try {
                    URLCenter.excuteURL(getActivity(), s);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        });
    }

    private void initDefault() {
        // Must run after mSearchHandler is created, because it is used here without a null check.
        mSearchHandler.loadHistory(mViewModel);
        // Code -1 asks for default recommendations, which onChanged routes into recommendation
        // data.
        loadData(-1);
    }

    /**
     * Opens the URL of the first alias match that runs without throwing; a throwing item is
     * skipped and later alias items are tried. Returns false if there are none.
     */
    private boolean jumpReadPageForAliasBook(String key) {
        List list;
        if (mAdapter == null) {
            return false;
        } else {
            list = mAdapter.getData();
        }
        Iterator iterator = list.iterator();
        while(iterator.hasNext()) {
            BaseViewBindItem<?, ?> item = (BaseViewBindItem)iterator.next();
            if (item != null && item instanceof AliasMatchItem) {
                SearchSuggestionResponse.MatchCase match = ((AliasMatchItem)item).getMatch();

                try {
                    String url = match.getQurl();
                    // Adds the alias only to a non-empty URL that lacks the text "alias": for
                    // example "q?id=1" with alias "abc" becomes "q?id=1&alias=abc".
                    if (!TextUtils.isEmpty(url) && !url.contains("alias")) {
                        url = url + "&alias=" + match.getAlias();
                    }

                    URLCenter.excuteURL(getActivity(), url);
                    // key is non-null here because doSearch rejected empty keys before calling.
                    if (key.equals(match.getTitle())) {
                        SearchUtil.Companion.uploadKeyword("suggest",match.getAlias());
                    } else {
                        SearchUtil.Companion.uploadKeyword("kol",match.getAlias());
                    }

                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }

    /**
     * Sends a search statistic whose type is "0" without an alias item and "1" with one, and whose
     * x5 field holds a JSON object with the alias book id, or "{}" when there is no alias item.
     */
    private void reportSearch(String text) {
        HashMap<String, String> map = new HashMap<>();
        map.put("text", text);
        AliasMatchItem aliasItem = this.getAliasItem();
        JSONObject jsonObject = new JSONObject();
        if (aliasItem == null) {
            map.put("type", "0");
        } else {
            map.put("type", "1");
            try {
                jsonObject.put("bid", aliasItem.getMatch().getId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        map.put("x2", "3");
        map.put("x5", jsonObject.toString());
        RDM.stat("event_A68", map, Init.applicationContext);
    }

    @Override
    protected boolean handleMessageImp(@NonNull Message msg) {
        Object value;
        int id = msg.what;
        switch (id) {
            case 10003:
                // A hot word marks the source "hot" and any other AbsSearchWords marks it
                // "history". Any other object has no break, so it falls into 10004, whose same
                // check fails, and stops there.
                if(msg.obj instanceof AbsSearchWords){
                    if(msg.obj instanceof SearchRecommendResponse.HotWord){
                        mViewModel.getSearchFromData().setValue("hot");
                    }else{
                        mViewModel.getSearchFromData().setValue("history");
                    }
                    String history = ((AbsSearchWords)msg.obj).getKeyWord();
                    doSearch(SearchActionType.HISTORY,history,null);
                    SearchUtil.Companion.uploadKeyword("history",history);
                    break;
                }
            case 10004: {
                if(msg.obj instanceof AbsSearchWords ){
                    mViewModel.getSearchFromData().setValue("hot");
                    String history = ((AbsSearchWords)msg.obj).getKeyWord();
                    // Recommended words are searched with source "hot" but uploaded under the
                    // "history" tag.
                    doSearch(SearchActionType.RECOMMEND,history,null);
                    SearchUtil.Companion.uploadKeyword("history",history);
                }
                break;
            }
            case 10005: {
                // Picking a suggestion uses the view model's search key, or the current keyword
                // when that is empty, with msg.obj as the selection, so msg.obj must be non-null.
                mViewModel.getSearchFromData().setValue("search");
                String key = mViewModel.getSearchKey();
                if(TextUtils.isEmpty(key)){
                    key = mViewModel.getKeywordData().getValue();
                }
                // PREDICT_KEYWORDS skips the alias shortcut and the "search" upload inside
                // doSearch.
                doSearch(SearchActionType.PREDICT_KEYWORDS,key,msg.obj.toString());
                SearchUtil.Companion.uploadKeyword("suggest",key);
                break;
            }
            case 10006: {
                if(mSearchHandler != null){
                    mSearchHandler.clearHistory(mViewModel);
                }
                break;
            }
            case 10007: {
                value = msg.obj.toString();
                // Writing the keyword triggers the keyword observer, which shows either the
                // default page or suggestions.
                mViewModel.getKeywordData().setValue((String) value);
                break;
            }
            case 10008: {
                // The value is null once a load has succeeded, so the retry then does nothing.
                value = mViewModel.getRunnableData().getValue();
                if (value != null) {
                    ((Runnable) value).run();// 重新执行上次的请求
                }
                break;
            }
            case 100001:
            case 100002: {
                mViewModel.getSearchFromData().setValue("search");
                Object k = msg.obj;
                String key ;
                // A String payload is searched directly; anything else falls back to the current
                // keyword.
                if(k instanceof String){
                    key = (String)k;
                }else{
                    key = mViewModel.getKeywordData().getValue();
                }
                doSearch(SearchActionType.KEYBOARD_SEARCH,key,null);
                // Runs after doSearch, so the alias lookup sees the adapter data as it stands at
                // that point.
                reportSearch(key);
                break;
            }
            default:{
                return super.handleMessageImp(msg);
            }
        }
        return super.handleMessageImp(msg);
    }

    @Override
    protected void initUI() {
        super.initUI();
        // Hides the progress view once the base class has built the UI.
        mPageFrameView.hideProgress();
    }

    @Override
    public boolean onBackPress() {
        return mPageFrameView.onBackPressed();
    }

    @Override
    protected Class<XXSearchViewModel> onCreatePageFrameViewModel(@NonNull Bundle bundle) {
        return XXSearchViewModel.class;
    }

    @Override
    public void onDataAddMore(@NonNull ObserverEntity entity) {
        super.onDataAddMore(entity);
        if (!checkDataStatus(entity)) {
            return;
        }

        SearchResultResponse response = (SearchResultResponse) entity.zebra.getData();
        if (response == null || response.getData() == null) {
            mAdapter.loadMoreEnd();
            return;
        }

        Integer nextstart = response.getData().getNextstart();
        if (nextstart == null || nextstart < 0) {
            mAdapter.loadMoreEnd();
        } else {
            mViewModel.getStartData().setValue(nextstart);
        }
    }

    @Override
    public void onDataInit(@NonNull ObserverEntity entity) {
        showPredicts();
        List<BaseViewBindItem<?, ?>> items;
        if (checkDataStatus(entity) && !YoungerModeUtil.isYoungerModeOn()) {
            items = entity.zebra.getViewBindItems();
        } else {
            items = new ArrayList<>();
        }
        mAdapter.setNewData(items);
        mAdapter.loadMoreComplete();
        mAdapter.setEnableLoadMore(false);
    }

    @Override
    public void onDataRefresh(@NonNull ObserverEntity entity) {
        SearchResultResponse response = (SearchResultResponse) entity.zebra.getData();
        mPageFrameView.updateResult(response);
        showResult();
        List<BaseViewBindItem<?, ?>> items;
        if (checkDataStatus(entity)) {
            items  = entity.zebra.getViewBindItems();
            mAdapter.setNewData(items);
            SearchResultResponse data = (SearchResultResponse) entity.zebra.getData();
            if (data == null || data.getData() == null || data.getData().getNextstart() == null || data.getData().getNextstart() < 0) {
                mAdapter.loadMoreEnd();
                return;
            } else {
                mViewModel.getStartData().setValue(data.getData().getNextstart());
            }
        }else {
            items = new ArrayList<>();
            mAdapter.setNewData(items);
        }

        mAdapter.loadMoreComplete();
        mAdapter.setEnableLoadMore(true);
    }

    @Override
    public void onDestroyView() {
        // Cleared before the base teardown, so messages that arrive late skip the history calls
        // through their null checks.
        mSearchHandler = null;
        super.onDestroyView();
    }

    @Override
    protected void onLaunchSuccess(@NonNull View pageRoot, @NonNull Bundle bundle, @Nullable Bundle savedInstanceState) {
        // The handler exists before initDefault needs it, and the observers and text watcher are
        // in place before the initial "KEY" word is applied.
        mSearchHandler = new XXSearchHandler(getApplicationContext());
        mPageFrameView.setHandler(mHandler);
        initDataObserve();
        initAction();
        initDefault();

        mPageFrameView.setSearchKeyWord(bundle.getString("KEY"));
        // Registers the page for the "search_page" statistics.
        SearchStatistics.getInstance().statPage(mPageFrameView.getRootView(), "search_page");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks for the keyboard again on every resume.
        mPageFrameView.scheduleShowKeyboard();
    }

    public void showDefault() {
        // Records exposure of "search_page" before switching to the default page.
        SearchStatistics.getInstance().statPageAndExpose(mPageFrameView.getRootView(), "search_page");
        mPageFrameView.showDefaultPage();
    }

    public void showPredicts() {
        // Suggestions share the result page but are recorded as "search_associate_page".
        SearchStatistics.getInstance().statPageAndExpose(mPageFrameView.getRootView(), "search_associate_page");
        mPageFrameView.showResultPage();
    }

    public void showResult() {
        mPageFrameView.showResultWithStat();
    }

    @Override
    public void onChanged(ObserverEntity entity) {
        // Ignores results when the context is gone or the frame is not ready, and ignores entities
        // without a zebra.
        if(mContext == null || !isFrameworkReady()) return;
        Zebra zebra = entity.zebra;
        if (zebra == null) return;
        int status = zebra.getLoadType();
        // Load type -1 carries default recommendations and bypasses the base handling; its data is
        // cast to SearchRecommendResponse.
        if (status == -1) {
            mViewModel.getRecommendData().setValue((SearchRecommendResponse) entity.zebra.getData());
        } else {
            super.onChanged(entity);
        }
        // Load type 2 or a success clears the retry closure. Any other failure shows the search
        // default page and keeps the closure, so message 10008 can rerun, for example, a failed
        // suggestion request.
        if (status == 2 || entity.isSuccess()) {
            mViewModel.getRunnableData().setValue(null);
        }else{
            mPageFrameView.showSearchDefault();
        }
    }

    @Override
    protected XXSearchViewDelegate onCreatePageFrameViewDelegate(@NonNull Context context) {
        return new XXSearchViewDelegate(context);
    }

    @Override
    public void showProgress(@StringRes int resId) {
        // Shows the progress through the dialog helper, for this fragment, with the given string
        // resource.
        ProgressDialogHelper.show(this, resId);
    }

    /**
     * Records what started a search; only SEARCH_BTN and KEYBOARD_SEARCH get the alias shortcut
     * and the "search" upload in doSearch.
     */
    enum SearchActionType{
        SEARCH_BTN,
        KEYBOARD_SEARCH,
        HISTORY,
        RECOMMEND,
        PREDICT_KEYWORDS
    }
}
