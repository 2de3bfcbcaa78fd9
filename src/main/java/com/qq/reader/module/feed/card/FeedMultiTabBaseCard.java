/*
 * Base for feed cards that show several tabs of items: a horizontal title strip in a RecyclerView
 * above a ViewPager whose pages the subclass builds in createTabViews. parseData turns the
 * drawerList array into SingleTabModel objects, hands each item to parseTabItem and marks the card
 * for rebuild; attachView then creates or reuses the title and content adapters. Tab data reaches
 * the content adapter lazily, the first time a tab is selected, and loadedTabs records which tabs
 * have been filled. Title clicks and pager swipes both keep the selected title, the description
 * texts, the column id and currentTabIndex in step.
 */
package com.qq.reader.module.feed.card;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ColorDrawableUtils;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.feed.data.impl.FeedBaseCard;
import com.qq.reader.module.feed.multitab.adapter.MultiTabCardTitleAdapter;
import com.qq.reader.module.feed.multitab.adapter.MultiTabContentAdapter;
import com.qq.reader.module.feed.multitab.model.SingleTabBaseModel;
import com.qq.reader.module.feed.multitab.model.SingleTabModel;
import com.qq.reader.module.feed.multitab.view.MultiTabViewPager;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.model.DefaultItemStat;
import com.qq.reader.statistics.data.model.DynamicItemStat;
import com.qq.reader.view.HorizontalRecyclerView;
import com.xx.reader.R;
import com.ixlefen.baseutil.YWCommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * feed流多tab卡片基类，暂时只支持水平横划
 *
 */
public abstract class FeedMultiTabBaseCard<T> extends FeedBaseCard {
    //已初始化数据的标签
    protected SparseArray<Boolean> loadedTabs = new SparseArray<>();
    //标签对应的数据
    protected List<SingleTabModel<T>> tabModels = new ArrayList<>();
    //标签页对应的view
    protected List<View> tabViews = new ArrayList<View>();
    //当前选中的标签页
    protected int currentTabIndex = 0;
    //标签是否要重建，比如标签个数等都发生变化
    protected boolean needRebuild = true;
    //标签表默认选项
    protected int defaultTabIndex = 0;
    /**
     * Rebuilt or reused together with contentAdapter in attachView, depending on needRebuild.
     */
    protected MultiTabCardTitleAdapter<T> titleAdapter;

    protected MultiTabContentAdapter contentAdapter;
    /**
     * Style values that subclasses pass on to each tab view they create.
     */
    protected int cardStyle;
    protected int cardSubStyle;


    public FeedMultiTabBaseCard(NativeBasePage page, String position, int style, int subStyle) {
        super(page, position);
        this.cardStyle = style;
        this.cardSubStyle = subStyle;
    }
    /**
     * 设置描述文字
     *
     * @param tv
     * @param tabDesc
     */
    private void setTitleText(final TextView tv, String tabDesc) {
        tv.setText(tabDesc);

    }

    /**
     * Recreates the tab views whenever parseData has run since the last attach, or when none
     * exist. Doing so also returns to the default tab and forgets which tabs were filled.
     */
    private void ensureTabViews() {

        if (tabViews == null || tabViews.size() <= 0 || (needRebuild)) {
            tabViews = createTabViews();
            currentTabIndex = defaultTabIndex;
            loadedTabs.clear();
        }
        //这里为了安全考虑，还是进行一下下标是否合法的校验
        if (currentTabIndex >= tabModels.size() || currentTabIndex < 0) {
            // With no tabs at all this still yields 0; attachView needs at least one tab, since it
            // reads tabModels.get(currentTabIndex) right after this.
            currentTabIndex = 0;
        }
    }

    /**
     * Hides the bottom bar for a null or empty description; the method is public so subclasses can
     * replace the rule.
     */
    public void setBottomBarText(RelativeLayout bottomBar, TextView bottomText, String topDesc) {
        if (TextUtils.isEmpty(topDesc)) {
            bottomBar.setVisibility(View.GONE);
        } else {
            bottomBar.setVisibility(View.VISIBLE);
            bottomText.setText(topDesc);
        }
    }

    @Override
    public void attachView() {

        final RelativeLayout rlBottom = (RelativeLayout) ViewHolder.findCachedView(getCardRootView(), R.id.rl_container_bottom);
        final TextView tvBottom = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.common_tab_bottom_tv);
        final TextView tvRight = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_right_txt);
        LinearLayout llMore = (LinearLayout) ViewHolder.findCachedView(getCardRootView(), R.id.ll_more);
        final RecyclerView titleRecyclerView = (HorizontalRecyclerView) ViewHolder.findCachedView(getCardRootView(), R.id.common_tab_tille);
        titleRecyclerView.setLayoutManager(new LinearLayoutManager(getEvnetListener().getFromActivity(), LinearLayoutManager.HORIZONTAL, false));
        llMore.setVisibility(View.VISIBLE);
        //设置圆角边框
        ColorDrawableUtils.ShapeDrawableBuilder shapeDrawableBuilder = new ColorDrawableUtils.ShapeDrawableBuilder();
        shapeDrawableBuilder.setCornerRadius(YWCommonUtil.dpToPx(10.0f)).setStrokeColor(
                getEvnetListener().getFromActivity().getResources().getColor(com.xx.pay.R.color.common_color_gray300)
        ).setStrokeWidth(YWCommonUtil.dpToPx(0.5f));
        llMore.setBackground(shapeDrawableBuilder.build());

        final MultiTabViewPager viewPager = (MultiTabViewPager) ViewHolder.findCachedView(getCardRootView(), com.xx.pay.R.id.common_tab_viewpager);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        ensureTabViews();
        SingleTabModel<T> currentTab = tabModels.get(currentTabIndex);

        //内容显示的适配器
        contentAdapter = (MultiTabContentAdapter) viewPager.getAdapter();
        // A new adapter is made after every parse. Otherwise the adapter already on the pager is
        // reused, and only the current tab's data is set again.
        if (contentAdapter == null || needRebuild) {
            contentAdapter = new MultiTabContentAdapter<>(tabViews);
            viewPager.setAdapter(contentAdapter);
            contentAdapter.setTabData(currentTabIndex, currentTab.items, false);
        } else {
            contentAdapter.setTabData(currentTabIndex, currentTab.items, true);
        }
        // The current tab is now filled, so later selections of it skip setTabData until the next
        // rebuild clears loadedTabs.
        loadedTabs.put(currentTabIndex, true);
        setBottomBarText(rlBottom, tvBottom, currentTab.topDesc);
        setTitleText(tvRight, currentTab.topDesc);
        // The title adapter follows the same rebuild-or-reuse rule as the content adapter.
        titleAdapter = (MultiTabCardTitleAdapter<T>) titleRecyclerView.getAdapter();
        if (titleAdapter == null || needRebuild) {
            titleAdapter = new MultiTabCardTitleAdapter<>(getEvnetListener().getFromActivity(), tabModels, getTitleAlign());
            titleRecyclerView.setAdapter(titleAdapter);
        } else {
            titleAdapter.notifyDataSetChanged();
        }
        titleAdapter.setOnItemClickListener(new MultiTabCardTitleAdapter.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position, List payloads) {
                                                    // Ignores positions beyond the parsed tabs.
                                                    if (tabModels != null && position < tabModels.size()) {
                                                        if (contentAdapter != null) {
                                                            // SparseArray returns null for a tab that was never
                                                            // filled, so both null and false mean its data must
                                                            // still be set.
                                                            if (loadedTabs.get(position) == null || (!loadedTabs.get(position))) {
                                                                contentAdapter.setTabData(position, tabModels.get(position).items, false);
                                                                loadedTabs.put(position, true);
                                                            }

                                                            //如果点击的位置跟当前位置的差值大于1，那么进行pager切换的时候不展示切换动画
                                                            if (Math.abs(viewPager.getCurrentItem() - position) > 1) {
                                                                // Example: on page 0, a tap on tab 3 (a difference
                                                                // of 3) jumps without animation, while a tap on tab
                                                                // 1 animates.
                                                                viewPager.setCurrentItem(position, false);
                                                            } else {
                                                                viewPager.setCurrentItem(position, true);
                                                            }

                                                            titleAdapter.setSelectedIndex(position);
                                                            setBottomBarText(rlBottom, tvBottom, tabModels.get(position).topDesc);
                                                            setTitleText(tvRight, tabModels.get(position).topDesc);
                                                        }
                                                        // The column id and currentTabIndex update even when
                                                        // contentAdapter is null.
                                                        setColumnIdForTab(getCardRootView(), position);
                                                        currentTabIndex = position;
                                                    }
                                                }
                                            }
        );
        // attachView can run again on the same pager, so old listeners are dropped before a new
        // one is added, which avoids duplicate callbacks.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Uses the pager's current item and skips pages that have no tab model.
                if (viewPager.getCurrentItem() >= tabModels.size()) {
                    return;
                }
                if (titleAdapter != null) {
                    titleAdapter.setSelectedIndex(viewPager.getCurrentItem());
                    setBottomBarText(rlBottom, tvBottom, tabModels.get(viewPager.getCurrentItem()).topDesc);
                    setTitleText(tvRight, tabModels.get(viewPager.getCurrentItem()).topDesc);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Data for a swiped-to tab is set only once scrolling stops, while onPageSelected
                // already updates the titles during the swipe.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    //加载数据
                    int currentPagerPosition = viewPager.getCurrentItem();
                    if (currentPagerPosition >= tabModels.size()) {
                        return;
                    }
                    if (loadedTabs.get(currentPagerPosition) == null || (!loadedTabs.get(currentPagerPosition))) {
                        contentAdapter.setTabData(currentPagerPosition, tabModels.get(currentPagerPosition).items, false);
                        loadedTabs.put(currentPagerPosition, true);

                    }
                    setColumnIdForTab(getCardRootView(), currentPagerPosition);
                    currentTabIndex = currentPagerPosition;
                }
            }
        });
        tvBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Opens the current tab's url only when URLCenter accepts it as a qurl; the click
                // is reported on every path, including the early returns.
                int currentPosition = viewPager.getCurrentItem();
                if (currentPosition >= tabModels.size()) {
                    EventTrackAgent.onClick(v);
                    return;
                }
                SingleTabModel<T> tabModel = tabModels.get(currentPosition);
                if (tabModel == null) {
                    EventTrackAgent.onClick(v);
                    return;
                }
                String url = tabModel.url;
                if (URLCenter.isMatchQURL(url)) {
                    try {
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                EventTrackAgent.onClick(v);
            }

        });
        // Later attaches reuse the views and adapters until parseData sets this again.
        needRebuild = false;

        setColumnIdForTab(getCardRootView(), currentTabIndex);
        // getDataId reads tvBottom's text each time it is called, so the id follows tab changes.
        StatisticsBinder.bindStatistical(tvBottom, new DynamicItemStat("text") {
            @Override
            public String getDataId() {
                if (tvBottom != null)
                    return tvBottom.getText().toString();
                return "";
            }
        });
        // Behaves the same as the bottom text click handler.
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                int currentPosition = viewPager.getCurrentItem();
                if (currentPosition >= tabModels.size()) {
                    EventTrackAgent.onClick(v);
                    return;
                }
                SingleTabModel<T> tabModel = tabModels.get(currentPosition);
                if (tabModel == null) {
                    EventTrackAgent.onClick(v);
                    return;
                }
                String url = tabModel.url;
                if (URLCenter.isMatchQURL(url)) {
                    try {
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                EventTrackAgent.onClick(v);
            }

        });
        // Unlike tvBottom, this binds the text as it is at this moment.
        StatisticsBinder.bindStatistical(tvRight, new DefaultItemStat("text", tvRight.getText() + ""));

        // Moves the pager to the restored or default tab once the adapters and listeners are in
        // place.
        viewPager.setCurrentItem(currentTabIndex);
    }

    @Override
    protected boolean parseData(JSONObject object) throws Exception {
        boolean hasTab = false;
        // With a null object, tabModels keeps its old entries, so the result reflects the previous
        // parse.
        if (object != null) {
            //清空数据源
            tabModels.clear();
            defaultTabIndex = 0;
            JSONArray drawerArray = object.optJSONArray("drawerList");

            if (drawerArray != null) {
                int length = drawerArray.length();
                if (length > 0) {
                    //这里解析JSONArray
                    for (int i = 0; i < length; i++) {
                        SingleTabModel<T> singleTabModel = new SingleTabModel<T>();
                        // Each tab parses its items through parseTabItem, so the subclass decides
                        // the item type T.
                        singleTabModel.setParser(new SingleTabBaseModel.IparseBookItem() {
                            @Override
                            public Object parseItem(int parserItemType, JSONObject jsonItem) {
                                return parseTabItem(parserItemType, jsonItem);
                            }
                        });
                        singleTabModel.parseFromJson(drawerArray.optJSONObject(i));
                        tabModels.add(singleTabModel);
                        // If several tabs are flagged for display, the last one wins. If none is
                        // flagged, the first tab is used.
                        if (singleTabModel.display) {
                            defaultTabIndex = i;
                        }
                    }
                }
            }
        }

        // Set on every call so the next attachView recreates the tab views and adapters.
        needRebuild = true;
        // A false result tells the caller there is nothing to show, matching attachView's need for
        // at least one tab.
        if (tabModels != null && tabModels.size() > 0) {
            hasTab = true;
        }
        return hasTab;
    }

    /**
     * 解析Item中分组卡片的数据源，使用实现的卡片话子类传入的类型
     *
     * @param parseType
     * @param jsonItem
     * @return
     */
    protected T parseTabItem(int parseType, JSONObject jsonItem) {
        // By default every item comes back null; subclasses override this to build their T.
        return null;
    }

    /**
     * An index outside the tab list leaves the column id unchanged.
     */
    protected void setColumnIdForTab(View view, int index) {
        boolean hasData = tabModels != null && tabModels.size() > 0;
        if (hasData && index < tabModels.size()) {
            setColumnId(tabModels.get(index).cid);
        }
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_feed_muti_tab;
    }

    /**
     * 标题标签布局的对齐方式
     */
    protected int getTitleAlign() {
        // Default alignment 0 is passed to the title adapter; subclasses may override it.
        return 0;
    }

    //创建内容标签页的view
    public abstract List<View> createTabViews();

    /** How many books a row of a tab's grid holds. */
    protected int getSpanCount() {
        return 1;
    }

}
