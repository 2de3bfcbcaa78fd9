/*
 * Screen for searching books and picking ones to add to a book list, acting as the View half of
 * BookListBookSearchContract while BookListBookSearchPresenter does the work. onCreate builds the
 * presenter, wires every widget, then hands the presenter the limit and the already-added books
 * from the launching Intent. Typing, the search button, the keyboard action and drop-down picks
 * are forwarded to the presenter, which answers through the contract callbacks: they fill the
 * suggestion drop-down, bind a result page to the list, toggle the loading, failed and empty
 * views, and finally return the checked books. The search and commit buttons swap places: search()
 * shows commit, switchToSearchState() shows search.
 */
package com.qq.reader.module.booklist.editbooklist.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.airbnb.lottie.LottieAnimationView;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.utils.LottieUtil;
import com.qq.reader.module.booklist.common.BookListBook;
import com.qq.reader.module.booklist.editbooklist.contract.BookListBookSearchContract;
import com.qq.reader.module.booklist.editbooklist.data.AssociateKeyWord;
import com.qq.reader.module.booklist.editbooklist.data.NativeServerPageOfBookListBookSearch;
import com.qq.reader.module.booklist.editbooklist.presenter.BookListBookSearchPresenter;
import com.qq.reader.module.bookstore.qnative.adapter.NativeBookStroeAdapter;
import com.qq.reader.module.bookstore.search.DropDownEditText;
import com.qq.reader.module.bookstore.search.SearchXListFooter;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.ProgressDialogHelper;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.pullupdownlist.XListView;
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.rdm.RDM;

import java.util.ArrayList;
import java.util.List;

public class BookListBookSearchActivity extends ReaderBaseActivity implements BookListBookSearchContract.View {
    /**
     * Intent extra key under which finishAndReturnResult puts the checked books for the caller.
     */
    public static final String ADD_BOOK_DATA_LIST_KEY = "addBookDataListKey";
    /**
     * Result code passed to setResult; it is 1, not Activity.RESULT_OK (-1), so the caller must
     * compare against this constant.
     */
    public static final int ADD_BOOK_RETURN_CODE = 1;
    private TextView pageIndicator;
    private DropDownEditText searchBar;
    private View clearButton;
    private View backButton;
    private View searchButton;
    private View commitButton;
    private View resultContainer;
    private XListView resultList;
    private View noResultView;
    LottieAnimationView loadingAnimation;
    private View loadingView = null;
    private View loadFailedView = null;
    private BookListBookSearchContract.Presenter presenter;
    private AssociateListAdapter associateAdapter;
    private NativeBookStroeAdapter resultAdapter;
    /**
     * Last page handed to setSearchResult; it stays null until the first result arrives, and while
     * null the scroll listener hides the page indicator.
     */
    private NativeServerPageOfBookListBookSearch searchPage;

    /**
     * Feeds the DropDownEditText suggestion list and supplies the text a row stands for through
     * getItemContent.
     */
    private class AssociateListAdapter extends BaseAdapter implements DropDownEditText.ItemContentProvider, DropDownEditText.ListViewOwnerProvider {
        private ArrayList<AssociateKeyWord> items = new ArrayList<>();
        private String keyword;

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Two view types, so every AssociateKeyWord type must be 0 or 1 for ListView recycling to
         * work.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int i) {
            // Positions past the end fall back to type 1 rather than throwing.
            if (i < items.size())
                return items.get(i).getType();
            return 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_keyword_item, parent, false);
            }
            TextView title = (TextView) convertView.findViewById(R.id.book_name_txt);
            ImageView icon = (ImageView) convertView.findViewById(com.xx.pay.R.id.icon);
            AssociateKeyWord item = items.get(position);
            // Type 0 rows wrap the keyword in the formatted search_by_this_keyword string; other
            // types show the keyword alone. Either way the typed keyword is highlighted.
            if (item.getType() == 0) {
                title.setText(highlight(String.format(ReaderApplication.getApplicationImp().getString(R.string.search_by_this_keyword), item.getKeyWord()), keyword));
            } else {
                title.setText(highlight(item.getKeyWord(), keyword));
            }
            return convertView;
        }

        /**
         * Colours only the first match, since indexOf finds the earliest one: text "abcab" with
         * key "ab" gets a span over 0..2. Empty text or key, or no match, returns the text
         * unstyled.
         */
        private SpannableStringBuilder highlight(String text, String key) {
            SpannableStringBuilder ret = new SpannableStringBuilder();
            ret.append(text);
            if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(key) && text.contains(key)) {
                ret.setSpan(new ForegroundColorSpan(getResources().getColor(com.xx.pay.R.color.common_color_blue500)), text.indexOf(key), text.indexOf(key) + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return ret;
        }

        @Override
        public CharSequence getItemContent(int position) {
            return items.get(position).getKeyWord();
        }

        /**
         * Copies into the adapter's own list, so later changes to the caller's list are not seen;
         * the caller must still call notifyDataSetChanged.
         */
        public void setItems(List<AssociateKeyWord> items) {
            this.items.clear();
            this.items.addAll(items);
        }

        @Override
        public void onListViewAttached(ListView listView) {
        }

        public void setKeyword(String key) {
            this.keyword = key;
        }
    }

    /**
     * An absent limit extra reads as -1. The limit and the already-added list go to the presenter
     * together in one call.
     */
    private void initData() {
        int limitNumber = getIntent().getIntExtra("addBookNumLimitKey", -1);
        ArrayList<BookListBook> mAddedBookList = getIntent().getParcelableArrayListExtra("addedBookDataListKey");
        presenter.addBooksToList(mAddedBookList, limitNumber);
    }

    private void initView() {
        loadingView = findViewById(R.id.loading_layout);
        loadingAnimation = (LottieAnimationView) loadingView.findViewById(R.id.default_progress);
        loadFailedView = findViewById(R.id.loading_failed_layout);
        searchBar = (DropDownEditText) findViewById(R.id.searchBar);
        // The keyboard is opened 200 ms after focus is gained rather than at once; the post at the
        // end of initView is what first grants that focus.
        searchBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            YWCommonUtil.showSoftInput(searchBar, BookListBookSearchActivity.this);
                        }
                    }, 200);
                }
            }
        });
        if (loadFailedView != null) {
            // Tapping the failure view retries the search with whatever text is in the bar.
            loadFailedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String key = searchBar.getText().toString();
                    search(key);

                    EventTrackAgent.onClick(view);
                }
            });
        }
        pageIndicator = (TextView) findViewById(R.id.search_pageNO);
        clearButton = findViewById(R.id.clearTextBtn);
        backButton = findViewById(R.id.websearch_header_back);
        searchButton = findViewById(R.id.searchBtn);
        commitButton = findViewById(R.id.commit_Btn);
        resultContainer = findViewById(R.id.search_result_content);
        resultList = (XListView) findViewById(R.id.search_result_list);
        noResultView = findViewById(R.id.loading_none_layout);
        resultList.setXListFooter(new SearchXListFooter(this));
        resultAdapter = new NativeBookStroeAdapter(this);

        resultList.setPullLoadEnable(true);
        resultList.setAdapter(resultAdapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // XListView may add header rows, so the raw position is shifted by the header
                // count before it is checked against the adapter size.
                int pos = position - ((ListView) parent).getHeaderViewsCount();
                if (pos < resultAdapter.getCount() && pos >= 0) {
                    RDM.stat("event_D276", null, ReaderApplication.getApplicationImp());
                    presenter.removeBook(position);
                }
                EventTrackAgent.trackAdapterItemClickWith(this, parent, view, position, id);
            }
        });
        resultList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            // The page shown is the one holding the last visible row: first 12 and visible 8 give
            // row 19, so (19) / 10 + 1 = 2. The result is capped at the page count, so it never
            // reads past the last page.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // 算出当前页码
                int currentPageSize = (firstVisibleItem + visibleItemCount - 1) / 10 + 1;
                if (searchPage == null) {
                    pageIndicator.setVisibility(View.GONE);
                    return;
                }

                int totalPage = searchPage.getPageCount();
                if (currentPageSize > totalPage) {
                    currentPageSize = totalPage;
                }
                pageIndicator.setVisibility(View.VISIBLE);
                pageIndicator.setText(currentPageSize + " / " + totalPage);
            }
        });
        resultList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onLoadMore() {
                presenter.clearSearch();
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String s = searchBar.getText().toString();
                search(s);

                EventTrackAgent.onClick(view);
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchBar.setText("");
                searchBar.hideDropDownList();
                switchToSearchState();
                showLoadFailed(false);
                showLoading(false);
                showNoResult(false);

                EventTrackAgent.onClick(view);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                YWCommonUtil.hideSoftInput(searchBar.getWindowToken(), BookListBookSearchActivity.this);
                finish();

                EventTrackAgent.onClick(view);
            }
        });
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.commit();

                EventTrackAgent.onClick(v);
            }
        });
        // Debounces automatic searches while typing: a search fires at most once per 500 ms,
        // measured from the last fired search.
        searchBar.addTextChangedListener(new TextWatcher() {

            private long lastChangeTime;
            private boolean shouldSearch;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Here i1 is the count of replaced characters and i2 the count of inserted ones. Edits
            // that do both are ignored; only a pure insert or a pure delete can arm shouldSearch.
            // Edits within 500 ms are dropped, not delayed: a search at t=0 ignores a keystroke at
            // t=300 and fires again at t=600.
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (i2 != 0 && i1 != 0) {
                    return;
                }
                long now = System.currentTimeMillis();
                if (now - lastChangeTime <= 500) {
                    return;
                }
                shouldSearch = true;
            }

            // Blank text returns before shouldSearch is cleared, so a flag armed by the edit that
            // blanked the bar lets the next non-blank edit search even inside the 500 ms window.
            @Override
            public void afterTextChanged(Editable editable) {
                String key = editable.toString().trim();
                if (TextUtils.isEmpty(key)) {
                    clearButton.setVisibility(View.GONE);
                    return;
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
                if (!shouldSearch)
                    return;
                lastChangeTime = System.currentTimeMillis();

                // The keyword is stored first so the suggestion rows that come back can highlight
                // it.
                associateAdapter.setKeyword(key);
                presenter.searchBooks(key);
                shouldSearch = false;
            }
        });
        associateAdapter = new AssociateListAdapter();
        searchBar.setAdapter(associateAdapter);
        searchBar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                AssociateKeyWord item = (AssociateKeyWord) associateAdapter.getItem(i);
                search(item.getKeyWord());

                EventTrackAgent.trackAdapterItemClickWith(this, adapterView, view, i, l);
            }
        });
        // Focus is requested after the view is laid out; that triggers the focus listener above,
        // which opens the keyboard.
        searchBar.post(new Runnable() {
            @Override
            public void run() {
                searchBar.requestFocus();
            }
        });
        searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Any of these actions, including actionId 0 which a hardware Enter reports, hides
                // the keyboard and searches. Other actions return false so the default handling
                // runs.
                if (i == EditorInfo.IME_ACTION_UNSPECIFIED
                        || i == EditorInfo.IME_ACTION_GO
                        || i == EditorInfo.IME_ACTION_NEXT
                        || i == EditorInfo.IME_ACTION_SEARCH
                        || i == EditorInfo.IME_ACTION_DONE
                        || i == EditorInfo.IME_ACTION_SEND) {

                } else {
                    return false;
                }
                YWCommonUtil.hideSoftInput(searchBar.getWindowToken(), BookListBookSearchActivity.this);
                search(searchBar.getText().toString());
                return true;
            }
        });

    }

    /**
     * Blank keywords do nothing. Otherwise the list is scrolled to the top, the query goes to the
     * presenter, the commit button replaces the search button, and the drop-down and keyboard are
     * closed.
     */
    private void search(String keyword) {
        if (TextUtils.isEmpty(keyword))
            return;
        resultList.smoothScrollToPosition(0);
        presenter.searchAssociate(keyword);
        searchButton.setVisibility(View.GONE);
        commitButton.setVisibility(View.VISIBLE);
        searchBar.hideDropDownList();
        YWCommonUtil.hideSoftInput(searchBar.getWindowToken(), this);
    }

    /**
     * The presenter must exist before initView, whose listeners call it. initData runs last so the
     * views are bound before the presenter gets the initial books.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_list_search_book);
        presenter = new BookListBookSearchPresenter(this);
        initView();
        initData();

        RDM.stat("event_D275", null, ReaderApplication.getApplicationImp());
    }


    @Override
    public Activity getFromActivity() {
        return this;
    }

    /**
     * The first Back press only closes an open suggestion drop-down; the keyboard is hidden before
     * the screen is left.
     */
    @Override
    public void onBackPressed() {
        if (searchBar.isDropDownListShowing()) {
            searchBar.hideDropDownList();
            return;
        }
        YWCommonUtil.hideSoftInput(searchBar.getWindowToken(), BookListBookSearchActivity.this);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        presenter.loadNextPage();
        super.onDestroy();
    }

    @Override
    public void showTip(String text) {
        ReaderToast.makeText(this, text, 0).show();
    }

    @Override
    public void doFunction(Bundle bundle) {
    }

    @Override
    public void showList(boolean show) {
        if (show) {
            resultContainer.setVisibility(View.VISIBLE);
        } else {
            resultContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The three status views below hide the result container when shown, but hiding them does not
     * show it again; showList or setSearchResult does that.
     */
    @Override
    public void showLoadFailed(boolean show) {
        if (show) {
            resultContainer.setVisibility(View.GONE);
            loadFailedView.setVisibility(View.VISIBLE);
        } else {
            loadFailedView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showNoResult(boolean show) {
        if (show) {
            resultContainer.setVisibility(View.GONE);
            noResultView.setVisibility(View.VISIBLE);
        } else {
            noResultView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLoading(boolean show) {
        if (show) {
            resultContainer.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            LottieUtil.applyLoadingAnimation(this, loadingAnimation);
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the page for the scroll listener, binds it to the adapter and registers this screen
     * for its events before rebuilding the cards. The footer shows "all loaded" when the page
     * allows no further loading.
     */
    @Override
    public void setSearchResult(NativeServerPageOfBookListBookSearch pageOfbooks) {
        if (!pageOfbooks.isLoadMoreEnabled()) {
            resultList.showLoadAllFinished();
        }
        this.searchPage = pageOfbooks;
        resultAdapter.setPage(pageOfbooks);
        searchPage.setEventListener(this);
        resultAdapter.refreshCards();
        resultAdapter.notifyDataSetChanged();
        resultContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void addNextPageResult(NativeServerPageOfBookListBookSearch pageOfbooks) {
        // The argument is checked only for isLoadMoreEnabled. The cards are rebuilt from the already
        // bound searchPage.
        resultList.stopLoadMore();
        if (!pageOfbooks.isLoadMoreEnabled()) {
            resultList.showLoadAllFinished();
        }
        searchPage.setEventListener(this);
        resultAdapter.refreshCards();
        resultAdapter.notifyDataSetChanged();
    }

    @Override
    public void showLoadMoreError() {
        resultList.showLoadMoreFailed();
    }

    @Override
    public void refreshList() {
        resultAdapter.notifyDataSetChanged();
    }

    @Override
    public void setSearchAssociate(List<AssociateKeyWord> list) {
        switchToSearchState();
        associateAdapter.setItems(list);
        associateAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the checked books under ADD_BOOK_DATA_LIST_KEY with result code 1, then closes the
     * screen.
     */
    @Override
    public void finishAndReturnResult(ArrayList<BookListBook> checkedList) {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra(ADD_BOOK_DATA_LIST_KEY, checkedList);
        setResult(ADD_BOOK_RETURN_CODE, intent);
        finish();
    }

    @Override
    public void showProgress(@StringRes int resId) {
        ProgressDialogHelper.show(this, resId);
    }

    /**
     * Reverses what search() did to the buttons and also hides the results, so only the bar and
     * its drop-down remain.
     */
    @Override
    public void switchToSearchState() {
        commitButton.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);
        resultContainer.setVisibility(View.GONE);
    }

    @Override
    public void onUserInteraction() {
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
