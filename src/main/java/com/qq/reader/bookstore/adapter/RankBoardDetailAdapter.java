/*
 * Builds rank-board detail pages, one per RankBoardItem, choosing the fragment type from each
 * item's action tag and filling its argument bundle from the item and the shared BookListModel.
 * The builders read the model, so setBookListModel must come before pages are created. Filter
 * state that rank pages report through onLoadPageWithFilter is kept per tab and reused when that
 * tab's fragment is rebuilt. A builder that returns null or throws NullPointerException falls back
 * to a NativePageFragmentforOther, so getFragment never returns null.
 */
package com.qq.reader.bookstore.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.fragment.app.FragmentManager;

import com.qq.reader.bookstore.fragment.BookStoreTagSplitFragment;
import com.qq.reader.bookstore.fragment.NativePageFragmentForStackChild;
import com.qq.reader.bookstore.fragment.NativePageFramentforTenYearsRank;
import com.qq.reader.bookstore.manager.BookStackTabHandler;
import com.qq.reader.bookstore.module.BookListModel;
import com.qq.reader.module.bookstore.qnative.fragment.BookStoreMoreTagFragment;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentforOther;
import com.qq.reader.module.bookstore.qnative.item.RankBoardItem;
import com.qq.reader.module.bookstore.qnative.item.RankItem;
import com.qq.reader.module.bookstore.qnative.item.RankTabItem;
import com.qq.reader.module.bookstore.qnative.util.BookStackLogger;
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;
import com.qq.reader.widget.adapter.SlipedFragmentStatePagerAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * 排行榜详情
 */
public class RankBoardDetailAdapter extends SlipedFragmentStatePagerAdapter<RankTabItem>
        implements NativePageFramentforTenYearsRank.OnLoadPageWithFilterCallBack {

    private BookListModel bookListModel;

    /**
     * Filter bundles keyed by tab index, written by onLoadPageWithFilter and read by
     * newStackRankFragment; entries are never removed.
     */
    private final SparseArray<Bundle> tabBundles = new SparseArray<>();

    private List<RankBoardItem> rankBoardItems;

    public RankBoardDetailAdapter(FragmentManager fm, List<RankBoardItem> items) {
        super(fm);

        this.rankBoardItems = items;
    }

    private BaseFragment newCategoryFragment(int index, RankItem rankItem) {

        // The long action id is narrowed to int and must lie in 0..getTabCount() inclusive. For
        // example, with 5 tabs, ids 0 to 5 pass, while 6 gives null, which createFragment replaces
        // with the fallback page.
        int categoryId = (int) (rankItem.getActionId());
        if (categoryId >= 0 && categoryId <= BookStackTabHandler.getInstance().getTabCount()) {

            Bundle bundle = new Bundle();
            bundle.putString("KEY_JUMP_PAGENAME", BookStackTabHandler.getInstance().getPageTitle(categoryId));
            bundle.putLong("KEY_PAGEINDEX", -1);
            bundle.putString("URL_BUILD_PERE_CATEGORY", String.valueOf(categoryId));
            bundle.putBoolean("NATIVE_FRAGMENT_RETAIN_SCREEN", false);
            setRdmValues(bundle, rankItem);

            HashMap<String, Object> map = new HashMap<>();
            map.put("key_data", bundle);

            NativePageFragmentForStackChild childFragment = new NativePageFragmentForStackChild();
            childFragment.setHashArguments(map);

            return childFragment;
        }

        return null;
    }

    private BaseFragment newStackRankFragment(final int tabIndex, final RankBoardItem boardItem) {
        // Without a model no rank page is built, and createFragment substitutes the fallback.
        if (bookListModel == null) {
            BookStackLogger.error("RankBoardDetailWithCategoryAdapter", "newStackRankFragment mBookListModel is null!");
            return null;
        }
        bookListModel.getTitle();
        RankBoardItem rankBoardItem = bookListModel.getBoard();
        RankTabItem rankTabItem = bookListModel.getTab();
        bookListModel.getBoardItems();
        NativePageFramentforTenYearsRank pageFramentforRank = new NativePageFramentforTenYearsRank();
        pageFramentforRank.setPageWithFilterCallBack(this);

        final Bundle bundle = new Bundle();
        // A bundle from an earlier onLoadPageWithFilter for this tab overrides the item's own
        // action id and tag, so a rebuilt page keeps the last filter.
        Bundle bundleCache = tabBundles.get(tabIndex);
        if (bundleCache != null) {
            bundle.putString("KEY_ACTIONID", bundleCache.getString("KEY_ACTIONID"));
            bundle.putString("KEY_ACTIONTAG", bundleCache.getString("KEY_ACTIONTAG"));
        } else {
            bundle.putString("KEY_ACTIONID", String.valueOf(boardItem.getActionId()));
            bundle.putString("KEY_ACTIONTAG", boardItem.getActionTag());
        }
        bundle.putString("KEY_JUMP_PAGENAME", "pn_rankboard_list");
        bundle.putInt("PARA_TYPE_TAB_INDEX", tabIndex);

        // The start bid and page size are set only for the board the model holds, taken from that
        // board's update time and selected index.
        if (rankBoardItem != null && rankBoardItem.equals(boardItem)) {
            bundle.putLong("KEY_FROM_BID", getFromBid(rankBoardItem));
            bundle.putInt("KEY_PAGE_SIZE", getPageSize(rankBoardItem));
        }

        bundle.putInt("style", boardItem.getStyle());
        bundle.putString("title", boardItem.getTitle());
        if (rankTabItem != null) {
            bundle.putString("cateId", rankTabItem.getTabId());
        }


        HashMap<String, Object> map = new HashMap<>();
        // RDM values come from the model's board, not from boardItem; when the model has no board,
        // setRdmValues logs and leaves them unset.
        setRdmValues(bundle, rankBoardItem);
        map.put("key_data", bundle);

        pageFramentforRank.setHashArguments(map);
        return pageFramentforRank;
    }

    private BaseFragment newMoreTagFragment(int index, RankItem rankItem) {


        int categoryId = (int) (rankItem.getActionId());
        if (categoryId >= 0 && categoryId <= BookStackTabHandler.getInstance().getTabCount()) {

            Bundle bundle = new Bundle();
            // Same range check and bundle as the category page, except the page name comes from
            // getPageSubtitle.
            bundle.putString("KEY_JUMP_PAGENAME", BookStackTabHandler.getInstance().getPageSubtitle(categoryId));
            bundle.putLong("KEY_PAGEINDEX", -1);
            bundle.putString("URL_BUILD_PERE_CATEGORY", String.valueOf(categoryId));
            bundle.putBoolean("NATIVE_FRAGMENT_RETAIN_SCREEN", false);
            setRdmValues(bundle, rankItem);

            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("key_data", bundle);
            BookStoreMoreTagFragment fragment = new BookStoreMoreTagFragment();
            fragment.setHashArguments(map);

            return fragment;
        }
        return null;
    }

    private BaseFragment newStackTagsSplitFragment(int index, RankBoardItem rankItem) {

        int categoryId = (int) (rankItem.getActionId());
        if (categoryId >= 0 && categoryId <= BookStackTabHandler.getInstance().getTabCount()) {

            Bundle bundle = new Bundle();
            bundle.putString("KEY_JUMP_PAGENAME", "split_tag");
            bundle.putLong("KEY_PAGEINDEX", -1);
            bundle.putString("KEY_ACTIONID", String.valueOf(categoryId));
            bundle.putBoolean("NATIVE_FRAGMENT_RETAIN_SCREEN", false);
            // The tag id is read from the model's tab; without a tab the key is left out and only
            // an error is logged.
            final RankTabItem tab = bookListModel.getTab();
            if (tab != null) {
                bundle.putString("KEY_BOOK_TAG_ID", tab.getTabId());
            } else {
                BookStackLogger.error("RankBoardDetailWithCategoryAdapter", "newStackTagsSplitFragment tagId empty, because of rankTabItem null!");

            }
            final HashMap<String, Object> map = new HashMap<>();
            setRdmValues(bundle, rankItem);
            map.put("key_data", bundle);

            BookStoreTagSplitFragment tagstackSplitFragment = new BookStoreTagSplitFragment();
            tagstackSplitFragment.setHashArguments(map);
            return tagstackSplitFragment;
        }


        return null;
    }

    private void setRdmValues(Bundle bundle, RankItem rankItem) {
        if (rankItem == null) {
            BookStackLogger.error("RankBoardDetailWithCategoryAdapter", "setRDMValue RankItem is null");
            return;
        }
        if (bundle == null) {
            BookStackLogger.error("RankBoardDetailWithCategoryAdapter", "setRDMValue bundle is null");
            return;
        }


        // bookListModel is dereferenced here, so a null model throws NullPointerException, which
        // createFragment catches. An empty subtitle skips both RDM keys, so they are written
        // together or not at all.
        final long actionId = rankItem.getActionId();
        final String rankFlag = bookListModel.getSubtitle();

        if (TextUtils.isEmpty(rankFlag)) {
            BookStackLogger.error("RankBoardDetailWithCategoryAdapter", "setRankFlag rankFlag is null!");
            return;
        }
        bundle.putString("KEY_RDM_ACTION_ID", String.valueOf(actionId));
        bundle.putString("KEY_RDM_RANK_FLAG", rankFlag);
    }


    /**
     * Returns 0 when no board is given; otherwise the board's update time becomes the start bid.
     */
    private long getFromBid(RankBoardItem adapter) {

        if (adapter == null) {
            BookStackLogger.error("RankBoardDetailWithCategoryAdapter", "getFromBid rankBoardItem is null");
            return 0;
        }
        return adapter.getUpdateTime();
    }

    /**
     * Returns -1 when no board is given; otherwise the board's selected index becomes the page
     * size.
     */
    private int getPageSize(RankBoardItem adapter) {
        if (adapter == null) {
            BookStackLogger.error("RankBoardDetailWithCategoryAdapter", "getPageSize rankBoardItem is null");
            return -1;
        }
        return adapter.getSelectedIndex();
    }

    private BaseFragment createFragment(int tabIndex) {

        BaseFragment fragment = null;

        // A null list or an index past its end skips straight to the fallback page.
        if (rankBoardItems != null && rankBoardItems.size() > tabIndex) {

            final RankBoardItem boardItem = rankBoardItems.get(tabIndex);
            // all_category builds a category page, all_label a more-tags page, new_all_label a
            // label page, and any other tag a rank page. A null action tag throws
            // NullPointerException, which the catch turns into the fallback page.
            try {

                //分类
                //  boardItem 的 actionTag
                if (boardItem.getActionTag().equals("all_category")) {
                    fragment = newCategoryFragment(tabIndex, boardItem);

                } else if (boardItem.getActionTag().equals("all_label")) {

                    fragment = newMoreTagFragment(tabIndex, boardItem);

                } else if (boardItem.getActionTag().equals("new_all_label")) {
                    fragment = newLabelFragment(tabIndex, boardItem);

                } else {
                    //正常排行榜页面
                    fragment = newStackRankFragment(tabIndex, boardItem);
                }

            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
        }

        // Guarantees a non-null page for the pager.
        if (fragment == null) {
            fragment = new NativePageFragmentforOther();
        }
        return fragment;
    }

    private BaseFragment newMergeTagsFragment(int index, RankItem rankItem) {
        int categoryId = (int) (rankItem.getActionId());
        if (categoryId >= 0 && categoryId <= BookStackTabHandler.getInstance().getTabCount()) {

            Bundle bundle = new Bundle();
            bundle.putString("KEY_JUMP_PAGENAME", BookStackTabHandler.getInstance().getPageTitle(categoryId));
            bundle.putLong("KEY_PAGEINDEX", -1);
            bundle.putString("URL_BUILD_PERE_CATEGORY", String.valueOf(categoryId));
            bundle.putBoolean("NATIVE_FRAGMENT_RETAIN_SCREEN", false);
            // Same bundle as the category page, plus isMergeTags set to true.
            bundle.putBoolean("isMergeTags", true);
            setRdmValues(bundle, rankItem);

            HashMap<String, Object> map = new HashMap<>();
            map.put("key_data", bundle);

            NativePageFragmentForStackChild childFragment = new NativePageFragmentForStackChild();
            childFragment.setHashArguments(map);

            return childFragment;
        }

        return null;
    }

    private BaseFragment newLabelFragment(int index, RankBoardItem rankItem) {
        // Tabs whose cateId is exactly split_tag get the tag split page; all others, including a
        // null tab, get the merged-tags page. A null model throws here and is caught by
        // createFragment.
        final RankTabItem rankTabItem = bookListModel.getTab();

        if (rankTabItem != null && "split_tag".equals(rankTabItem.getCateId())) {
            return newStackTagsSplitFragment(index, rankItem);
        }

        return newMergeTagsFragment(index, rankItem);
    }

    public void setBookListModel(BookListModel bookListModel) {
        this.bookListModel = bookListModel;
    }

    @Override
    public void onLoadPageWithFilter(int tab, Bundle bundle) {
        // A null bundle is ignored and keeps any earlier entry for that tab; a stored bundle only
        // affects fragments built afterwards.
        if (bundle != null) {
            tabBundles.put(tab, bundle);
        }
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public int getCount() {
        // Requires the list given to the constructor to be non-null.
        return rankBoardItems.size();
    }

    @Override
    public BaseFragment getFragment(int pos) {
        // Builds a new fragment on every call; nothing is cached here.
        return createFragment(pos);
    }
}
