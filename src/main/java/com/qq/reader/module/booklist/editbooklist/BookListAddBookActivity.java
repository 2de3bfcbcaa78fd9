/*
 * Lets the user pick bookshelf books to add to a book list, or go on to a search screen, and
 * returns the picks to the caller. The caller sends the books already in the list and how many
 * more may be added; the ids of those books lock their shelf rows. Picks from the shelf are kept
 * in an ordered set that is read by the adapter, the search launcher and the result builder.
 * "Complete" returns only the shelf picks, while a finished search returns the shelf picks
 * followed by the search results. onCreate must run initView before initData, because initData
 * hides a header section that initView inflates.
 */
package com.qq.reader.module.booklist.editbooklist;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.qq.reader.activity.ReaderBaseActivity;
import com.xx.reader.bookshelf.db.BookmarkHandle;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.stat.spider.AppStaticButtonStat;
import com.qq.reader.common.stat.spider.AppStaticPageStat;
import com.xx.reader.bookshelf.model.Mark;
import com.qq.reader.module.booklist.common.BookListBook;
import com.qq.reader.module.booklist.editbooklist.view.BookListBookSearchActivity;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.view.ProgressDialogHelper;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.RoundTagView;
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.rdm.RDM;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class BookListAddBookActivity extends ReaderBaseActivity {
    public static final String ADDED_BOOK_DATA_LIST_KEY = "addedBookDataListKey";
    public static final String ADD_BOOK_DATA_LIST_KEY = "addBookDataListKey";
    public static final String ADD_BOOK_NUM_LIMIT_KEY = "addBookNumLimitKey";
    /**
     * Result code passed to setResult; finishWithResult uses the literal 1, which equals this
     * value.
     */
    public static final int ADD_BOOK_RETURN_CODE = 1;
    /**
     * Request code for the search screen; onActivityResult checks for the same value 1.
     */
    public static final int BOOK_SEARCH_REQUEST_CODE = 1;
    private ArrayList<BookListBook> addedBooks;
    private Button completeButton;
    private View headerView;
    private View inShelfView;
    private ListView bookListView;
    private BookShelfListAdapter adapter;
    private View searchBarView;
    /**
     * Bookshelf marks shown as rows; after initData it holds only marks with a positive book id.
     */
    private List<Mark> bookshelfMarks = new ArrayList();
    /**
     * Insertion order is kept, so the returned list follows the order in which the user picked
     * books.
     */
    private Set<Long> selectedBookIds = new LinkedHashSet();
    /**
     * Ids of books the caller already has in the list; their rows are shown checked but locked.
     */
    private Set<Long> existingBookIds = new HashSet();
    /**
     * How many more books may be added; it is -1 when the extra is missing, which makes initData
     * finish the screen.
     */
    private int addLimit;

    private void reportPageStat() {
        StatisticsBinder.bindPageStat(this, new AppStaticPageStat("invitation_publisher_page_add_book"));
    }

    /**
     * Builds the result list: each selected id is turned back into a BookListBook through its
     * shelf mark, and ids with no mark are skipped. Extra books such as search results go after
     * them. Example: picks {5, 3} plus search result [B7] give [book 5, book 3, B7]. Only sets the
     * result, so callers must still call finish.
     */
    private void finishWithResult(List<BookListBook> bookListBooks) {
        Intent intent = new Intent();
        ArrayList<BookListBook> resultList = new ArrayList<>();
        for (Long id : this.selectedBookIds) {
            Mark mark = findMarkByBookId(id.longValue());
            if (mark != null) {
                resultList.add(toBookListBook(mark));
            }
        }
        if (bookListBooks != null) {
            resultList.addAll(bookListBooks);
        }
        intent.putParcelableArrayListExtra(ADD_BOOK_DATA_LIST_KEY, resultList);
        setResult(1, intent);
    }

    private void initData() {
        this.bookshelfMarks.addAll(BookmarkHandle.getInstance().getAllMarks());
        Iterator<Mark> iterator = this.bookshelfMarks.iterator();
        while (iterator.hasNext()) {
            // Marks with a book id of 0 or less are dropped, so they never show as rows and never
            // match a selection.
            if (iterator.next().getBookId() <= 0) {
                iterator.remove();
            }
        }
        // Hides the "in bookshelf" header section when no usable marks remain; this needs initView
        // to have run first.
        if (this.bookshelfMarks.size() == 0) {
            this.inShelfView.setVisibility(View.GONE);
        }
        this.addLimit = getIntent().getIntExtra(ADD_BOOK_NUM_LIMIT_KEY, -1);
        ArrayList<BookListBook> extra = getIntent().getParcelableArrayListExtra(ADDED_BOOK_DATA_LIST_KEY);
        this.addedBooks = extra;
        // Without the caller's list the screen closes at once; existingBookIds stays empty and the
        // limit check is skipped.
        if (extra == null) {
            finish();
            return;
        }
        Iterator<BookListBook> iterator2 = extra.iterator();
        while (iterator2.hasNext()) {
            this.existingBookIds.add(Long.valueOf(iterator2.next().getBookId()));
        }
        // finish only schedules the close, so onCreate still goes on to report its stats.
        if (this.addLimit <= 0) {
            finish();
        }
    }

    private void initView() {
        this.bookListView = (ListView) findViewById(R.id.book_list_add_book_list);
        this.headerView = LayoutInflater.from(this).inflate(R.layout.book_list_add_book_header, this.bookListView, false);
        this.inShelfView = this.headerView.findViewById(R.id.book_list_add_book_in_book_shelf);
        View findViewById = this.headerView.findViewById(R.id.book_list_add_book_search_bar);
        this.searchBarView = findViewById;
        findViewById.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remaining room is addLimit minus the shelf picks; with a limit of 3 and 3 picked
                // it is 0, so a toast appears instead of the search. The toast number is the total
                // cap, for example 7 existing books plus a limit of 3 gives 10.
                if (BookListAddBookActivity.this.addLimit - BookListAddBookActivity.this.selectedBookIds.size() > 0) {
                    RDM.stat("event_D273", null, ReaderApplication.getApplicationImp());
                    BookListAddBookActivity.this.openBookSearch();
                } else {
                    int limitCount = BookListAddBookActivity.this.addedBooks.size() + BookListAddBookActivity.this.addLimit;
                    ReaderToast.makeText(BookListAddBookActivity.this, "最多可添加" + limitCount + "本书", 0).show();
                }
                EventTrackAgent.onClick(v);
            }
        });
        this.bookListView.addHeaderView(this.headerView);
        BookShelfListAdapter bookShelfListAdapter = new BookShelfListAdapter();
        this.adapter = bookShelfListAdapter;
        this.bookListView.setAdapter(bookShelfListAdapter);
        Button button = (Button) findViewById(com.xx.pay.R.id.profile_header_right_button);
        this.completeButton = button;
        button.setText("完成");
        this.completeButton.setVisibility(View.VISIBLE);
        // Returns the shelf picks only; with nothing picked the caller gets an empty list under
        // ADD_BOOK_DATA_LIST_KEY.
        this.completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookListAddBookActivity.this.finishWithResult(null);
                BookListAddBookActivity.this.finish();
                EventTrackAgent.onClick(v);
            }
        });
        StatisticsBinder.bindButtonStat(this.completeButton, new AppStaticButtonStat("complete"));
        TextView title = (TextView) findViewById(R.id.profile_header_title);
        title.setText("添加书籍");
        ImageView back = (ImageView) findViewById(com.qq.reader.ad.R.id.profile_header_left_back);
        // Finishing without setResult gives the caller the default cancelled result, so no books
        // are added.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookListAddBookActivity.this.finish();
                EventTrackAgent.onClick(v);
            }
        });
        StatisticsBinder.bindButtonStat(back, new AppStaticButtonStat("return"));
    }

    /**
     * Converts a shelf mark into a list entry. Mark type 8 becomes book type 2, type 9 becomes 3
     * and any other type becomes 1. The qurl is built from that book type and the id, so a type-9
     * mark with id 100 gets a qurl for book type 3, id 100.
     */
    private BookListBook toBookListBook(Mark mark) {
        BookListBook bookListBook = new BookListBook();
        bookListBook.setBookId(mark.getBookId());
        bookListBook.setCoverUrl(mark.getImageURI());
        bookListBook.setBookName(mark.getBookShortName());
        bookListBook.setBookAuthor(mark.getAuthor());
        switch (mark.getType()) {
            case 8:
                bookListBook.setBookType(2);
                break;
            case 9:
                bookListBook.setBookType(3);
                break;
            default:
                bookListBook.setBookType(1);
                break;
        }
        bookListBook.setQurl(BookListBook.buildQurlByBook(bookListBook.getBookType(), bookListBook.getBookId()));
        return bookListBook;
    }

    /**
     * Linear scan that returns the first mark with the id, or null when the book is not on the
     * shelf.
     */
    private Mark findMarkByBookId(long bookId) {
        for (Mark element : this.bookshelfMarks) {
            if (element.getBookId() == bookId) {
                return element;
            }
        }
        return null;
    }

    private void openBookSearch() {
        Intent intent = new Intent(this, BookListBookSearchActivity.class);
        ArrayList<BookListBook> transferAdded = new ArrayList<>();
        transferAdded.addAll(this.addedBooks);
        // Books picked from the shelf are passed as id-only entries so the search excludes them
        for (Long id : this.selectedBookIds) {
            BookListBook book = new BookListBook();
            book.setBookId(id.longValue());
            transferAdded.add(book);
        }
        intent.putParcelableArrayListExtra(ADDED_BOOK_DATA_LIST_KEY, transferAdded);
        // The search gets only the remaining room; for example, a limit of 5 with 2 shelf picks
        // lets the search add 3.
        intent.putExtra(ADD_BOOK_NUM_LIMIT_KEY, this.addLimit - this.selectedBookIds.size());
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a search that ends with result code 1 and data is accepted; the shelf picks and the
        // search books are then returned together and this screen closes. Any other result leaves
        // the user here with their picks kept.
        if (requestCode == 1 && resultCode == 1 && intent != null) {
            List<BookListBook> extra = intent.getParcelableArrayListExtra(ADD_BOOK_DATA_LIST_KEY);
            finishWithResult(extra);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_list_add_book);
        // Views come first because initData changes the header's visibility.
        initView();
        initData();
        reportPageStat();
        RDM.stat("event_D272", null, ReaderApplication.getApplicationImp());
    }

    @Override
    public void onUserInteraction() {
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }

    @Override
    public void showProgress(@StringRes int message) {
        ProgressDialogHelper.show(this, message);
    }

    /**
     * Rows are drawn from bookshelfMarks by position, so getItem and getItemId return placeholders
     * that nothing here reads. Each bind works out the row state again from the shared sets. The
     * checks run in this order: picked, already in the list, still under the limit, limit reached.
     */
    private class BookShelfListAdapter extends BaseAdapter {
        private BookShelfListAdapter() {
        }

        @Override
        public int getCount() {
            return BookListAddBookActivity.this.bookshelfMarks.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0L;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View convertView2;
            ListItemViewHolder holder;
            // A recycled row reuses the holder saved in its tag, so the child views are looked up
            // only once per inflated row.
            if (convertView == null) {
                convertView2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.book_list_add_book_item, parent, false);
                holder = new ListItemViewHolder(convertView2);
                convertView2.setTag(holder);
            } else {
                convertView2 = convertView;
                holder = (ListItemViewHolder) convertView2.getTag();
            }
            final View itemView = convertView2;
            final Mark mark = BookListAddBookActivity.this.bookshelfMarks.get(position);
            YWImageLoader.loadImage(holder.coverView, mark.getImageURI(), YWImageOptionUtil.getInstance().bookStoreCoverConfig());
            holder.titleView.setText(mark.getBookShortName());
            holder.descView.setText(mark.getAuthor());
            // The type tag shows for mark types 8 and 9, the same types toBookListBook maps to
            // special book types, and is hidden for all others.
            switch (mark.getType()) {
                case 8:
                    holder.typeTag.setVisibility(View.VISIBLE);
                    break;
                case 9:
                    holder.typeTag.setVisibility(View.VISIBLE);
                    holder.typeTag.setImageResId(com.xx.pay.R.drawable.skin_gray0);
                    break;
                default:
                    holder.typeTag.setVisibility(View.GONE);
                    break;
            }
            // The picked check comes first, so a picked id always stays removable. Removing it
            // rebinds every row, which can turn limit-blocked rows back into addable ones.
            if (BookListAddBookActivity.this.selectedBookIds.contains(Long.valueOf(mark.getBookId()))) {
                showChecked(holder);
                convertView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BookListAddBookActivity.this.selectedBookIds.remove(Long.valueOf(mark.getBookId()));
                        BookShelfListAdapter.this.notifyDataSetChanged();
                        RDM.stat("event_D274", null, ReaderApplication.getApplicationImp());
                        EventTrackAgent.onClick(v);
                    }
                });
            } else if (BookListAddBookActivity.this.existingBookIds.contains(Long.valueOf(mark.getBookId()))) {
                // Already in the book list: shown checked but dimmed and not toggleable
                holder.addButton.setImageResource(R.drawable.skin_checkbox_on);
                // A recycled row must clear any earlier click listener; otherwise a locked book
                // could still be toggled.
                holder.addButton.setAlpha(0.5f);
                convertView2.setOnClickListener(null);
            } else if (BookListAddBookActivity.this.selectedBookIds.size() < BookListAddBookActivity.this.addLimit) {
                showUnchecked(holder);
                convertView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BookListAddBookActivity.this.selectedBookIds.add(Long.valueOf(mark.getBookId()));
                        BookShelfListAdapter.this.notifyDataSetChanged();
                        RDM.stat("event_D274", null, ReaderApplication.getApplicationImp());
                        EventTrackAgent.onClick(v);
                    }
                });
            } else {
                // Limit reached: the row shows unchecked and a tap only shows the total-cap toast.
                convertView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int limitCount = BookListAddBookActivity.this.addedBooks.size() + BookListAddBookActivity.this.addLimit;
                        ReaderToast.makeText(itemView.getContext(), "最多可添加" + limitCount + "本书", 0).show();
                        EventTrackAgent.onClick(v);
                    }
                });
                showUnchecked(holder);
            }
            return convertView2;
        }

        /**
         * Both helpers set alpha back to 1 because a recycled row may still carry the 0.5 alpha of
         * a locked row.
         */
        private void showChecked(ListItemViewHolder holder) {
            holder.addButton.setImageResource(R.drawable.skin_checkbox_on);
            holder.addButton.setAlpha(1.0f);
        }

        private void showUnchecked(ListItemViewHolder holder) {
            holder.addButton.setImageResource(R.drawable.skin_checkbox_off);
            holder.addButton.setAlpha(1.0f);
        }
    }

    /**
     * Holds the five child views of one row so getView can refill them without more lookups.
     */
    private class ListItemViewHolder {
        ImageView addButton;
        ImageView coverView;
        TextView descView;
        RoundTagView typeTag;
        TextView titleView;

        ListItemViewHolder(View view) {
            this.coverView = (ImageView) view.findViewById(R.id.book_list_add_book_cover);
            this.addButton = (ImageView) view.findViewById(R.id.book_list_add_book_add_btn);
            this.typeTag = (RoundTagView) view.findViewById(R.id.book_list_add_book_type);
            this.titleView = (TextView) view.findViewById(R.id.book_list_add_book_title);
            this.descView = (TextView) view.findViewById(R.id.book_list_add_book_des);
        }
    }
}
