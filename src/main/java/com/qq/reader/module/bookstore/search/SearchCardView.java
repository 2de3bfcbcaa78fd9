/*
 * A card view that lists hot search words under a title bar. setCard copies the card's words into
 * allWords, may mark some of them hot, picks the page to show into showWords, then builds rows in
 * listContainer, reusing existing children where it can. An A/B test value "SearchListType"
 * selects either simple rows (10 per page) or detailed rows (6 per page). Type 1 cards page
 * through groups of words: the page index is kept in Config.UserConfig under the current
 * searchParams, and the title's refresh button moves to the next group.
 */
package com.qq.reader.module.bookstore.search;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qq.reader.appconfig.Config;
import com.qq.reader.common.abtest.ABTestWrapper;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.RandomNoRepeat;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.search.SearchParam.CommonBookSearchParamCollection;
import com.qq.reader.module.bookstore.search.SearchParam.ISearchParamCollection;
import com.qq.reader.module.bookstore.search.bean.SearchCard;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.xx.reader.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索热词卡片view
 */
public class SearchCardView extends HookLinearLayout {
    private final String TAG = "SearchCardView";
    private UnifyCardTitle titleView;
    /**
     * The page currently shown. It is rebuilt by refreshSearchWords2 and rendered by the
     * show*Items methods.
     */
    private List<SearchHotWords> showWords = new ArrayList<>();
    /**
     * References to every word in the current card's list, in the card's order.
     */
    private List<SearchHotWords> allWords = new ArrayList<>();

    private LinearLayout listContainer;
    private SearchCard card;
    /**
     * Key for the page index stored in Config.UserConfig. setSearchMode replaces it, and the
     * replacement only affects later page reads and writes.
     */
    private ISearchParamCollection searchParams = new CommonBookSearchParamCollection();
    private Context context;
    private boolean needRefresh = true;// 首次展示前为 true，展示后置为 false

    public SearchCardView(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public SearchCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    /**
     * Fills showWords with one page of at most maxCount words. Type 1 cards take page number
     * hotWordsLastIndex from storage and save the next number. For example, with 25 simple-style
     * words there are 3 groups; a stored 2 shows words 20 to 24 and saves 3. The next explicit
     * refresh reads 3, wraps to 0, shows words 0 to 9 and saves 1.
     */
    private void refreshSearchWords2(boolean explicitRefresh) {
        if (card == null) {
            return;
        }

        int maxCount;
        if (isSimpleListType()) {
            maxCount = 10;
        } else {
            maxCount = 6;
        }

        int size = allWords.size();

        showWords.clear();
        if (card.getType() == 1) {
            int hotWordsLastIndex = Config.UserConfig.getHotWordsLastIndex(searchParams);

            Logger.d(TAG, "refreshSearchWords() hotWordsLastIndex  " + hotWordsLastIndex);
            Logger.d(TAG, "refreshSearchWords()  autoRef: " + explicitRefresh + "  needRefresh: " + needRefresh);

            // 非手动刷新且非首次展示时，仍显示上次的那一组
            if (!explicitRefresh && !needRefresh) {
                // The stored value is the next page to show, so stepping back one redisplays the
                // group saved last time. A stored value of 0 stays 0.
                if (hotWordsLastIndex > 0) {
                    hotWordsLastIndex -= 1;
                }
            }

            // This is ceil(size / maxCount). For example, size 25 with maxCount 10 gives 1 + 20 /
            // 10 = 3 groups.
            int maxGroupSize = (size % maxCount > 0 ? 1 : 0) + (size - size % maxCount) / maxCount;

            // This also covers a list that shrank since the index was saved.
            if (hotWordsLastIndex >= maxGroupSize) {
                // 越界重设为0
                hotWordsLastIndex = 0;
            }

            int startIndex = hotWordsLastIndex * maxCount;
            for (int i = startIndex; i < (hotWordsLastIndex + 1) * maxCount; i++) {
                if (i >= size) {
                    break;
                }
                showWords.add(allWords.get(i));
            }

            // The next call moves on to the following group. With needRefresh false, later
            // non-explicit calls redisplay this same group.
            Config.UserConfig.setHotWordsLastIndex(hotWordsLastIndex + 1, searchParams);
            needRefresh = false;

        } else {
            // Other card types always show the first maxCount words.
            for (int i = 0; i < maxCount; i++) {
                if (i >= size) {
                    break;
                }
                showWords.add(allWords.get(i));
            }
        }
    }


    /**
     * Redraws the whole card from showWords: the title bar first, then one row per shown word,
     * then any leftover children are hidden. It expects card to be set, because it logs
     * card.getTitle().
     */
    private void dealCardStyle2() {
        // 标题部分
        setupTitle();

        // 卡片展示部分
        Logger.d(TAG, "dealCardStyle() " + card.getTitle() + " all " + allWords.size());
        Logger.d(TAG, "dealCardStyle() " + card.getTitle() + " show " + showWords.size());
        Logger.d(TAG, "dealCardStyle() " + card.getTitle() + " curChildCount " + listContainer.getChildCount());

        if (isSimpleListType()) {
            showSimpleItems();
        } else {
            showMoreInfoItems();
        }

        // 动态显示长度超过了 额外的里面不用了 隐藏 但是可以继续利用
        int curChildCountInListContainer = listContainer.getChildCount();
        int currentShowCounts = showWords.size();
        // For example, with 10 existing children and 5 shown words, children 5 to 9 become GONE.
        // They stay in the container, and a later draw can make them visible again by index.
        if (curChildCountInListContainer > currentShowCounts) {
            for (int i = currentShowCounts; i < curChildCountInListContainer; i++) {
                View childAt = listContainer.getChildAt(i);
                childAt.setVisibility(GONE);

                Logger.d(TAG, "dealCardStyle() " + card.getTitle() + " index " + i + " GONE");
            }
        }
    }

    /**
     * Called on every draw, so each row's statistics and click handler always refer to the word it
     * currently shows. setOnClickListener replaces the previous listener. The click runs the
     * word's qurl only when context is an Activity. Errors are printed, and
     * EventTrackAgent.onClick still runs afterwards.
     */
    private void bindStatAndClick(View rootView, SearchHotWords hotword) {
        StatisticsBinder.bindStatistical(rootView, new IStatistical() {
            @Override
            public void collect(DataSet dataSet) {
                dataSet.put("dt", "bid");
                dataSet.put("did", hotword.getBid());
                dataSet.put("cl", hotword.getOrigin());

                dataSet.put("param", hotword.statParams);

                dataSet.put("x1", "11200007");
                dataSet.put("x2", "2");
                dataSet.put("x3", "2800001");
                dataSet.put("x4", "768");
            }
        });
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (context instanceof Activity) {
                        URLCenter.excuteURL((Activity) context, hotword.getQurl());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EventTrackAgent.onClick(v);
            }
        });
    }

    /**
     * Makes child i a detailed row bound to showWords[i]. Children of the right type are reused
     * and shown again.
     */
    private void showMoreInfoItems() {
        int currentShowCounts = showWords.size();

        int curChildCountInListContainer = listContainer.getChildCount();
        for (int i = 0; i < currentShowCounts; i++) {
            SearchHotWords hotword = showWords.get(i);
            final SearchCardSimpleItemViewWithMoreInfo showRootView;
            // A new row is added at i when there is no child at i, or replaces the child there when
            // it is of the other row style, for example rows left from the simple style.
            if (i >= curChildCountInListContainer || !(listContainer.getChildAt(i) instanceof SearchCardSimpleItemViewWithMoreInfo)) {// 需要增加一行
                showRootView = new SearchCardSimpleItemViewWithMoreInfo(context);
                // The child of the wrong type is removed before inserting at the same index, so
                // later children keep their positions. Because of this, the count captured before
                // the loop stays correct, and indices at or past it append at the end.
                if (i < curChildCountInListContainer) {
                    listContainer.removeViewAt(i);
                }
                listContainer.addView(showRootView, i);

                Logger.d(TAG, "dealCardStyle() " + card.getTitle() + " index " + i + " ADD");
            } else {
                showRootView = (SearchCardSimpleItemViewWithMoreInfo) listContainer.getChildAt(i);
                showRootView.setVisibility(VISIBLE);
                // 子view已经创建不需要额外处理 直接使用

                Logger.d(TAG, "dealCardStyle() " + card.getTitle() + " index " + i + " VISIBLE");
            }
            Logger.d(TAG, "dealCardStyle() " + card.getTitle() + " setViewData() " + hotword.getKeyWord());
            showRootView.setViewData(card, hotword, i);

            bindStatAndClick(showRootView, hotword);
        }
    }

    /**
     * Same reuse scheme as showMoreInfoItems, but for simple rows. A detailed row left at index i
     * from the other style is replaced.
     */
    private void showSimpleItems() {
        int currentShowCounts = showWords.size();

        int curChildCountInListContainer = listContainer.getChildCount();
        for (int i = 0; i < currentShowCounts; i++) {
            SearchHotWords hotword = showWords.get(i);
            final SearchCardSimpleItemView showRootView;
            if (i >= curChildCountInListContainer || !(listContainer.getChildAt(i) instanceof SearchCardSimpleItemView)) {// 需要增加一行
                showRootView = new SearchCardSimpleItemView(context);
                if (i < curChildCountInListContainer) {
                    listContainer.removeViewAt(i);
                }
                listContainer.addView(showRootView, i);

                Logger.d(TAG, "dealCardStyle() " + card.getTitle() + " index " + i + " ADD");
            } else {
                showRootView = (SearchCardSimpleItemView) listContainer.getChildAt(i);
                showRootView.setVisibility(VISIBLE);
                // 子view已经创建不需要额外处理 直接使用

                Logger.d(TAG, "dealCardStyle() " + card.getTitle() + " index " + i + " VISIBLE");
            }
            Logger.d(TAG, "dealCardStyle() " + card.getTitle() + " setViewData() " + hotword.getKeyWord());
            showRootView.setViewData(hotword, i);

            bindStatAndClick(showRootView, hotword);
        }
    }

    /**
     * Reads the A/B value on every call, with "0" as the default. Every value except "1",
     * including a missing one, gives the simple style.
     */
    private boolean isSimpleListType() {
        // 值为 "1" 时使用带详情的列表样式
        return !ABTestWrapper.getInstance().getValue("SearchListType", "0").equals("1");
    }

    /**
     * Marks up to three words in each group of maxCount words as hot, using indices drawn from a
     * RandomNoRepeat reset to the group's size. This only happens for simple-style cards of type 1
     * or 2. allWords holds the card's own word objects, so the flags stay on those objects.
     */
    private void randomSearchWordsHotIcon2() {
        if (!isSimpleListType()) {
            return;
        }

        if (card.getType() != 1 && card.getType() != 2) {// 只有类型 1 和 2 展示热词图标
            return;
        }

        int maxCount;
        if (isSimpleListType()) {
            maxCount = 10;
        } else {
            maxCount = 6;
        }

        // If any word is already hot, nothing is marked. This keeps the choice made on an earlier
        // call instead of drawing again.
        for (SearchHotWords hotWord : allWords) {
            if (hotWord.isHot()) {
                //如果热词已经随机过了（就是已经有一个索引位置的搜索词被标注成hot），就不再随机热词
                Logger.d(TAG, "randomSearchWordsHotIcon() ：" + " return");
                return;
            }
        }

        int size = allWords.size();
        List<SearchHotWords> shownSearchWords = new ArrayList<>();
        int maxGroupSize = (size % maxCount > 0 ? 1 : 0) + (size - size % maxCount) / maxCount;
        RandomNoRepeat r;
        r = new RandomNoRepeat();
        Logger.d(TAG, "randomSearchWordsHotIcon() ：" + " allSearchWords.size()=" + size + "| maxGroupSize=" + maxGroupSize + "| maxCount=" + maxCount);

        // 每 maxCount 个一组
        for (int i = 0; i < maxGroupSize; i++) {

            shownSearchWords.clear();

            // For example, 23 words make groups of 10, 10 and 3. The last group gets three draws
            // from a range of size 3.
            for (int j = i * maxCount; j < (i + 1) * maxCount; j++) {
                if (j >= size) {
                    break;
                }
                shownSearchWords.add(allWords.get(j));
            }

            r.reset(shownSearchWords.size());

            Logger.d(TAG, "randomSearchWordsHotIcon() ：" + " shownSearchWords.size()=" + shownSearchWords.size());

            //随机random三个
            for (int i1 = 0; i1 < 3 && i1 < shownSearchWords.size(); i1++) {
                int randomIndex = r.nextValue();
                Logger.d(TAG, "randomSearchWordsHotIcon() ：" + "randomIndex =" + randomIndex + "| shownSearchWords.size()=" + shownSearchWords.get(randomIndex).getKeyWord());
                shownSearchWords.get(randomIndex).setHot(true);
            }
        }
    }


    public void setSearchMode(ISearchParamCollection searchMode) {
        searchParams = searchMode;
    }

    /**
     * Rebuilt on every draw. Type 1 cards get a refresh icon that pages through words. Other types
     * get a look-more icon and the text "完整榜单", which opens the card's qurl. The right part is
     * made visible first, and only type 1 can hide it again.
     */
    public void setupTitle() {
        if (titleView == null || card == null) {
            return;
        }

        titleView.setStyle(12);

        titleView.setRightPartVisibility(VISIBLE);

        ViewGroup moreBtnContainer = titleView.findViewById(R.id.ll_more);

        if (card.getType() == 1) {// 类型 1 显示刷新
            // Only a title equal to this exact string is passed to setSpannableText with the
            // red500 color and the range 2 to 4. Any other title is set as plain text.
            if (card.getTitle().equals("为你推荐")) {
                titleView.setSpannableText(card.getTitle(), getResources().getColor(com.xx.pay.R.color.common_color_red500), 2, 4);
            } else {
                titleView.setTitle(card.getTitle());
            }

            titleView.setRightIconRefresh();

            // The refresh button is hidden when the list holds no more words than one page (10 or
            // 6), since there is no other group to switch to.
            if (isSimpleListType()) {
                // There is no other group to switch to when the whole list fits on one page, so
                // the refresh part is hidden. For example, 10 words in simple style hide it, and
                // 11 words keep it.
                if (card.getList().size() <= 10) {
                    titleView.setRightPartVisibility(GONE);
                }
            } else {
                if (card.getList().size() <= 6) {
                    titleView.setRightPartVisibility(GONE);
                }
            }

            // The statistics are bound to the ll_more container, the same area whose click is
            // handled below.
            StatisticsBinder.bindStatistical(moreBtnContainer, new IStatistical() {
                @Override
                public void collect(DataSet dataSet) {
                    dataSet.put("dt", "button");
                    dataSet.put("did", "change");
                    dataSet.put("cl", card.getCl());

                    dataSet.put("x1", "11200007");
                    dataSet.put("x2", "3");
                    dataSet.put("x3", "2800001");
                    dataSet.put("x4", "768");
                }
            });

        } else {
            titleView.setTitle(card.getTitle());

            titleView.setRightIconLookMore();
            titleView.setRightText("完整榜单");

            StatisticsBinder.bindStatistical(moreBtnContainer, new IStatistical() {
                @Override
                public void collect(DataSet dataSet) {
                    dataSet.put("dt", "button");
                    dataSet.put("did", "full_list");
                    dataSet.put("cl", card.getCl());

                    dataSet.put("x1", "11200007");
                    dataSet.put("x2", "3");
                    dataSet.put("x3", "2800001");
                    dataSet.put("x4", "768");
                }
            });
        }

        titleView.setRightIconClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Logger.d(TAG, "setRightIconClickListener() " + card.getTitle());
                    // Refresh passes true so refreshSearchWords2 advances to the next stored group
                    // instead of repeating the current one. dealCardStyle2 then redraws with that
                    // group.
                    if (card.getType() == 1) {// 类型 1 刷新热词
                        refreshSearchWords2(true);
                        dealCardStyle2();

                    } else {
                        if (context instanceof Activity) {
                            URLCenter.excuteURL((Activity) context, card.getQurl());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EventTrackAgent.onClick(v);
            }
        });
    }

    /**
     * A null or empty card returns early and keeps the previous state and rows. The order matters:
     * hot marks are set on allWords before a page is chosen, and the page is chosen before
     * drawing. Any exception is printed rather than thrown.
     */
    public void setCard(SearchCard card, boolean needRefresh) {
        try {
            if (card == null || card.getList() == null || card.getList().size() == 0) {
                return;
            }

            this.card = card;

            allWords.clear();
            allWords.addAll(card.getList());
            // The flag is combined with OR: a caller's true sets it again, but a caller's false
            // never clears a pending true. Only refreshSearchWords2 resets it, for type 1 cards.
            this.needRefresh = this.needRefresh || needRefresh;
            randomSearchWordsHotIcon2();
            refreshSearchWords2(false);
            dealCardStyle2();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The layout comes from getResLayoutId(), so a subclass can supply its own layout. That layout
     * must contain list_container for the rows and card_title for the title bar.
     */
    protected void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(getResLayoutId(), this);

        listContainer = this.findViewById(R.id.list_container);

        titleView = findViewById(R.id.card_title);
    }

    protected int getResLayoutId() {
        return R.layout.layout_search_card;
    }
}
