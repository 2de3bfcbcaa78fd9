/*
 * Shows a server-driven list of book cards with a filter bar: a top search-tab selector plus a
 * horizontal row of classify tags, which can be pinned over the list. The first page is built from
 * the entry Bundle in loadPage, and later pages or filter results come from loadNextPage.
 * PageDataLoader reports each result to mHandler, handleMessageImp copies it into mHoldPage or
 * mNextPage, and notifyData merges it and binds NativeBookStroeAdapter. Every filter action
 * becomes message 10000002, which doSelect turns into a forced next-page load. mCurPageStatus is
 * shared by all these paths as a busy flag, so only one next-page request is in flight at a time.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.qq.reader.common.imageloader.Imageloader;
import com.qq.reader.common.imageloader.core.listener.PauseOnScrollListener;
import com.qq.reader.common.widget.SwipeRefreshLayout;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.PageDataLoader;
import com.qq.reader.module.bookstore.qnative.PageManager;
import com.qq.reader.module.bookstore.qnative.adapter.NativeBookStroeAdapter;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.MainFreeTabSearchTitleCard;
import com.qq.reader.module.bookstore.qnative.listener.ScrollListenerWrapper;
import com.qq.reader.module.bookstore.qnative.page.BaseNativeServerComposeParentPage;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.page.NativeBaseServerPage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerComposeParentPageOfFreeBG;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPageOfClassify;
import com.qq.reader.module.bookstore.search.AbsSearchTabView;
import com.qq.reader.module.bookstore.search.ClassifyHorizontalScrollerLayout;
import com.qq.reader.module.bookstore.search.DistinctSearchTabListener;
import com.qq.reader.module.bookstore.search.OnSearchTabSelectedListener;
import com.qq.reader.module.bookstore.search.SearchTabDefDataCreater;
import com.qq.reader.module.bookstore.search.SearchTabInfo;
import com.qq.reader.module.feed.activity.tabfragment.ImmConfigConstruct;
import com.qq.reader.module.feed.activity.tabfragment.ListViewScrollListener;
import com.qq.reader.module.sns.question.card.ConfigurableEmptyCard;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.pullupdownlist.XListView;
import com.qq.reader.widget.TabInfo;
import com.tencent.theme.ISkinnableActivityProcessor;
import com.tencent.util.WeakReferenceHandler;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.rdm.RDM;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class NativePageFragmentSelectedAble extends NativePageFragment implements Handler.Callback, AbsListView.OnScrollListener, ImmConfigConstruct.ChildConfig {
    /**
     * Value of mCurPageStatus while a next-page request is in flight; the code compares against
     * the literal 1.
     */
    protected static final int STATUS_BUSY = 1;
    /**
     * Value of mCurPageStatus when no next-page request is pending; loadNextPage only starts a
     * request in this state.
     */
    protected static final int STATUS_FREE = 0;
    private static final String TAG = "NativePageFragmentSelectedAble";
    private ClassifyHorizontalScrollerLayout classifyContainer;
    private String curActionTag;
    /**
     * JSON text of the last applied actionId/actionTag pair, rewritten on every selection.
     */
    private String curSearchParam;
    /**
     * actionId from the entry Bundle; loadPage restores it into enterBundle, and a deselected
     * classify tag falls back to it.
     */
    private String defaultActionId;
    private String defaultActionTag;
    private NativeBookStroeAdapter mAdapter;
    protected WeakReferenceHandler mHandler;
    private View mNoResultLayout;
    private ImmConfigConstruct.ParentObserver parentObserver;
    protected RelativeLayout rl_parentLayout;
    protected View root;
    /**
     * Reused buffer for the window position of the in-list search card; allocated together with
     * topSelectorContainerLocation.
     */
    private int[] searchCardAnchorLocation;
    private MainFreeTabSearchTitleCard searchTitleCard;
    private SwipeRefreshLayout swipeRefresh;
    private View topSelectorContainer;
    private View topSelectorContainerAnchor;
    /**
     * Window position of the pinned-bar anchor, measured once on first need in onScroll and then
     * reused.
     */
    private int[] topSelectorContainerLocation;
    protected View mLoadingProgress = null;
    protected View mFailedLayout = null;
    protected Bundle enterBundle = null;
    protected Bundle mNextBundle = null;
    public NativeBasePage mNextPage = null;
    private boolean isFromCharts = false;
    /**
     * 0 means idle and 1 means a next page is loading (see STATUS_FREE / STATUS_BUSY).
     */
    protected int mCurPageStatus = 0;
    protected XListView mXListView = null;
    private AbsSearchTabView mTopSearchSelector = null;
    private String curActionId = "";
    /**
     * Index of the last card of the first page, or -1 before any first page has cards; it is used
     * as the scroll target for the search title card.
     */
    private int firstPageLastIndex = -1;
    /**
     * Index of the MainFreeTabSearchTitleCard in mHoldPage's cards, or -1 when not yet found or
     * after cards were appended.
     */
    private int searchCardIndex = -1;
    /**
     * False after a first page is bound; set true once the type-2 filter bar has been built from
     * an appended page, which switches onLoadMore from re-selecting to plain paging.
     */
    private boolean initTopBar = false;
    /**
     * Tracks whether topSelectorContainer is currently shown, so visibility is only changed on
     * transitions.
     */
    private boolean showTop = false;
    /**
     * Scroll value passed to the parent observer on resume; computed in onScroll.
     */
    private int lastScrollY = 0;

    /**
     * Joins integers with commas and drops the trailing one, e.g. [3, 7] builds "3,7," and returns
     * "3,7"; null or empty input gives "".
     */
    private String combineOriginPara(List<Integer> dataList) {
        if (dataList == null || dataList.isEmpty()) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        for (Integer origin : dataList) {
            result.append(origin);
            result.append(",");
        }
        // Any non-empty list leaves at least one character plus a comma, so the last character
        // here is always the trailing comma.
        if (result.length() > 1) {
            result.replace(result.length() - 1, result.length(), "");
        }
        return result.toString();
    }

    /**
     * Shared by login, logout and same-tab click: it shows the spinner, closes any selector popup,
     * hides the pinned bar, scrolls to the top and reloads the first page with the default filter.
     */
    private void doRefreshPage() {
        this.swipeRefresh.setRefreshing(true);
        if (this.mTopSearchSelector != null && getActivity() != null) {
            this.mTopSearchSelector.dismissPopup(getActivity());
        }
        View view = this.topSelectorContainer;
        if (view != null) {
            // Hidden because the list jumps to position 0, where the in-list search card is below
            // the anchor again.
            view.setVisibility(View.GONE);
        }
        if (this.mXListView != null) {
            this.mXListView.setSelection(0);
        }
        loadPage(false);
    }

    /**
     * Copies the entry action id/tag into both the default and current fields and caches them as
     * JSON in curSearchParam; it must run after init has read enterBundle, and without a Bundle it
     * returns "" and leaves the fields as they are.
     */
    private String getInitSearchParam() {
        String searchParam = "";
        Bundle bundle = this.enterBundle;
        if (bundle != null) {
            String actionId = bundle.getString("KEY_ACTIONID");
            String actionTag = this.enterBundle.getString("KEY_ACTIONTAG");
            this.defaultActionId = actionId;
            this.defaultActionTag = actionTag;
            this.curActionId = actionId;
            this.curActionTag = actionTag;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("actionId", actionId);
                jsonObject.put("actionTag", actionTag);
                searchParam = jsonObject.toString();
                this.curSearchParam = searchParam;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return searchParam;
    }

    /**
     * Builds a single preset selection: item id 0 under sub id 2, with the item kept visible.
     */
    private ArrayList<SearchTabInfo.SearchActionTagLv3InitialDataModel> getInitSeletedItem() {
        ArrayList<SearchTabInfo.SearchActionTagLv3InitialDataModel> dataModels = new ArrayList<>();
        SearchTabInfo.SearchActionTagLv3InitialDataModel bookStatus = new SearchTabInfo.SearchActionTagLv3InitialDataModel();
        bookStatus.itemShouldInvisible = false;
        bookStatus.selectedItemIds = new int[]{0};
        bookStatus.selectedSubId = 2;
        dataModels.add(bookStatus);
        return dataModels;
    }

    /**
     * Returns KEY_JUMP_PAGENAME from the "key_data" Bundle, or null when the arguments, the Bundle
     * or the value is missing or empty.
     */
    private String getPageName() {
        Bundle bundle;
        // The Bundle is assigned inside the condition, so the last check only runs once the lookup
        // has succeeded.
        if (getHashArguments() == null || getHashArguments().get("key_data") == null || (bundle = (Bundle) getHashArguments().get("key_data")) == null || TextUtils.isEmpty(bundle.getString("KEY_JUMP_PAGENAME"))) {
            return null;
        }
        return bundle.getString("KEY_JUMP_PAGENAME");
    }

    /**
     * Clears the failed view as well, so a successful load never leaves the error layout above the
     * list.
     */
    private void hideLoadingPage() {
        hideFailedPage();
        if (this.mXListView != null) {
            this.mXListView.setVisibility(View.VISIBLE);
        }
        if (this.mLoadingProgress != null) {
            this.mLoadingProgress.setVisibility(View.GONE);
        }
    }

    /**
     * The visibility check avoids redundant layout requests.
     */
    private void hideNoResultLayout() {
        // 8 is View.GONE.
        if (this.mNoResultLayout.getVisibility() != 8) {
            this.mNoResultLayout.setVisibility(View.GONE);
        }
        if (this.mXListView != null) {
            this.mXListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds all views, wires the refresh, failure and filter callbacks, and reads the entry
     * Bundle. The callbacks read mHandler only when they fire, so creating the handler after this
     * call in onCreateView is fine.
     */
    private void init(View container) {
        this.mLoadingProgress = container.findViewById(R.id.loading_layout);
        this.mFailedLayout = container.findViewById(R.id.loading_failed_layout);
        this.rl_parentLayout = (RelativeLayout) container.findViewById(R.id.rl_parent);
        // Tapping the failed layout retries the current first page through reLoadData.
        this.mFailedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NativePageFragmentSelectedAble.this.reLoadData();
                EventTrackAgent.onClick(v);
            }
        });
        this.swipeRefresh = (SwipeRefreshLayout) container.findViewById(R.id.swipe_refreshlayout);
        this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always reloads the first page, which resets the filter to the
                // entry defaults.
                NativePageFragmentSelectedAble.this.loadPage(false);
            }
        });
        this.mNoResultLayout = container.findViewById(R.id.noresult_layout);
        this.mTopSearchSelector = (AbsSearchTabView) container.findViewById(R.id.top_selector);
        this.mTopSearchSelector.setLRMargin(YWCommonUtil.dpToPx(12.0f), YWCommonUtil.dpToPx(12.0f));
        this.mTopSearchSelector.setThirdPopBottomPadding(90);
        // onSearch receives an '&'-joined condition string; the value of the part starting with
        // "actionTag" becomes the new tag. For example "sort=1&actionTag=5" sends tag "5", while a
        // part like "actionTag=a=b" splits into three pieces and abandons the search without
        // sending anything.
        this.mTopSearchSelector.setSearchTabListener(new DistinctSearchTabListener() {
            @Override
            public void onSearch(String condition) {
                String action = "actionTag";
                String[] conditions = condition.split("&");
                for (String con : conditions) {
                    if (con.startsWith(action)) {
                        String[] itConditions = con.split("=");
                        if (itConditions.length != 2) {
                            return;
                        }
                        action = itConditions[1];
                    }
                }
                JSONObject param = new JSONObject();
                try {
                    param.put("actionId", NativePageFragmentSelectedAble.this.curActionId);
                    param.put("actionTag", action);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Message objMessage = NativePageFragmentSelectedAble.this.mHandler.obtainMessage();
                objMessage.obj = param;
                // arg1 = 1 makes the handler show the loading view before applying the selection.
                objMessage.arg1 = 1;
                objMessage.what = 10000002;
                NativePageFragmentSelectedAble.this.mHandler.sendMessage(objMessage);
                // Written after the send, but the message is handled on a later turn of the loop,
                // and doSelect overwrites curSearchParam again anyway.
                NativePageFragmentSelectedAble.this.curSearchParam = param.toString();
            }

            @Override
            public void onPageSelected(int position, int positionOffsetPixels) {
            }
        });
        this.mTopSearchSelector.setSearchTabSelectedListener(new OnSearchTabSelectedListener() {
            @Override
            public void onSearchTabItemClick(View view, int tabType, int group, String result, int subId) {
            }

            @Override
            public void onSearchTabSelected(List<SearchTabInfo.SearchActionTagLv3> searchActionTags, int group) {
            }
        });
        HashMap<String, Object> arguments = getHashArguments();
        if (arguments != null) {
            this.enterBundle = (Bundle) arguments.get("key_data");
            // A missing Bundle or flag gives false.
            this.isFromCharts = this.enterBundle != null && this.enterBundle.getBoolean("PARA_TYPE_BOOLEAN");
            if (this.enterBundle != null) {
                this.curActionId = this.enterBundle.getString("KEY_ACTIONID");
                this.curActionTag = this.enterBundle.getString("KEY_ACTIONTAG");
                String fromActivity = this.enterBundle.getString("key_from");
                // The entry source picks the selector's location mode; any other value leaves its
                // default.
                if (Objects.equals(fromActivity, "FreePage_Boy")) {
                    this.mTopSearchSelector.setUseLocation(SearchTabInfo.USE_LOCATION_FREE_BOY);
                } else if (Objects.equals(fromActivity, "FreePage_Girl")) {
                    this.mTopSearchSelector.setUseLocation(SearchTabInfo.USE_LOCATION_FREE_GIRL);
                }
            }
        }
        this.topSelectorContainer = container.findViewById(R.id.top_selector_container);
        // The pinned bar starts hidden and is only shown by onScroll once the in-list search card
        // passes the anchor.
        this.topSelectorContainer.setVisibility(View.GONE);
        this.topSelectorContainerAnchor = container.findViewById(R.id.top_selector_container_anchor);
        this.classifyContainer = (ClassifyHorizontalScrollerLayout) container.findViewById(R.id.classifyContainer);
        this.classifyContainer.setOnSearchAction(new ClassifyHorizontalScrollerLayout.OnSearchActionListener() {
            @Override
            public void onSearchAction(SearchTabInfo.SearchActionTagLv3 item, boolean selected) {
                Message objMessage = NativePageFragmentSelectedAble.this.mHandler.obtainMessage();
                JSONObject param = new JSONObject();
                try {
                    if (selected) {
                        NativePageFragmentSelectedAble.this.curActionId = String.valueOf(item.id);
                    } else {
                        NativePageFragmentSelectedAble.this.curActionId = NativePageFragmentSelectedAble.this.defaultActionId;
                    }
                    param.put("actionId", NativePageFragmentSelectedAble.this.curActionId);
                    param.put("actionTag", NativePageFragmentSelectedAble.this.curActionTag);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                objMessage.obj = param;
                objMessage.arg1 = 1;
                objMessage.what = 10000002;
                NativePageFragmentSelectedAble.this.mHandler.sendMessage(objMessage);
            }
        });
        if (this.mXListView == null) {
            initListView();
        }
    }

    /**
     * Prepares paging on the list. Load-more is enabled when the page has a newer version or
     * isShowLoadAllInFirstPage is true. Without a newer version the footer shows "all loaded" and
     * no load-more listener is attached.
     */
    private void initCardListView() {
        if (getActivity() != null) {
            if (this.mXListView == null) {
                initListView();
            }
            if (this.mHoldPage != null) {
                this.mXListView.setVisibility(View.VISIBLE);
                boolean showAll = this.mHoldPage.isNewerVersion() | isShowLoadAllInFirstPage();
                this.mXListView.setPullLoadEnable(showAll);
                if (!this.mHoldPage.isNewerVersion()) {
                    this.mXListView.showLoadAll();
                    return;
                }
                this.mXListView.setXListViewListener(new XListView.IXListViewListener() {
                    @Override
                    public void onLoadMore() {
                        // Until the filter bar exists, load-more re-sends the current selection,
                        // which goes through doSelect to a forced page-1 request. After that it
                        // asks for an ordinary next page via message 500005.
                        if (!NativePageFragmentSelectedAble.this.initTopBar) {
                            Message message = NativePageFragmentSelectedAble.this.mHandler.obtainMessage();
                            JSONObject param = new JSONObject();
                            try {
                                param.put("actionId", NativePageFragmentSelectedAble.this.curActionId);
                                param.put("actionTag", NativePageFragmentSelectedAble.this.curActionTag);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Sent as a String rather than a JSONObject; the handler parses
                            // msg.obj.toString(), so both forms work.
                            message.obj = param.toString();
                            // arg1 = 0 keeps the loading view hidden during this background load.
                            message.arg1 = 0;
                            message.what = 10000002;
                            NativePageFragmentSelectedAble.this.mHandler.sendMessage(message);
                            return;
                        }
                        NativePageFragmentSelectedAble.this.mHandler.sendEmptyMessage(500005);
                    }
                });
                this.mXListView.resetFooter();
            }
        }
    }

    /**
     * Binds the first page: it ensures the list and adapter exist, falling back to the application
     * context when the fragment has no activity. Adapter reset is then chosen the same way as in
     * notifyData and refresh.
     */
    private void initConfigBookCardUI() {
        initCardListView();
        if (this.mAdapter == null) {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                this.mAdapter = new NativeBookStroeAdapter(ReaderApplication.getApplicationImp());
            } else {
                this.mAdapter = new NativeBookStroeAdapter(activity);
            }
        }
        hideNoResultLayout();
        this.mAdapter.setPage(this.mHoldPage);
        boolean forceNotify = this.mAdapter.needResetAdapter();
        if (this.mXListView != null) {
            // setAdapter rebuilds all rows; notifyDataSetChanged is used only when the adapter
            // says no reset is needed and one is already attached.
            if (forceNotify || this.mXListView.getAdapter() == null) {
                this.mXListView.setAdapter(this.mAdapter);
            } else {
                this.mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Looks up the list inside root, so root must already be inflated.
     */
    private void initListView() {
        Logger.d("NativePageFragmentSelectedAble", "initCardListView " + this);
        this.mXListView = (XListView) this.root.findViewById(R.id.list_layout);
        this.mXListView.setCrashTag("NativePageFragmentSelectedAble");
        // Only the surrounding SwipeRefreshLayout handles pull-down; the list handles pull-up
        // paging only.
        this.mXListView.setPullRefreshEnable(false);
        // The wrapper feeds scroll events both to the image-loader pause listener and to this
        // fragment's onScroll.
        this.mXListView.setOnScrollListener(new ScrollListenerWrapper(new PauseOnScrollListener(Imageloader.getInstance(getContext()), false, true), this));
        Bundle bundle = new Bundle();
        if (!(this.mHoldPage == null || ((NativeServerPageOfClassify) this.mHoldPage).getInfoJson() == null)) {
            bundle.putString("classify_list", ((NativeServerPageOfClassify) this.mHoldPage).getInfoJson().toString());
        }
    }

    /**
     * Starts one next-page request unless another is pending. A forced call (filter change)
     * requests page index 1 with action "ptype2". An ordinary call uses the held page's version as
     * the index with "ptype1", and adds the index and "nextpage" signal only when that index is
     * non-zero. With nothing newer and no force, it only hides the loading view and footer.
     */
    private void loadNextPage(boolean forceRefresh) {
        if (this.mCurPageStatus != 0) {
            return;
        }
        if (this.mHoldPage.isNewerVersion() || forceRefresh) {
            // A copy, so paging keys never leak into enterBundle, which loadPage reuses for the
            // first page.
            this.mNextBundle = new Bundle(this.enterBundle);
            long j = this.mHoldPage.getVersion();
            if (forceRefresh) {
                j = 1;
            }
            if (j != 0) {
                this.mNextBundle.putLong("KEY_PAGEINDEX", j);
                this.mNextBundle.putString("URL_BUILD_PERE_SIGNAL", "nextpage");
            }
            if (forceRefresh) {
                this.mNextBundle.putString("page_action", "ptype2");
            } else {
                this.mNextBundle.putString("page_action", "ptype1");
            }
            this.mNextPage = PageManager.getInstance().createPage(this.mNextBundle, this);
            // Marked busy before the load so a second scroll or selection cannot start a parallel
            // request; the 500000/500001 and 500004 handlers clear it.
            this.mCurPageStatus = 1;
            this.mNextPage.setPageLimit(1001);
            PageDataLoader.getInstance().loadPage(getApplicationContext(), this.mNextPage, this.mHandler, false);
            return;
        }
        hideLoadingPage();
        if (this.mXListView != null) {
            this.mXListView.hideFooter();
        }
    }

    /**
     * Rebuilds mHoldPage from enterBundle with the default action id/tag and "ptype0", discarding
     * any filter doSelect wrote there. Without an entry Bundle it just stops the refresh spinner.
     */
    private void loadPage(boolean isRefresh) {
        if (this.enterBundle != null) {
            Logger.d("NativePageFragmentSelectedAble", "loadPage " + this.enterBundle.toString());
            this.enterBundle.putString("KEY_ACTIONID", this.defaultActionId);
            this.enterBundle.putString("KEY_ACTIONTAG", this.defaultActionTag);
            this.enterBundle.putString("page_action", "ptype0");
            // Ensures the first-page request carries no next-page signal.
            this.enterBundle.remove("URL_BUILD_PERE_SIGNAL");
            this.mHoldPage = PageManager.getInstance().createPage(this.enterBundle, this);
            tryObtainDataWithNet(isRefresh);
            return;
        }
        this.swipeRefresh.setRefreshing(false);
    }

    /**
     * Scrolls so the last card of the first page sits above the list top and the search title card
     * comes into view. The offset is the title height (44dp if unknown) plus 2dp + 2px + 8dp. At
     * density 3 with an unknown title: 132 + 6 + 2 + 24 = 164, and with a 600px card the item top
     * is set at -764.
     */
    private void moveListViewToShowSearchTitleCard() {
        if (this.firstPageLastIndex != -1 && this.mHoldPage != null && this.mHoldPage.getCards() != null && this.firstPageLastIndex < this.mHoldPage.getCards().size()) {
            View firstCard = this.mHoldPage.getCards().get(this.firstPageLastIndex).getCardRootView();
            int firstPageHeight = 0;
            if (firstCard != null) {
                firstPageHeight = firstCard.getHeight();
            }
            final int h = firstPageHeight;
            // Posted 100 ms later on the list's queue, so it runs after the current event and any
            // pending adapter change have been handled.
            this.mXListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int offset = 0;
                    if (NativePageFragmentSelectedAble.this.searchTitleCard != null) {
                        View cardView = NativePageFragmentSelectedAble.this.searchTitleCard.getCardRootView();
                        if (cardView != null) {
                            View titleView = cardView.findViewById(R.id.card_title);
                            if (titleView != null) {
                                offset = 0 + titleView.getHeight();
                            }
                        }
                    }
                    if (offset == 0) {
                        offset = YWCommonUtil.dpToPx(44.0f);
                    }
                    int offset2 = (offset + YWCommonUtil.dpToPx(2.0f) + 1 + 1 + YWCommonUtil.dpToPx(8.0f));
                    NativePageFragmentSelectedAble.this.mXListView.setSelectionFromTop(NativePageFragmentSelectedAble.this.firstPageLastIndex, -h - offset2);
                }
            }, 100);
        }
    }

    /**
     * Copies the selector's first tab label onto the in-list title card; an empty label or a
     * missing card leaves it unchanged.
     */
    private void setSearchTitleCardContent() {
        String leftLabel = this.mTopSearchSelector.getTabLabel(0);
        if (!TextUtils.isEmpty(leftLabel) && this.searchTitleCard != null) {
            this.searchTitleCard.updateLeftTab(leftLabel, true);
        }
    }

    @Override
    protected void showLoadingPage() {
        // Only shows the progress view; the list stays as it is, so old content remains visible
        // under it.
        hideFailedPage();
        if (this.mLoadingProgress != null) {
            this.mLoadingProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 0 is View.VISIBLE.
     */
    private void showNoResultLayout() {
        if (this.mNoResultLayout.getVisibility() != 0) {
            this.mNoResultLayout.setVisibility(View.VISIBLE);
        }
        if (this.mXListView != null) {
            // The list keeps its space while the no-result layout shows.
            this.mXListView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Starts the spinner and loads mHoldPage; isRefresh is passed straight to PageDataLoader, and
     * the result arrives on mHandler.
     */
    private void tryObtainDataWithNet(boolean isRefresh) {
        Logger.d("NativePageFragmentSelectedAble", "tryObtainDataWithNet  in Fragment " + ((NativeServerPage) this.mHoldPage).getUrl());
        this.swipeRefresh.setRefreshing(true);
        PageDataLoader.getInstance().loadPage(getApplicationContext(), this.mHoldPage, this.mHandler, isRefresh);
    }

    /**
     * Makes the in-list title card drive the pinned filter bar: tab 0 clicks the comprehensive
     * tab, any other position clicks the select tab, and a tag clicks the matching view in
     * classifyContainer. That view's listener then sends the selection message. Each path first
     * scrolls the title card into view.
     */
    public void bindSearchTitleCardListener() {
        if (this.searchTitleCard != null) {
            this.searchTitleCard.setClickListener(new MainFreeTabSearchTitleCard.SearchTitleCardClickListener() {
                @Override
                public void onTabClick(View view, int position) {
                    NativePageFragmentSelectedAble.this.moveListViewToShowSearchTitleCard();
                    if (position == 0) {
                        NativePageFragmentSelectedAble.this.mTopSearchSelector.findViewById(R.id.ll_tab_comprehensive).performClick();
                    } else {
                        NativePageFragmentSelectedAble.this.mTopSearchSelector.findViewById(R.id.ll_tab_select).performClick();
                    }
                }
            });
            this.searchTitleCard.setSearchActionListener(new ClassifyHorizontalScrollerLayout.OnSearchActionListener() {
                @Override
                public void onSearchAction(SearchTabInfo.SearchActionTagLv3 item, boolean selected) {
                    NativePageFragmentSelectedAble.this.moveListViewToShowSearchTitleCard();
                    View tagView = NativePageFragmentSelectedAble.this.classifyContainer.findTabView(item);
                    if (tagView != null) {
                        tagView.performClick();
                    }
                }
            });
        }
    }

    /**
     * After a theme change the adapter is set again so all rows are re-created with the new skin.
     */
    @Override
    protected ISkinnableActivityProcessor.Callback createThemeChangeCallBack() {
        return new ISkinnableActivityProcessor.Callback() {
            @Override
            public void onPostThemeChanged() {
                if (NativePageFragmentSelectedAble.this.mXListView != null && NativePageFragmentSelectedAble.this.mAdapter != null) {
                    NativePageFragmentSelectedAble.this.mXListView.setAdapter(NativePageFragmentSelectedAble.this.mAdapter);
                }
            }

            @Override
            public void onPreThemeChanged() {
            }
        };
    }

    /**
     * Applies a selection: empty id or tag values fall back to enterBundle's current values. The
     * result is written back to enterBundle and the current fields, then page 1 is requested as a
     * forced next page. A null param does nothing.
     */
    public void doSelect(JSONObject param) {
        String actionId;
        String actionTag;
        if (param != null) {
            this.curSearchParam = param.toString();
            actionId = param.optString("actionId");
            actionTag = param.optString("actionTag");
            setSearchTitleCardContent();
            if (TextUtils.isEmpty(actionId) && this.enterBundle != null) {
                actionId = this.enterBundle.getString("KEY_ACTIONID");
            }
            if (TextUtils.isEmpty(actionTag) && this.enterBundle != null) {
                actionTag = this.enterBundle.getString("KEY_ACTIONTAG");
            }
            if (this.enterBundle != null) {
                this.enterBundle.putString("KEY_ACTIONID", actionId);
                this.enterBundle.putString("KEY_ACTIONTAG", actionTag);
            }
            this.curActionId = actionId;
            this.curActionTag = actionTag;
            // Ignored while another next-page request is busy, so a selection made during paging
            // is dropped.
            loadNextPage(true);
        }
    }

    /**
     * Records the first MainFreeTabSearchTitleCard position; with none, searchCardIndex stays -1
     * and onScroll searches again on each call.
     */
    public void findSearchTitleCard() {
        List<BaseCard> cards = this.mHoldPage.getCards();
        int len = cards.size();
        int i = 0;
        while (i < len) {
            if (!(cards.get(i) instanceof MainFreeTabSearchTitleCard)) {
                i++;
            } else {
                this.searchCardIndex = i;
                return;
            }
        }
    }

    @Override
    public Activity getFromActivity() {
        return getActivity();
    }

    /**
     * The "key_from" value from the entry Bundle, or "" with no Bundle; notifyData uses it to
     * choose the default tab asset.
     */
    public String getJumpPageType() {
        if (this.enterBundle != null) {
            return this.enterBundle.getString("key_from");
        }
        return "";
    }

    @Override
    public int getLastScrollY() {
        return 0;
    }

    @Override
    public int getRedDotColor() {
        return getResources().getColor(com.xx.pay.R.color.keep_red500);
    }

    @Override
    public int[] getTopColorsNoScrollTop() {
        // Four entries; the third is a drawable resource id rather than a resolved color.
        return new int[]{getResources().getColor(com.xx.pay.R.color.common_color_blue500), getResources().getColor(com.xx.pay.R.color.common_color_gray900), com.xx.pay.R.drawable.translucent, getResources().getColor(com.xx.pay.R.color.common_color_gray900)};
    }

    @Override
    public int[] getTopColorsScrollTop() {
        return new int[]{getResources().getColor(com.xx.pay.R.color.common_color_blue500), getResources().getColor(com.xx.pay.R.color.common_color_gray900), com.xx.pay.R.drawable.skin_gray0, getResources().getColor(com.xx.pay.R.color.common_color_gray900)};
    }

    public XListView getXListView() {
        return this.mXListView;
    }

    /** The messages of the fragment's own handler (mHandler) go to handleMessageImp. */
    @Override
    public boolean handleMessage(Message msg) {
        // Handles all messages through the same switch as the base class's dispatch.
        return handleMessageImp(msg);
    }

    @Override
    protected boolean handleMessageImp(Message msg) {
        switch (msg.what) {
            // Shows a toast and asks doFunction for function type 3; doFunction is empty in this
            // class.
            case 111:
                ReaderToast.makeTextWithMessage(getApplicationContext(), "登录态失效，请重新登录", 0).show();
                Bundle data = new Bundle();
                data.putInt("function_type", 3);
                doFunction(data);
                return true;
            case 7000002:
                refresh();
                return true;
            case 500002:
                loadPage(true);
                return true;
            // Load failure: a failed next page only clears the busy state and shows a retry
            // footer, keeping the list; a failed first page shows the full failed view.
            case 500004:
                if (this.mCurPageStatus == 1) {
                    this.mNextPage = null;
                    this.mCurPageStatus = 0;
                    this.mXListView.showLoadFailed();
                } else {
                    showFailedPage();
                }
                this.swipeRefresh.setRefreshing(false);
                return true;
            case 500005:
                loadNextPage(false);
                return true;
            // Filter selection from any source; arg1 != 0 shows the loading view first. obj may be
            // a JSONObject or a String, since both are reparsed from toString().
            case 10000002:
                if (msg.obj != null) {
                    try {
                        Logger.d("NativePageFragmentSelectedAble", "Classify_selected " + msg.obj.toString());
                        if (msg.arg1 != 0) {
                            showLoadingPage();
                        }
                        doSelect(new JSONObject(msg.obj.toString()));
                        break;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        break;
                    }
                }
                break;
            // Load success. A page whose URL contains "nextpage" fills mNextPage; any other page
            // replaces mHoldPage's content. Both then go through notifyData, which tells them
            // apart by mNextPage and the busy flag.
            case 500000:
            case 500001:
                try {
                    if (msg.obj != null) {
                        Logger.d("NativePageFragmentSelectedAble", "handlerMessageImp " + msg.obj.getClass().getSimpleName());
                        if (msg.obj instanceof NativeBaseServerPage) {
                            NativeBaseServerPage page = (NativeBaseServerPage) msg.obj;
                            if (page.getUrl().contains("nextpage")) {
                                // a next page that is no longer awaited is dropped
                                if (this.mNextPage == null || this.mCurPageStatus != 1) {
                                    return true;
                                }
                                this.mNextPage.copyFrom(page);
                            } else {
                                this.mHoldPage.copyFrom(page);
                            }
                        } else if (msg.obj instanceof NativeBasePage) {
                            this.mHoldPage.copyFrom((NativeBasePage) msg.obj);
                        }
                        hideLoadingPage();
                        // 1002 marks a loaded page; onFragmentResume only checks expiry for pages
                        // with this limit.
                        this.mHoldPage.setPageLimit(1002);
                        notifyData();
                        // After a fresh first page (500001, "ptype0") that has more data, the
                        // default filter is applied at once through the same selection message.
                        // arg1 = 0 means the loading view is not shown.
                        if (this.mHoldPage.isNewerVersion() && this.mHoldPage instanceof BaseNativeServerComposeParentPage && 500001 == msg.what && "ptype0".equals(((BaseNativeServerComposeParentPage) this.mHoldPage).getPageAction())) {
                            JSONObject param = new JSONObject();
                            param.put("actionId", this.defaultActionId);
                            param.put("actionTag", this.defaultActionTag);
                            Message message = this.mHandler.obtainMessage(10000002);
                            message.obj = param;
                            message.arg1 = 0;
                            this.mHandler.sendMessage(message);
                            this.curSearchParam = param.toString();
                        }
                    } else {
                        Logger.d("NativePageFragmentSelectedAble", "msg.obj == null");
                    }
                } catch (Exception e2) {
                    Logger.d("NativePageFragmentSelectedAble", e2.toString());
                }
                this.swipeRefresh.setRefreshing(false);
                hideLoadingPage();
                return true;
        }
        return super.handleMessageImp(msg);
    }

    /**
     * Assumes init has bound mFailedLayout.
     */
    protected void hideFailedPage() {
        this.mFailedLayout.setVisibility(View.GONE);
    }

    /**
     * Returns true here, so initCardListView enables load-more even when the first page reports no
     * newer version.
     */
    public boolean isShowLoadAllInFirstPage() {
        return true;
    }

    @Override
    public boolean needImm() {
        return false;
    }

    /**
     * Merges and shows whatever the last load produced. With a pending next page it either marks
     * the end (no cards) or appends it, and on the type-2 layout it builds the filter bar once.
     * Otherwise it binds mHoldPage as a fresh first page and reports a stat event.
     */
    @Override
    public void notifyData() {
        if (!isDetached()) {
            if (this.mNextPage != null && this.mCurPageStatus == 1) {
                // An empty next page means the end of data; the busy state is still cleared below.
                if (this.mNextPage.getCards().size() <= 0) {
                    this.mXListView.showLoadAll();
                } else {
                    int preCardsSize = this.mHoldPage.getCards().size();
                    // A next page only merges when the first page had cards; otherwise it is
                    // discarded after the footer reset.
                    if (preCardsSize > 0) {
                        this.mHoldPage.addMore(this.mNextPage);
                        // Card positions may have shifted, so onScroll looks up the title card
                        // index again.
                        this.searchCardIndex = -1;
                        if ((this.mHoldPage instanceof NativeServerComposeParentPageOfFreeBG) && ((NativeServerComposeParentPageOfFreeBG) this.mHoldPage).isType2Layout()) {
                            if (!this.initTopBar) {
                                this.initTopBar = true;
                                String searchKey = ((NativeServerComposeParentPageOfFreeBG) this.mHoldPage).getSearchKey();
                                // "-1" from the page means no key, and curActionId is kept.
                                if (!"-1".equals(searchKey)) {
                                    this.curActionId = searchKey;
                                }
                                this.mTopSearchSelector.setInfoType(1);
                                String type = getJumpPageType();
                                // The default tab layout comes from an asset picked by the entry
                                // source: the boy/girl free tabs have their own files, and any
                                // other source uses the search default.
                                String path = "search/default_tab_info.txt";
                                if ("page_tab_free_boy".equals(type)) {
                                    path = "tabs/free/default_select_boy.txt";
                                } else if ("page_tab_free_girl".equals(type)) {
                                    path = "tabs/free/default_select_girl.txt";
                                }
                                this.mTopSearchSelector.setConsiderOptimize4Vip(false);
                                SearchTabInfo info = SearchTabDefDataCreater.createFromAssets(null, path);
                                info.infoType = 1;
                                this.mTopSearchSelector.setupTabs(info);
                                if (this.mHoldPage instanceof NativeServerComposeParentPageOfFreeBG) {
                                    // The server's tag list replaces the classify row only when it
                                    // is non-empty.
                                    List<SearchTabInfo.SearchActionTagLv3> tags = ((NativeServerComposeParentPageOfFreeBG) this.mNextPage).getSearchTags();
                                    if (tags != null && tags.size() > 0) {
                                        this.classifyContainer.setSearchActionTagLv3s(tags);
                                    }
                                }
                            }
                            this.searchTitleCard = ((NativeServerComposeParentPageOfFreeBG) this.mHoldPage).getTitleCard();
                            // The in-list title card reuses the classify row's tags when the
                            // server sent none.
                            if (this.searchTitleCard.getActionTags() == null || this.searchTitleCard.getActionTags().size() == 0) {
                                this.searchTitleCard.setActionTags(this.classifyContainer.getSearchActionTagLv3s());
                            }
                            bindSearchTitleCardListener();
                            setSearchTitleCardContent();
                            // Scrolls to the title card only when the list held over 1.5 times the
                            // first page's last index, e.g. with index 10 it needs more than 15
                            // cards before the append.
                            if (((float) preCardsSize) > ((float) this.firstPageLastIndex) * 1.5f) {
                                moveListViewToShowSearchTitleCard();
                            }
                        }
                    }
                    this.mXListView.resetFooter();
                    if (this.mAdapter != null) {
                        this.mAdapter.setPage(this.mHoldPage);
                        if (this.mAdapter.needResetAdapter() || this.mXListView.getAdapter() == null) {
                            this.mXListView.setAdapter(this.mAdapter);
                        } else {
                            this.mAdapter.notifyDataSetChanged();
                        }
                    }
                    // A trailing ConfigurableEmptyCard hides the footer completely; otherwise a
                    // page with no newer version shows "all loaded".
                    if (!this.mHoldPage.getCards().isEmpty() && this.mHoldPage.getCards().get(this.mHoldPage.getCards().size() - 1) instanceof ConfigurableEmptyCard) {
                        this.mXListView.hideFooter();
                    } else if (!this.mHoldPage.isNewerVersion()) {
                        this.mXListView.showLoadAll();
                    }
                }
                // Always cleared here, so another next page can be requested even when this one
                // was empty or not merged.
                this.mNextPage = null;
                this.mCurPageStatus = 0;
            } else if (this.mHoldPage != null) {
                if (this.mHoldPage instanceof NativeServerPageOfClassify) {
                    this.mHoldPage.reportStat();
                }
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("origin", this.curActionId);
                RDM.stat("event_C248", hashMap, ReaderApplication.getApplicationImp());
                List<BaseCard> cards = this.mHoldPage.getCards();
                Logger.d("NativePageFragmentSelectedAble", "  =============================     " + cards.getClass().getSimpleName() + " size " + cards.size());
                // A non-empty first page resets the filter bar state and records its last index.
                // An empty one shows the no-result layout with the list invisible.
                if (cards.size() > 0) {
                    initConfigBookCardUI();
                    this.initTopBar = false;
                    this.firstPageLastIndex = this.mHoldPage.getCards().size() - 1;
                } else {
                    this.mXListView.hideFooter();
                    showNoResultLayout();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (this.mHoldPage != null) {
            // Forwards results to the held page, which may answer through mHandler.
            this.mHoldPage.onActivityResult(requestCode, resultCode, data, this.mHandler);
        }
    }

    @Override
    public boolean onBackPress() {
        super.onBackPress();
        Logger.e("TAG", getClass().getSimpleName() + " onBackPress");
        // Returns what dismissPopup reports, or false with no selector, so the host only treats
        // back as consumed when this returns true.
        return this.mTopSearchSelector != null && this.mTopSearchSelector.dismissPopup(getFromActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the host fragment code attaches the returned root.
        this.root = inflater.inflate(R.layout.localbooklist_free_selectable_layout, (ViewGroup) null);
        init(this.root);
        // Created after init; the callbacks wired there only use it when they fire.
        this.mHandler = new WeakReferenceHandler(this);
        getInitSearchParam();
        super.onCreateView(inflater, container, savedInstanceState);
        return this.root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.mTopSearchSelector != null) {
            this.mTopSearchSelector.dismissPopup(getFromActivity());
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        AbsSearchTabView selectorBar = this.mTopSearchSelector;
        FragmentActivity activity = getActivity();
        if (selectorBar != null && activity != null) {
            selectorBar.dismissPopup(activity);
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (this.parentObserver != null) {
            // Restores the container title state from the last scroll position each time the
            // fragment becomes visible.
            this.parentObserver.changeContainerTitle(this, this.lastScrollY, true);
        }
        // Its result is not used.
        getPageName();
        boolean needUpdate = false;
        // Refreshes silently only for a page loaded before (limit 1002) whose expiry time has
        // passed.
        if (this.mHoldPage != null && this.mHoldPage.getPageLimit() == 1002) {
            if (System.currentTimeMillis() > this.mHoldPage.getExpireTime()) {
                needUpdate = true;
            }
            if (needUpdate) {
                onUpdate();
            }
        }
    }

    @Override
    public void onLoadFinished() {
    }

    @Override
    public void onLoading() {
        if (this.mHandler != null) {
            // Loading is deferred to the handler, where message 500002 runs loadPage(true).
            this.mHandler.sendEmptyMessage(500002);
        }
    }

    @Override
    public void onLogin() {
        doRefreshPage();
    }

    @Override
    public void onLogout() {
        doRefreshPage();
    }

    @Override
    public void onPreLoad() {
    }

    @Override
    public void onSameTabClick() {
        super.onSameTabClick();
        doRefreshPage();
    }

    /**
     * Keeps the pinned filter bar in step with the in-list search card. While the card's index is
     * in the visible range, its window y against the anchor decides visibility. When the list is
     * past it, the bar shows, and when the card is still below the visible range, it hides. It
     * also links the two tag scrollers and forwards scroll state to the parent observer.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (this.mHoldPage != null && this.mHoldPage.getCards() != null && this.mHoldPage.getCards().size() > 0) {
            if (this.searchCardIndex == -1) {
                findSearchTitleCard();
            }
            if (this.searchCardIndex != -1 && visibleItemCount + firstVisibleItem >= this.searchCardIndex && firstVisibleItem <= this.searchCardIndex) {
                // Links the in-list scroller and the pinned classifyContainer once, through weak
                // references in both directions, so scrolling one can follow the other without
                // either holding the other strongly.
                if (!this.classifyContainer.hasScrollSameLayout() && this.searchCardIndex < this.mHoldPage.getCards().size()) {
                    BaseCard card = this.mHoldPage.getCards().get(this.searchCardIndex);
                    if (card instanceof MainFreeTabSearchTitleCard) {
                        MainFreeTabSearchTitleCard titleCard = (MainFreeTabSearchTitleCard) card;
                        titleCard.setScrollerRef(new WeakReference<>(this.classifyContainer));
                        ClassifyHorizontalScrollerLayout scroller = titleCard.getScroller();
                        if (scroller != null) {
                            this.classifyContainer.setScrollSameLayout(new WeakReference<>(scroller));
                        }
                    }
                }
                // The search card's view is found by its "ssa" tag rather than by position.
                View searchCard = this.mXListView.findViewWithTag("ssa");
                if (searchCard != null) {
                    if (this.topSelectorContainerLocation == null) {
                        this.topSelectorContainerLocation = new int[2];
                        // Measured only once, so the anchor's position at first use is reused for
                        // all later comparisons.
                        this.topSelectorContainerAnchor.getLocationInWindow(this.topSelectorContainerLocation);
                        this.searchCardAnchorLocation = new int[2];
                    }
                    searchCard.getLocationInWindow(this.searchCardAnchorLocation);
                    // pin the top selector once the search card scrolls above its anchor
                    if (this.searchCardAnchorLocation[1] < this.topSelectorContainerLocation[1]) {
                        if (!this.showTop) {
                            this.topSelectorContainer.setVisibility(View.VISIBLE);
                            this.showTop = true;
                        }
                    } else if (this.showTop) {
                        this.topSelectorContainer.setVisibility(View.GONE);
                        this.showTop = false;
                    }
                }
            } else if (this.searchCardIndex != -1 && firstVisibleItem > this.searchCardIndex) {
                if (!this.showTop) {
                    this.topSelectorContainer.setVisibility(View.VISIBLE);
                    this.showTop = true;
                }
            } else if (this.searchCardIndex != -1 && visibleItemCount + firstVisibleItem < this.searchCardIndex && this.showTop) {
                this.topSelectorContainer.setVisibility(View.GONE);
                this.showTop = false;
            }
            try {
                // Past the first item a fixed value of ten title heights is reported; on the first
                // item the first child's top, which is zero or negative, is used. A missing child
                // throws and leaves the old value.
                if (firstVisibleItem > 0) {
                    this.lastScrollY = getContext().getResources().getDimensionPixelOffset(R.dimen.title_height_48) * 10;
                } else {
                    this.lastScrollY = view.getChildAt(0).getTop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (this.parentObserver != null) {
                ListViewScrollListener listViewScrollListener = this.parentObserver.getScrollListener(this);
                if (listViewScrollListener != null) {
                    listViewScrollListener.onListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, this);
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Reloads the held page without the refresh flag, and the spinner is stopped rather than
     * shown, so the update runs without visible progress.
     */
    public void onUpdate() {
        Logger.d("NativePageFragmentSelectedAble", "onUpdate  in Fragment " + ((NativeServerPage) this.mHoldPage).getUrl());
        this.swipeRefresh.setRefreshing(false);
        PageDataLoader.getInstance().loadPage(getApplicationContext(), this.mHoldPage, this.mHandler, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        if (this.parentObserver != null) {
            this.parentObserver.onViewCreated(view, this);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Retry from the failed view: it sets limit 1000 and fetches the current mHoldPage again with
     * refresh set, so it assumes a first page was already created.
     */
    public void reLoadData() {
        this.mHoldPage.setPageLimit(1000);
        tryObtainDataWithNet(true);
    }

    @Override
    public void refresh() {
        // Skipped while a next page is loading, so rebinding cannot race the append in notifyData.
        if (this.mCurPageStatus != 1) {
            try {
                if (this.mHoldPage != null) {
                    // Rebuilds cards from existing data without a network request; an empty result
                    // leaves the adapter untouched.
                    this.mHoldPage.refreshCards();
                    List<BaseCard> list2 = this.mHoldPage.getCards();
                    if (list2 != null && list2.size() > 0) {
                        if (this.mAdapter != null) {
                            this.mAdapter.setPage(this.mHoldPage);
                            if (this.mAdapter.needResetAdapter() || this.mXListView.getAdapter() == null) {
                                this.mXListView.setAdapter(this.mAdapter);
                            } else {
                                this.mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Logger.d("NativePageFragmentSelectedAble", e.toString());
            }
        }
    }

    @Override
    public void setObserver(ImmConfigConstruct.ParentObserver parentObserver) {
        this.parentObserver = parentObserver;
    }

    @Override
    public void setTabInfo(TabInfo info) {
    }

    /**
     * Always hides the progress view and toasts the error. The full failed layout is shown only
     * when the list is missing or not visible, so an existing list stays on screen.
     */
    protected void showFailedPage() {
        if (this.mLoadingProgress != null) {
            this.mLoadingProgress.setVisibility(View.GONE);
        }
        ReaderToast.makeText(getApplicationContext(), R.string.dialog_net_error, 0).show();
        if (this.mXListView == null || this.mXListView.getVisibility() != 0) {
            this.mFailedLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void doFunction(Bundle data) {
    }
}
