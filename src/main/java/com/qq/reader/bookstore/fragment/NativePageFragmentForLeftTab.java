/*
 * Shows a tab's rank boards in the left list and the chosen board's book list in the right pager.
 * Arguments are read in onCreate and again in updateData. The boards come from the arguments' list
 * or, failing that, from loading rankPage through PageDataLoader, whose result arrives at once or
 * later as a handler message. Both paths end in onBoardsLoaded and showBoards, which need the
 * views from initView, so dataReady keeps boards that arrive earlier until onViewCreated or
 * refreshUI shows them. showBoard hands a BookListModel to an IBookListCreator that fills the
 * pager, and left taps pass through selectBoard, where the tab data listener may take the board
 * over.
 */
package com.qq.reader.bookstore.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.qq.reader.bookstore.manager.IBookListCreator;
import com.qq.reader.bookstore.manager.IFragmentRefreshListener;
import com.qq.reader.bookstore.manager.ITabDataListener;
import com.qq.reader.bookstore.module.BookListModel;
import com.qq.reader.bookstore.module.BookListWithTabs;
import com.qq.reader.bookstore.module.BookListWithoutTabs;
import com.qq.reader.bookstore.module.RankTabCache;
import com.qq.reader.module.bookstore.qnative.PageDataLoader;
import com.qq.reader.module.bookstore.qnative.item.RankBoardItem;
import com.qq.reader.module.bookstore.qnative.item.RankTabItem;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerRankBoardPage;
import com.qq.reader.module.bookstore.qnative.util.BookStackLogger;
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;
import com.ixlefen.baseutil.YWCommonUtil;
import com.xx.reader.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A level-2 tab of the book stack: the rank boards of its category (NativeServerRankBoardPage,
 * keyed by the tab's rank flag) in a list on the left, the book list of the selected board on the
 * right (RankBoardDetailAdapter through BookListWithTabs when the tab is a category of the board,
 * BookListWithoutTabs, one page per board, otherwise). A board picked on the left goes to the tab
 * data listener, which rebuilds the level-2 tabs when the board's categories differ.
 */
public class NativePageFragmentForLeftTab extends BaseFragment implements IFragmentRefreshListener {
    private static final String TAG = "NativePageFragmentForLeftTab";
    /** KEY_BOOK_LIST_TYPE of a tab whose board has category tabs. */
    private static final String LIST_TYPE_WITH_TABS = "0";

    private View rootView;
    private ListView leftList;
    private ViewPager rightPager;
    private View loadingView;
    private View failedView;
    /**
     * Reads the boards list directly, so changes to it show after notifyDataSetChanged.
     */
    private final BoardAdapter boardAdapter = new BoardAdapter();

    private NativeServerRankBoardPage rankPage;
    private ITabDataListener tabDataListener;
    private final List<RankBoardItem> boards = new ArrayList<>();
    /**
     * Set from the arguments to choose the first board shown, matched by action id; later it holds
     * the last board shown or handed to the tab listener.
     */
    private RankBoardItem selectedBoard;
    private String rankFlag;
    private String listType;
    private RankTabItem rankTabItem;
    /**
     * True once boards are known, from the arguments or a load, so views made later still show
     * them.
     */
    private boolean dataReady;

    public void registerTabDataListener(ITabDataListener listener) {
        tabDataListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read first so rankPage and the boards exist before the base fragment's own
        // onCreate runs.
        readArgs(getHashArguments());
        super.onCreate(savedInstanceState);
    }

    /** Reads the tab's arguments (BookStack2LvTabCallbackHandler.buildTabArgs) and makes the board page. */
    private void readArgs(HashMap args) {
        // Null arguments leave every field as it was; a null rankPage later shows the error view.
        if (args == null) {
            return;
        }
        rankFlag = (String) args.get("URL_BUILD_PERE_RANK");
        Object type = args.get("KEY_BOOK_LIST_TYPE");
        // String.valueOf accepts any object here: an Integer 0 becomes "0" and matches
        // LIST_TYPE_WITH_TABS.
        listType = type != null ? String.valueOf(type) : null;
        rankTabItem = (RankTabItem) args.get("KEY_BUILD_PERE_RANK_TAB_ITEM");
        selectedBoard = (RankBoardItem) args.get("KEY_BUILD_PERE_RANK_ITEM");
        Bundle bundle = new Bundle();
        bundle.putString("KEY_JUMP_PAGENAME", (String) args.get("KEY_JUMP_PAGENAME"));
        bundle.putString("URL_BUILD_PERE_RANK", rankFlag);
        // A new page is made on every read, so updateData drops a page loaded earlier.
        rankPage = new NativeServerRankBoardPage(bundle);
        // Non-board elements are skipped; a missing or non-list entry leaves the list empty, which
        // makes onLoading and updateData load the page.
        boards.clear();
        Object list = args.get("KEY_BUILD_RANK_LIST");
        if (list instanceof List) {
            for (Object board : (List) list) {
                if (board instanceof RankBoardItem) {
                    boards.add((RankBoardItem) board);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and reused if the view is made again; initView then looks the views up
        // anew.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.book_stack_left_tab_layout, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        // Shows boards that arrived before the views existed; otherwise a load result shows them
        // later.
        if (dataReady || !boards.isEmpty()) {
            showBoards();
        }
    }

    public void initView() {
        leftList = rootView.findViewById(R.id.left_tab_list);
        rightPager = rootView.findViewById(R.id.right_view_pager);
        loadingView = rootView.findViewById(R.id.loading_layout);
        failedView = rootView.findViewById(R.id.loading_failed_layout);
        leftList.setAdapter(boardAdapter);
        leftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectBoard(position);
            }
        });
        failedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reLoadData();
            }
        });
    }

    /** Boards given in the arguments are shown at once; else the board page loads. */
    @Override
    public void onLoading() {
        if (!boards.isEmpty()) {
            // Only flags the boards; onViewCreated or refreshUI shows them.
            dataReady = true;
            return;
        }
        loadBoards(false);
    }

    private void loadBoards(boolean refresh) {
        if (rankPage == null) {
            loadViewError();
            return;
        }
        // A true result is taken as data already there and shown at once; on false the loading
        // view waits for the message handled in handleMessageImp.
        if (PageDataLoader.getInstance().loadPage(getApplicationContext(), rankPage, getHandler(), refresh)) {
            onBoardsLoaded(rankPage);
        } else {
            showLoading();
        }
    }

    /** Loads the boards again from the server. */
    public void reLoadData() {
        loadBoards(true);
    }

    @Override
    protected boolean handleMessageImp(Message msg) {
        switch (msg.what) {
            // Both codes are treated as a loaded page and 500004 as a failure; any other code goes
            // to the base class.
            case 500000:
            case 500001:
                if (msg.obj instanceof NativeBasePage) {
                    NativeBasePage page = (NativeBasePage) msg.obj;
                    // Data from another page object is copied into rankPage, so rankPage stays the
                    // page whose tab cache selectBoard reads.
                    if (page != rankPage && rankPage != null) {
                        rankPage.copyFrom(page);
                    }
                    onBoardsLoaded(rankPage);
                }
                return true;
            case 500004:
                loadViewError();
                return true;
            default:
                return super.handleMessageImp(msg);
        }
    }

    private void onBoardsLoaded(NativeServerRankBoardPage page) {
        RankTabCache cache = page.getRankTabCache();
        // The cache replaces the boards; a null cache leaves none, so showBoards shows the error
        // view.
        boards.clear();
        if (cache != null) {
            boards.addAll(cache.getBoards());
        }
        dataReady = true;
        // Before the views exist only dataReady is set; onViewCreated shows the boards later.
        if (rootView != null && leftList != null) {
            showBoards();
        }
    }

    /** Fills the left list and shows the board the tab names (the first when none matches). */
    private void showBoards() {
        hideLoading();
        // An empty board list counts as a failure and offers the retry view.
        if (boards.isEmpty()) {
            loadViewError();
            return;
        }
        boardAdapter.notifyDataSetChanged();
        int index = 0;
        if (selectedBoard != null) {
            for (int i = 0; i < boards.size(); i++) {
                // Matched by action id, not by object, so the named board is found again among
                // freshly loaded boards; no match keeps index 0.
                if (boards.get(i).getActionId() == selectedBoard.getActionId()) {
                    index = i;
                    break;
                }
            }
        }
        showBoard(index);
    }

    /** A board picked on the left: the level-2 tabs are told first, then the list shows it. */
    private void selectBoard(int position) {
        if (position < 0 || position >= boards.size()) {
            return;
        }
        RankBoardItem last = selectedBoard;
        RankBoardItem board = boards.get(position);
        if (tabDataListener != null) {
            // The listener gets 0 for a with-tabs list type and 1 otherwise.
            int type = LIST_TYPE_WITH_TABS.equals(listType) ? 0 : 1;
            // When the listener takes the board, it is only remembered as selected and not shown
            // here; last is the board selected before this tap.
            if (tabDataListener.shouldUpdateTab(rankPage != null ? rankPage.getRankTabCache() : null, board, last, type)) {
                selectedBoard = board;
                return;
            }
        }
        showBoard(position);
    }

    private void showBoard(int position) {
        // position must be in range: selectBoard checks it, and showBoards passes an index into a
        // non-empty list.
        selectedBoard = boards.get(position);
        boardAdapter.selected = position;
        boardAdapter.notifyDataSetChanged();
        leftList.setSelection(position);
        BookListModel model = new BookListModel();
        model.setFragment(this);
        model.setFragmentManager(getChildFragmentManager());
        model.setBoard(selectedBoard);
        // A copy, so clearing this fragment's boards later does not empty the model's list.
        model.setBoardItems(new ArrayList<>(boards));
        model.setTab(rankTabItem);
        model.setTitle(selectedBoard.getTitle());
        model.setSubtitle(rankFlag);
        model.setExtraParams(getHashArguments());
        // With-tabs needs both list type "0" and a tab item; otherwise each board gets its own
        // page.
        IBookListCreator creator = LIST_TYPE_WITH_TABS.equals(listType) && rankTabItem != null
                ? new BookListWithTabs() : new BookListWithoutTabs();
        creator.setViewPager(rightPager);
        creator.setBookListModel(model);
        // Only per-board lists move the pager to the board's index, without animation.
        if (!(creator instanceof BookListWithTabs)) {
            rightPager.setCurrentItem(position, false);
        }
    }

    public void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        if (failedView != null) {
            failedView.setVisibility(View.GONE);
        }
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void refreshUI() {
        // Redraws only when the views exist and boards are known.
        if (rootView != null && leftList != null && (dataReady || !boards.isEmpty())) {
            showBoards();
        }
    }

    @Override
    public void updateData(HashMap<String, Object> map) {
        if (map == null) {
            return;
        }
        // The new map replaces the stored arguments and is read again; a board list that arrives
        // with it is only flagged ready, not shown here.
        setHashArguments(map);
        readArgs(map);
        if (boards.isEmpty()) {
            dataReady = false;
            loadBoards(false);
        } else {
            dataReady = true;
        }
    }

    @Override
    public void loadViewError() {
        // Logged with the rank flag so the failing tab can be told apart.
        BookStackLogger.logError(TAG, "loadViewError rankFlag: " + rankFlag);
        hideLoading();
        if (failedView != null) {
            failedView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void clearData() {
        boards.clear();
        dataReady = false;
        // -1 removes the highlight, and clearing the pager adapter empties the right side.
        boardAdapter.selected = -1;
        boardAdapter.notifyDataSetChanged();
        if (rightPager != null) {
            rightPager.setAdapter(null);
        }
    }

    /** The board titles of the left list; the selected one is highlighted. */
    private class BoardAdapter extends BaseAdapter {
        /**
         * Index of the highlighted row, -1 for none; set by showBoard.
         */
        int selected = -1;

        @Override
        public int getCount() {
            return boards.size();
        }

        @Override
        public Object getItem(int position) {
            return boards.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as TextViews; new ones are centered with a 48 dp minimum
            // height.
            TextView view = (TextView) convertView;
            if (view == null) {
                view = new TextView(parent.getContext());
                view.setGravity(Gravity.CENTER);
                view.setMinHeight(YWCommonUtil.dpToPx(48f));
            }
            String title = boards.get(position).getTitle();
            // A null or empty title shows as empty text.
            view.setText(TextUtils.isEmpty(title) ? "" : title);
            view.setSelected(position == selected);
            view.setTextColor(parent.getResources().getColor(position == selected
                    ? R.color.store_left_tab_text_selected : R.color.store_left_tab_text));
            return view;
        }
    }
}
