/*
 * Shows a feed card with a title bar, an optional horizontal row of tag chips and a pager of books
 * grouped three per page. parseData reads the card JSON into tag models and book pages and sets
 * needsRebuild. attachView then builds the title, page views, tag list and pager in that order and
 * clears the flag. As a result, newly parsed data replaces the adapters once, while later attaches
 * reuse them and restore the last page. Pages after the first two are filled with books only on
 * the first scroll.
 */
package com.qq.reader.module.feed.card;

import android.graphics.Rect;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.bookview.GroupOf3VerBookItemTagView;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.card.model.BaseSingleTagItemModel;
import com.qq.reader.module.bookstore.qnative.card.model.WindVaneTagItemModel;
import com.qq.reader.module.bookstore.qnative.item.TagBookItem;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.feed.card.adapter.FeedWindVaneCardTitleAdapter;
import com.qq.reader.module.feed.data.impl.FeedBaseCard;
import com.qq.reader.module.feed.multitab.adapter.MultiTabContentAdapter;
import com.qq.reader.module.feed.multitab.model.SingleTabBaseModel;
import com.qq.reader.module.feed.multitab.model.SingleTabWindVaneModel;
import com.qq.reader.module.feed.multitab.view.MultiTabViewPager;
import com.qq.reader.module.feed.subtab.rbgp.FeedGirlPage;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;
import com.qq.reader.view.HorizontalRecyclerView;
import com.qq.reader.widget.FixedSpeedScroller;
import com.xx.reader.R;
import com.ixlefen.baseutil.YWCommonUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedBoyWindVaneCard extends FeedBaseCard {

    private String title;
    private String topDesc;
    private String qurl;
    private String cid;

    private MultiTabContentAdapter<TagBookItem> contentAdapter;
    private FeedWindVaneCardTitleAdapter titleAdapter;

    /**
     * One model per pager page, each holding up to three books from tagBookItems.
     */
    private List<SingleTabWindVaneModel> tabModels = new ArrayList<>();
    private List<TagBookItem> tagBookItems = new ArrayList<TagBookItem>();
    private List<View> pageViews = new ArrayList<>();
    /**
     * Maps a page index to whether setPageData has run for it; a missing entry counts as unloaded.
     */
    private SparseArray<Boolean> pageLoaded = new SparseArray<>();
    /**
     * Last page the pager settled on; kept across attaches and reset to 0 whenever the adapters
     * are rebuilt.
     */
    private int currentIndex = 0;
    /**
     * Set by parseData and cleared at the end of attachView; while true, the page views and both
     * adapters are recreated instead of reused.
     */
    private boolean needsRebuild = true;
    /**
     * Becomes true once the first scroll has loaded every remaining page, so that loop runs once
     * per adapter.
     */
    private boolean pagesPreloaded = false;
    /**
     * Kept so the previous listener can be removed before a new one is added on each attach.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    private List<WindVaneTagItemModel> tagModels = new ArrayList<>();

    /**
     * pos and tabIndex are not used here.
     */
    public FeedBoyWindVaneCard(NativeBasePage bindPage, int pos, int tabIndex) {
        super(bindPage, "FeedBoyWindVaneCard");
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_feed_windvane_boy;
    }

    /**
     * Returns true only when bookList yields at least one page; an empty or missing bookList
     * leaves tabModels empty and the card reports no data.
     */
    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {

        if (jsonObject == null) {
            return false;
        }
        title = jsonObject.optString("title");
        topDesc = jsonObject.optString("topDesc");
        qurl = jsonObject.optString("qurl");
        cid = jsonObject.optString("cid");

        tagModels.clear();
        JSONArray tagInfos;

        parseExcludeTag(jsonObject);
        tagInfos = jsonObject.optJSONArray("tagInfos");
        if (tagInfos != null && tagInfos.length() > 0) {
            for (int i = 0; i < tagInfos.length(); i++) {
                JSONObject tagInfo = tagInfos.optJSONObject(i);
                // Each tag model is created with the card's cid.
                BaseSingleTagItemModel tagItemModel = new WindVaneTagItemModel(cid);
                ((WindVaneTagItemModel) tagItemModel).parseData(tagInfo);
                tagModels.add((WindVaneTagItemModel) tagItemModel);
            }
        }

        // 解析并生成书籍列表
        tagBookItems.clear();
        tabModels.clear();
        JSONArray jsonArray = jsonObject.optJSONArray("bookList");
        if (jsonArray != null && jsonArray.length() > 0) {
            SingleTabWindVaneModel tabModel = new SingleTabWindVaneModel();
            // The tab model's book parser delegates to parseBookItem below, so overriding that
            // method changes how every book is read.
            tabModel.setBookItemParser(new SingleTabBaseModel.IparseBookItem() {
                @Override
                public TagBookItem parseBookItem(int index, JSONObject obj) {
                    return FeedBoyWindVaneCard.this.parseBookItem(index, obj);
                }
            });
            tabModel.parseBookList(jsonObject);
            tagBookItems = tabModel.bookItems;
            // Regroups the parsed books into pages of three, replacing the single model used for
            // parsing.
            tabModels = buildTabModels(tagBookItems);
        }

        //需要先置为true，确保createView，bind重排
        needsRebuild=true;
        return tabModels != null && tabModels.size() > 0;
    }

    /**
     * Creates one view per page in tabModels, so it must run after parseData has filled them.
     */
    private List<View> createPageViews() {
        List<View> views = new ArrayList<>();
        for (int i = 0; i < tabModels.size(); i++) {
            GroupOf3VerBookItemTagView pageView = new GroupOf3VerBookItemTagView(getEvnetListener().getFromActivity(),
                    getBookCoverType());
            pageView.setExtraInfo(1, true);
            views.add(pageView);
        }
        return views;
    }

    /**
     * Rebuilding the views invalidates pageLoaded and the saved position, so both are reset. The
     * clamp also covers a page list that shrank below the saved index; with no pages the index
     * stays 0.
     */
    private void ensurePageViews() {
        if (pageViews == null || pageViews.size() <= 0 || needsRebuild ) {
            pageViews = createPageViews();
            currentIndex = 0;
            pageLoaded.clear();
        }
        if(currentIndex>=tabModels.size()||currentIndex<0){
            currentIndex=0;
        }
    }
    @Override
    public void attachView() {
        initCardTitle();
        ensurePageViews();
        //top 标签
        initTitleList();
        //底部滑动部分
        initContentPager();
        //创建完成，清除标志
        needsRebuild=false;
    }

    private boolean isPageUnloaded(int index) {
        return pageLoaded.get(index)==null||!pageLoaded.get(index);
    }

    private void initContentPager() {
        final MultiTabViewPager pager = ViewHolder.get(getCardRootView(), R.id.windvane_common_tab_viewpager);
        // With a limit of 2, the pager keeps two pages on each side of the current one attached.
        pager.setOffscreenPageLimit(2);
        setFixedSpeedScroller(pager);

        int size = tabModels != null ? tabModels.size() : 0;
        // The scroller is replaced before this early return, but no adapter or listener is set
        // when there are no pages.
        if (size <= 0 || currentIndex >= size) {
            return;
        }

        SingleTabWindVaneModel tabModel;
        contentAdapter = (MultiTabContentAdapter<TagBookItem>) pager.getAdapter();
        // A fresh adapter fills page 0 and, if it exists, page 1 right away; other pages wait for
        // the first scroll. A reused adapter only restores the saved page. Example: 7 books give 3
        // pages, so pages 0 and 1 load now and page 2 loads on the first scroll.
        if (contentAdapter == null || needsRebuild) {
            //新的参数
            currentIndex = 0;
            pagesPreloaded = false;
            if (size > 0) {
                tabModel = tabModels.get(currentIndex);
                contentAdapter = new MultiTabContentAdapter<>(pageViews);
                contentAdapter.setPageData(currentIndex, tabModel.bookItems, false);
                if(currentIndex + 1 < size) {
                    contentAdapter.setPageData(currentIndex + 1, tabModels.get(currentIndex + 1).bookItems, false);
                    pageLoaded.put(currentIndex + 1, Boolean.TRUE);
                }
                pager.setAdapter(contentAdapter);
             }
        }else{
            //旧的参数，读取currentIndex
            pager.setCurrentItem(currentIndex);
        }
        pageLoaded.put(currentIndex, Boolean.TRUE);
        if (pageChangeListener != null) {
            pager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // On the first scroll event after a rebuild, fills every page still marked
                // unloaded, then stops checking.
                if(!pagesPreloaded) {
                    for (int i = 0; i < tabModels.size(); i++) {
                        if(isPageUnloaded(i)) {
                            contentAdapter.setPageData(i, tabModels.get(i).bookItems, false);
                            pageLoaded.put(i, Boolean.TRUE);
                        }
                    }
                    pagesPreloaded = true;
                }
            }

            @Override
            public void onPageSelected(int position) {}

            @Override
            public void onPageScrollStateChanged(int state) {
                // The position is saved only when scrolling settles, and is ignored if it lies
                // beyond the current page count.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    int realPosition = pager.getCurrentItem();
                    if (realPosition >= tabModels.size()) {
                        return;
                    }
                    currentIndex = realPosition;
                }
            }
        };
        pager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * The layout manager and spacing are reset on every attach; removing the first decoration
     * before adding one keeps repeated attaches from stacking 8dp gaps.
     */
    private void initTitleList() {
        HorizontalRecyclerView topTabList = ViewHolder.get(getCardRootView(), R.id.windvane_common_tab_title);
        topTabList.setLayoutManager(new LinearLayoutManager(getEvnetListener().getFromActivity(), LinearLayoutManager.HORIZONTAL, false));

        if(topTabList.getItemDecorationCount()>0
                &&topTabList.getItemDecorationAt(0)!=null){
            topTabList.removeItemDecoration(topTabList.getItemDecorationAt(0));
        }
        topTabList.addItemDecoration(new SpaceItemDecoration(YWCommonUtil.dpToPx(8), LinearLayoutManager.HORIZONTAL));

        RecyclerView.Adapter adapter = topTabList.getAdapter();
        titleAdapter = (FeedWindVaneCardTitleAdapter) adapter;
        // The title adapter is rebuilt on new data or on first bind, and is told whether the card
        // sits on a FeedGirlPage; otherwise the existing adapter is refreshed.
        if (adapter == null || needsRebuild) {
            titleAdapter = new FeedWindVaneCardTitleAdapter(getEvnetListener().getFromActivity(), tagModels
                    , (getBindPage() instanceof FeedGirlPage));

            topTabList.setAdapter(titleAdapter);
        } else {
            titleAdapter.notifyDataSetChanged();
        }
        // A tag click marks the tag selected and opens its qurl. A position past the end is
        // ignored, and failures from opening the URL are only printed.
        titleAdapter.setOnItemClickListener(new FeedWindVaneCardTitleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                if (tagModels == null || position >= tagModels.size()) {
                    return;
                }
                titleAdapter.setSelectedPosition(position);
                try {
                    String qurl = tagModels.get(position).getQurl();
                    URLCenter.excuteURL(getEvnetListener().getFromActivity(), qurl);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        //有标签时才展示头部标签列表
        if(tagModels!=null&&tagModels.size()>0){
            topTabList.setVisibility(View.VISIBLE);
        }else {
            topTabList.setVisibility(View.GONE);
        }
    }

    /**
     * The whole title bar is hidden when title is empty; the right part is shown only when topDesc
     * is non-empty.
     */
    private void initCardTitle() {
        UnifyCardTitle unifyCardTitle = ViewHolder.get(getCardRootView(), R.id.layout_card_title);
        if(unifyCardTitle==null){
            return;
        }
        if (TextUtils.isEmpty(title)) {
            unifyCardTitle.setVisibility(View.GONE);
            return;
        }

        unifyCardTitle.setVisibility(View.VISIBLE);
        unifyCardTitle.setTitle(title);
        unifyCardTitle.setRightPartVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(topDesc)) {
            unifyCardTitle.setRightPartVisibility(View.GONE);
        } else {
            unifyCardTitle.setRightText(topDesc);
        }
        unifyCardTitle.setOnClickListener((v) -> {
            onTitleClick(v);
        });

        // Exposure statistics report the right-side text as did and the card's cid as cl.
        StatisticsBinder.bindStatistical(unifyCardTitle,
                new IStatistical() {
                    @Override
                    public void collect(DataSet dataSet) {
                        dataSet.put("dt", "text");
                        dataSet.put("did", topDesc);
                        dataSet.put("cl", cid);
                    }
                });

    }
    /**
     * The card's qurl opens only when topDesc is set, which is also when the right part is
     * visible; the click is tracked either way.
     */
    private void onTitleClick(View v) {
        if (!TextUtils.isEmpty(topDesc)) {
            try {
                URLCenter.excuteURL(getEvnetListener().getFromActivity(), qurl);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        EventTrackAgent.onClick(v);
    }

    /**
     * Rounds up to whole pages of three. Example: 7 books give 7 / 3 + 1 = 3 pages holding books
     * 0-2, 3-5 and 6; 6 books give exactly 2 full pages; an empty list gives none.
     */
    private List<SingleTabWindVaneModel> buildTabModels(List<TagBookItem> tagBookItems) {
        List<SingleTabWindVaneModel> tabs = new ArrayList();
        int pageNum = tagBookItems.size() % 3 == 0 ? tagBookItems.size() / 3 : tagBookItems.size() / 3 + 1;
        for (int page = 0; page < pageNum; page++) {
            List<TagBookItem> books = new ArrayList<>();
            SingleTabWindVaneModel tabBaseModel = new SingleTabWindVaneModel();
            for (int i = page * 3; i <= page * 3 + 3 - 1; i++) {
                if (i <= tagBookItems.size() - 1) {
                    books.add(tagBookItems.get(i));
                }
            }
            tabBaseModel.bookItems = books;
            tabs.add(tabBaseModel);
        }
        return tabs;
    }

    // 反射修改ViewPager的mScroller变量
    private void setFixedSpeedScroller(ViewPager viewPager) {
        // If the field is missing or cannot be set, the error is printed and the pager keeps its
        // default scroller.
        final Field mScrollerField;
        try {
            mScrollerField = ViewPager.class.getDeclaredField("mScroller");
            mScrollerField.setAccessible(true);
            FixedSpeedScroller mScroller = new FixedSpeedScroller(viewPager.getContext(), null);
            mScrollerField.set(viewPager, mScroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null JSON object yields null instead of an item.
     */
    protected TagBookItem parseBookItem(int index, JSONObject obj) {
        if (obj == null) {
            return null;
        }
        TagBookItem tagBookItem = new TagBookItem();
        tagBookItem.parseData(obj);
        return tagBookItem;
    }

    /**
     * Adds the spacing after every item except the last: on the right for horizontal lists and at
     * the bottom for vertical ones. It reads the parent's adapter, so an adapter must be set.
     */
    private static class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;
        private final int orientation;
        public SpaceItemDecoration(int spacing, int orientation) {
            this.spacing = spacing;
            this.orientation = orientation;
        }
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                if(parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1){
                    outRect.right = spacing;
                }
            } else if (orientation == LinearLayoutManager.VERTICAL) {
                if(parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1){
                    outRect.bottom = spacing;
                }
            }
        }
    }
}
