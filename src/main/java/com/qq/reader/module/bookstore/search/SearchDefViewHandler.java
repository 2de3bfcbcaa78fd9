/*
 * Drives the default search page shown before a query, with three sections: a card carousel, a
 * hot-word tag list ending in a search-tool entry, and a history tag list. bind must run first. It
 * finds the views in the given root, styles the tag container, routes tag clicks to the search
 * activity, holds the listener weakly, fills cards and hot words from Config.UserConfig, and sets
 * up the history header. showCards, showHotWords and showHistory later refresh single sections,
 * and hide and show toggle the whole root. Younger mode keeps the cards and hot words hidden
 * throughout.
 */
package com.qq.reader.module.bookstore.search;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.reader.activity.NativeBookStoreSearchActivity;
import com.qq.reader.appconfig.Config;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.stat.newstat.StatManager;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.module.bookstore.search.SearchParam.ISearchParamCollection;
import com.qq.reader.module.bookstore.search.bean.SearchCard;
import com.qq.reader.module.bookstore.search.view.SearchHistoryTagContainer;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.utils.YoungerModeUtil;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.TagContainerLayout;
import com.qq.reader.view.TagView;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.rdm.RDM;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.List;

public class SearchDefViewHandler {

    /**
     * A weak reference, so get() can return null once the listener is collected; showCards,
     * showHotWords and onSearchToolClick check for that.
     */
    Reference<IEventListener> listenerRef;
    UnifyCardTitle hotWordsTitle;
    TagContainerLayout tagContainer;
    private SearchCardsHandlerView cardsView;

    private UnifyCardTitle historyTitle;
    private SearchHistoryTagContainer historyContainer;
    private NativeBookStoreSearchActivity.OnTagContainerClickListener tagClickListener;
    /**
     * Makes the search-tool exposure report fire once per handler, although the end view is
     * rebuilt on every refresh.
     */
    private boolean statReported;
    ViewGroup rootView;

    /**
     * Builds a new search-tool entry on each call; clicking it opens the search tool page through
     * onSearchToolClick.
     */
    private View createEndItemView(Activity activity, ViewGroup parent) {
        View endItemView = LayoutInflater.from(activity).inflate(R.layout.search_def_item_new_layout, parent, false);
        TextView textView = endItemView.findViewById(R.id.tv_title);
        textView.setText(ReaderApplication.getApplicationImp().getString(R.string.search_tool));
        endItemView.setOnClickListener(this::onSearchToolClick);
        if (!statReported) {
            statReported = true;
            StatManager.reportElementExposure("pn_search", "", "找书神器", null, null, null);
        }
        return endItemView;
    }

    /**
     * Shows the cards only when the list is non-empty and younger mode is off, and otherwise hides
     * them. Hot words follow the same rule, but hiding them also hides their title and returns
     * early. Before each tag is added, the colours are set from its highlight flag: 1 gives red500
     * text on the hot-word background, and any other value gives gray700 on gray0.
     */
    private void fillSearchData(ISearchParamCollection collection) {
        collection = Utility.resolveSearchParams(collection);
        List<SearchCard> cards = Config.UserConfig.getSearchCards(ReaderApplication.getApplicationImp(), collection);
        if (cards != null && cards.size() > 0 && !YoungerModeUtil.isYoungerModeOn()) {
            cardsView.setVisibility(View.VISIBLE);
            cardsView.setCards(cards);
        } else {
            cardsView.setVisibility(View.GONE);
        }

        List<SearchUserWords> apps = Config.UserConfig.getSearchHotWords(ReaderApplication.getApplicationImp(),
                collection);
        if (apps == null || apps.size() <= 0 || YoungerModeUtil.isYoungerModeOn()) {
            tagContainer.setVisibility(View.GONE);
            hotWordsTitle.setVisibility(View.GONE);
            return;
        }
        // Read only after bind has assigned listenerRef.
        IEventListener eventListener = listenerRef.get();
        tagContainer.setVisibility(View.VISIBLE);
        hotWordsTitle.setVisibility(View.VISIBLE);
        for (int i = 0; i < apps.size(); i++) {
            if (apps.get(i).getHighlight() == 1) {
                tagContainer.setTagTextColor(eventListener.getFromActivity().getResources().getColor(com.xx.pay.R.color.common_color_red500));
                tagContainer.setTagBackgroundColor(eventListener.getFromActivity().getResources().getColor(R.color.search_hot_words_background));
            } else {
                tagContainer.setTagTextColor(eventListener.getFromActivity().getResources().getColor(com.xx.pay.R.color.common_color_gray700));
                tagContainer.setTagBackgroundColor(eventListener.getFromActivity().getResources().getColor(com.xx.pay.R.color.common_color_gray0));
            }
            tagContainer.addTag(apps.get(i).getTitle(), apps.get(i));
            // Runs inside the loop, so the end view is rebuilt and set once per word; statReported
            // limits the exposure report to the first build.
            if (!YoungerModeUtil.isYoungerModeOn())
                tagContainer.setEndVisibleView(createEndItemView(eventListener.getFromActivity(), tagContainer));
        }
    }

    /**
     * Reads from the rootView field rather than root, so it depends on bind having set rootView
     * first. Confirming the clear dialog deletes the history for these params, then calls
     * showHistory with null to hide the section.
     */
    private void initHistoryView(ViewGroup root, IEventListener listener, ISearchParamCollection searchParams) {
        historyTitle = (UnifyCardTitle) rootView.findViewById(R.id.history_title);
        historyTitle.setTitle("历史搜索");
        historyTitle.setStyle(22);
        historyTitle.setRightText("清空");
        historyTitle.setRightIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setTitle("提示").setMessage("确认删除全部历史记录")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SearchHistoryHandle.getInstance(v.getContext()
                                        .getApplicationContext()).clearHistory(searchParams);
                                showHistory(null, null);
                                EventTrackAgent.trackDialogButtonClick(dialog, which);
                            }
                        }).setNegativeButton("取消", null).create().show();


                EventTrackAgent.onClick(v);
            }
        });
        historyContainer = (SearchHistoryTagContainer) rootView
                .findViewById(R.id.history_tag_container_layout);
    }

    /**
     * 找书神器入口点击
     */
    private void onSearchToolClick(View view) {
        // If the listener is gone, only the click tracking below runs.
        IEventListener eventListener = listenerRef.get();
        if (eventListener != null) {
            JumpActivityUtil.goSearchToolPage(eventListener.getFromActivity(), null);
            RDM.stat("event_C263", null, ReaderApplication.getApplicationImp());
            StatisticsManager.getInstance().reportEvent("event_C263", null);
        }
        EventTrackAgent.onClick(view);
    }

    /**
     * 隐藏自己
     */
    public void hide() {
        rootView.setVisibility(View.GONE);
    }

    /**
     * Only ever makes the carousel visible. An empty list or younger mode leaves its current
     * visibility and cards as they were, unlike fillSearchData, which hides it. Does nothing
     * before bind or once the listener has been collected.
     */
    public void showCards(List<SearchCard> cards) {
        if (cardsView != null && listenerRef.get() != null) {
            if (cards != null && cards.size() > 0 && !YoungerModeUtil.isYoungerModeOn()) {
                cardsView.setVisibility(View.VISIBLE);
                cardsView.setCards(cards);
            }
        }
    }

    /**
     * An empty or null list leaves the existing tags in place. Otherwise all tags are removed and
     * rebuilt, and the search-tool entry is added once after the loop. Before bind, tagContainer
     * is null and nothing happens.
     */
    public void showHotWords(List<SearchUserWords> hotWords) {
        if (tagContainer != null) {
            IEventListener eventListener = listenerRef.get();
            if (eventListener != null) {
                if (hotWords == null || hotWords.size() <= 0 || YoungerModeUtil.isYoungerModeOn()) {
                    return;
                }
                tagContainer.removeAllTags();
                tagContainer.setVisibility(View.VISIBLE);
                hotWordsTitle.setVisibility(View.VISIBLE);
                for (int i = 0; i < hotWords.size(); i++) {
                    if (hotWords.get(i).getHighlight() == 1) {
                        tagContainer.setTagTextColor(eventListener.getFromActivity().getResources().getColor(com.xx.pay.R.color.common_color_red500));
                        tagContainer.setTagBackgroundColor(eventListener.getFromActivity().getResources().getColor(R.color.search_hot_words_background));
                    } else {
                        tagContainer.setTagTextColor(eventListener.getFromActivity().getResources().getColor(com.xx.pay.R.color.common_color_gray700));
                        tagContainer.setTagBackgroundColor(eventListener.getFromActivity().getResources().getColor(com.xx.pay.R.color.common_color_gray0));
                    }
                    tagContainer.addTag(hotWords.get(i).getTitle(), hotWords.get(i));
                }
                if (!YoungerModeUtil.isYoungerModeOn()) {
                    View itemEndView = createEndItemView(eventListener.getFromActivity(), tagContainer);
                    tagContainer.setEndVisibleView(itemEndView);
                }
            }
        }
    }

    public void bind(ViewGroup root, IEventListener listener, ISearchParamCollection searchParams) {
        // The resolved collection is the one used for the cards, tag clicks, data loading and
        // history clearing.
        searchParams = Utility.resolveSearchParams(searchParams);
        rootView = root;
        // Page exposure is reported here and again on every show().
        StatManager.reportPageExposure("pn_search_default", "pn_search_default", null);
        hotWordsTitle = (UnifyCardTitle) rootView.findViewById(R.id.hotwords_title);
        hotWordsTitle.setTitle("大家都在搜");
        hotWordsTitle.setStyle(12);
        hotWordsTitle.setRightPartVisibility(View.GONE);

        cardsView = (SearchCardsHandlerView) rootView.findViewById(R.id.search_cars);
        cardsView.setSearchMode(searchParams);

        tagContainer = (TagContainerLayout) rootView.findViewById(R.id.search_tag_container_layout);
        tagContainer.setTagHorizontalPadding(YWCommonUtil.dpToPx(12f));
        tagContainer.setTagVerticalPadding(YWCommonUtil.dpToPx(8f));
        tagContainer.setTagPressBgColor(ReaderApplication.getApplicationImp().getResources().getColor(com.xx.pay.R.color.common_color_gray100));
        tagContainer.setTagTextPressColor(ReaderApplication.getApplicationImp().getResources().getColor(com.xx.pay.R.color.common_color_gray700));
        tagContainer.setBorderColor(ReaderApplication.getApplicationImp().getResources().getColor(com.xx.pay.R.color.common_color_gray100));
        tagContainer.setBackgroundColor(ReaderApplication.getApplicationImp().getResources().getColor(com.xx.pay.R.color.common_color_gray100));
        // Java requires captured locals to be effectively final, and searchParams was reassigned
        // above, so the anonymous listener captures this copy instead.
        ISearchParamCollection finalSearchParams = searchParams;
        tagContainer.setOnTagClickListener(new TagView.OnTagClickListener() {

            @Override
            public void onTagClick(int position, String text) {
                View tagView = tagContainer.getTagView(position);
                StatisticsBinder.trackClick(tagView);
                if (tagClickListener != null) {
                    tagClickListener.onTagClick(finalSearchParams, position, text);
                }
                // Only tags that carry a SearchUserWords under this key start a search, and only
                // when the listener's activity is a NativeBookStoreSearchActivity.
                SearchUserWords userWord = (SearchUserWords) tagView.getTag(R.id.search_tag_text);
                if (userWord != null) {
                    IEventListener eventListener = listenerRef.get();
                    if (eventListener != null && eventListener.getFromActivity() instanceof NativeBookStoreSearchActivity)
                        ((NativeBookStoreSearchActivity) eventListener.getFromActivity()).doSearch(text
                                , "", userWord.getStatParams());

                }
            }

            @Override
            public void onTagCrossClick(int position) {

            }

            @Override
            public void onTagLongClick(int position, String text) {

            }
        });
        // Hides all three sections up front; fillSearchData applies the same younger-mode check
        // when it loads data.
        if (YoungerModeUtil.isYoungerModeOn()) {
            tagContainer.setVisibility(View.GONE);
            hotWordsTitle.setVisibility(View.GONE);
            cardsView.setVisibility(View.GONE);
        }
        // Must be assigned before fillSearchData, which calls listenerRef.get(); if this line came
        // later, that call would hit a null reference.
        listenerRef = new WeakReference<IEventListener>(listener);
        fillSearchData(searchParams);
        // 初始化历史搜索选项
        initHistoryView(root, listener, searchParams);
    }

    public void show() {
        rootView.setVisibility(View.VISIBLE);
        StatManager.reportPageExposure("pn_search_default", "pn_search_default", null);
    }

    /**
     * Null or empty input hides the title and tags, which is also how clearing works.
     * setSingleLine is applied only when the section goes from hidden to visible. The click
     * listener and tags are replaced on every call, and historyTitle must already have been set by
     * bind.
     */
    public void showHistory(List<SearchHistory> histories, SearchHistoryTagContainer.OnTagClickListener listener) {
        if (histories == null || histories.size() == 0) {
            historyTitle.setVisibility(View.GONE);
            historyContainer.setVisibility(View.GONE);
            return;
        }
        if (historyContainer.getVisibility() != View.VISIBLE) {
            historyContainer.setSingleLine();
            historyTitle.setVisibility(View.VISIBLE);
            historyContainer.setVisibility(View.VISIBLE);
        }
        historyContainer.setOnTagClickListener(listener);
        historyContainer.bindTags(histories);
    }
}
