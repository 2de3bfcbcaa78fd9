/*
 * Runs the screen for creating or editing a book list: it holds the working list (books, title,
 * description, limits), checks each edit the view reports, and updates the commit button, hints
 * and tips. Creation starts from a locally saved draft through initCreate, and the list is saved
 * again as a draft on pause or back. Editing starts through initEdit, either from a passed
 * BookList or by fetching one over the network. In edit mode the ids present at load are recorded,
 * so later additions and reason changes can be tracked in id sets that commit sends with the
 * edited list. View calls check for null, since detachView clears the view while network callbacks
 * may still arrive.
 */
package com.qq.reader.module.booklist.editbooklist.presenter;

import android.text.TextUtils;

import com.qq.reader.common.emotion.EmoUtils;
import com.qq.reader.common.readertask.protocol.BookListDetailTask;
import com.qq.reader.module.booklist.common.BookList;
import com.qq.reader.module.booklist.common.BookListBook;
import com.qq.reader.module.booklist.editbooklist.BookListCommitManager;
import com.qq.reader.module.booklist.editbooklist.contract.BookListEditContract;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ReaderTaskHandler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookListEditPresenter implements BookListEditContract.Presenter {

    /**
     * Cleared by detachView; each use reads it and checks for null before calling it.
     */
    private BookListEditContract.View view;

    /**
     * The working list shown by the view; getBooks returns this same instance, and drafts and
     * commits are built from it.
     */
    private ArrayList<BookListBook> books;

    private String title;

    private String description;

    /**
     * Set only from a loaded or draft BookList; parseBookList rejects ids of zero or less.
     */
    private long bookListId;

    /**
     * Upper bound on books; comes from the draft or loaded list, or from the initCreate argument
     * when no draft exists.
     */
    private int maxBookNum;

    /**
     * When editedNum is at or above this limit after loading, the view shows the edit-limit alert.
     */
    private int maxEditLimit;

    private int editedNum;

    /** True when an existing book list is being edited rather than a new one created. */
    private boolean isEditMode;

    /**
     * Passed to finishAndReturnBookList only after a newly created list is submitted.
     */
    private boolean finishFlag;

    /**
     * Ids of books present at load that were re-added or had their reason updated; only allocated
     * in initEdit, and every use sits behind an isEditMode check.
     */
    private Set<Long> changedBookIds;

    /**
     * Ids added during editing that were not in originalBookIds; sent with the edited list on
     * commit.
     */
    private Set<Long> addedBookIds;

    private Set<Long> removedBookIds;

    /**
     * Snapshot of the book ids right after the list is applied in edit mode.
     */
    private Set<Long> originalBookIds;

    /**
     * Set by title, description, book and reason changes; in edit mode it makes onBack ask before
     * leaving.
     */
    private boolean modified;

    public BookListEditPresenter(BookListEditContract.View view) {
        this.view = view;
        this.books = new ArrayList<>();
    }

    /**
     * True for null or empty text or text made only of newlines; "\n\n" is blank, but " " is not,
     * because only newlines are removed.
     */
    private boolean isBlank(String text) {
        return TextUtils.isEmpty(text) || text.replaceAll("\n", "").length() == 0;
    }

    /**
     * A found draft supplies its own maxBookNum, overriding the argument; with no draft,
     * applyBookList returns early, the argument is used and commit starts disabled.
     */
    private void loadDraft(int maxBookNum) {
        BookList draft = BookListCommitManager.getInstance().loadDraft();
        applyBookList(draft);
        if (draft == null) {
            this.maxBookNum = maxBookNum;
            BookListEditContract.View view = this.view;
            if (view != null) {
                view.setCommitAvailable(false);
            }
        }
    }

    /**
     * Must run after applyBookList so the snapshot holds the loaded books; applyBookList appends,
     * so any books already present are included too.
     */
    private void recordOriginalBookIds() {
        Iterator<BookListBook> it = this.books.iterator();
        while (it.hasNext()) {
            this.originalBookIds.add(it.next().getBookId());
        }
    }

    /**
     * Builds a draft with state 101 and the current time from the live fields and returns what the
     * manager's saveDraft gives back.
     */
    private BookList saveDraft() {
        BookList bookList = new BookList();
        bookList.setBookListModelList(this.books);
        bookList.setTitle(this.title);
        bookList.setDes(this.description);
        bookList.setMaxBookNum(this.maxBookNum);
        bookList.setBookListState(101);
        bookList.setLastEditTime(System.currentTimeMillis());
        return BookListCommitManager.getInstance().saveDraft(bookList);
    }

    /**
     * With maxBookNum 10: 2 books shows the minimum hint with 4, 6 books shows the added count 6,
     * and 10 books shows the maximum 10.
     */
    private void updateAddBookHint() {
        BookListEditContract.View view = this.view;
        if (view == null) {
            return;
        }
        int size = this.books.size();
        if (size < 4) {
            this.view.setAddBookHint("最少4本");
        } else if (size < this.maxBookNum) {
            this.view.setAddBookHint("已添加" + size + "本");
        } else {
            this.view.setAddBookHint("最多" + this.maxBookNum + "本");
        }
    }

    /**
     * Appends the given books to the current list rather than replacing it, then copies limits, id
     * and texts and pushes them to the view. Here commit is enabled by book count alone; title and
     * description are checked only by checkCommitAvailable.
     */
    private void applyBookList(BookList bookList) {
        if (bookList == null) {
            return;
        }
        if (bookList.getBookListModelList() != null) {
            this.books.addAll(bookList.getBookListModelList());
        }
        this.maxBookNum = bookList.getMaxBookNum();
        this.maxEditLimit = bookList.getMaxEditLimit();
        this.editedNum = bookList.getEditedNum();
        this.bookListId = bookList.getBookListId();
        this.title = bookList.getTitle();
        this.description = bookList.getDes();
        BookListEditContract.View view = this.view;
        if (view == null) {
            return;
        }
        view.setTitle(this.title);
        this.view.setDescription(this.description);
        this.view.refreshList();
        if (this.books.size() >= 4) {
            this.view.setCommitAvailable(true);
        } else {
            this.view.setCommitAvailable(false);
        }
        updateAddBookHint();
    }

    /**
     * Commit is allowed only with at least 4 books and a title and description that are both
     * non-empty with a positive EmoUtils length.
     */
    private void checkCommitAvailable() {
        BookListEditContract.View view = this.view;
        if (view == null) {
            return;
        }
        if (this.books.size() < 4 || TextUtils.isEmpty(this.description) || EmoUtils.getTextLength(this.description) <= 0 || TextUtils.isEmpty(this.title) || EmoUtils.getTextLength(this.title) <= 0) {
            this.view.setCommitAvailable(false);
        } else {
            this.view.setCommitAvailable(true);
        }
    }

    /**
     * Returns null when the bsid is missing or not positive, or when parsing throws. With
     * org.json, a missing bookSheetInfo or books key throws JSONException, which is caught here.
     */
    private BookList parseBookList(String json) {
        try {
            JSONObject sheetInfo = new JSONObject(json).getJSONObject("bookSheetInfo");
            if (sheetInfo == null) {
                return null;
            }
            BookList bookList = new BookList();
            bookList.setTitle(sheetInfo.optString("bsName"));
            bookList.setDes(sheetInfo.optString("bsIntro"));
            // The -1 default makes a missing bsid fail the positive-id check below.
            long id = sheetInfo.optLong("bsid", -1L);
            if (id <= 0) {
                return null;
            }
            bookList.setBookListId(id);
            bookList.setMaxBookNum(sheetInfo.optInt("maxAddBooksNum"));
            bookList.setMaxEditLimit(sheetInfo.optInt("maxEditLimit"));
            bookList.setEditedNum(sheetInfo.optInt("editedCount"));
            JSONArray booksArray = sheetInfo.getJSONArray("books");
            if (booksArray != null) {
                ArrayList<BookListBook> arrayList = new ArrayList<>();
                for (int i = 0; i < booksArray.length(); i++) {
                    JSONObject bookObject = booksArray.optJSONObject(i);
                    if (bookObject != null) {
                        BookListBook bookListBook = new BookListBook();
                        bookListBook.setBookName(bookObject.optString("title"));
                        // A book without an id gets -1, which is still added to the list.
                        bookListBook.setBookId(bookObject.optLong("id", -1L));
                        bookListBook.setBookAuthor(bookObject.optString("author"));
                        bookListBook.setCoverUrl(bookObject.optString("cover"));
                        bookListBook.setRecommendReason(bookObject.optString("intro"));
                        bookListBook.setBookType(bookObject.optInt("bookType"));
                        // Runs after type and id are set, because it reads both back from the
                        // book.
                        bookListBook.setQurl(BookListBook.buildQurlByBook(bookListBook.getBookType(), bookListBook.getBookId()));
                        arrayList.add(bookListBook);
                    }
                }
                bookList.setBookListModelList(arrayList);
            }
            return bookList;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Drops trailing characters until the emotion-aware length fits within maxLength. */
    private String truncate(String text, int maxLength) {
        // Cuts one character per pass and measures again, so text measuring 32 with a limit of 30
        // loses characters until it measures 30 or less. Empty text or a negative limit gives
        // null.
        if (!TextUtils.isEmpty(text) && maxLength >= 0) {
            while (EmoUtils.getTextLength(text) > maxLength) {
                text = text.substring(0, text.length() - 1);
            }
            return text;
        }
        return null;
    }

    /**
     * A positive id shows the loading state and hides the list; any other id shows the failure
     * state at once. The detail task is queued in both cases.
     */
    private void loadBookList(long id) {
        BookListEditContract.View view = this.view;
        if (view != null) {
            if (id > 0) {
                view.showLoading(true);
                this.view.showList(false);
            } else {
                view.showLoadFailed(true);
            }
        }
        BookListDetailTask bookListDetailTask = new BookListDetailTask(id, new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception exc) {
                // The failure view stays up; no retry is started here.
                if (BookListEditPresenter.this.view != null) {
                    BookListEditPresenter.this.view.showLoadFailed(true);
                }
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String str, long time) {
                // A null parse result with a view attached shows the failure state and stops.
                BookList bookList = BookListEditPresenter.this.parseBookList(str);
                if (bookList == null && BookListEditPresenter.this.view != null) {
                    BookListEditPresenter.this.view.showLoadFailed(true);
                    return;
                }
                // Apply first so recordOriginalBookIds snapshots the fetched books, then swap
                // loading for the list and check the edit limit.
                BookListEditPresenter.this.applyBookList(bookList);
                BookListEditPresenter.this.recordOriginalBookIds();
                if (BookListEditPresenter.this.view != null) {
                    BookListEditPresenter.this.view.showLoading(false);
                    BookListEditPresenter.this.view.showList(true);
                    BookListEditPresenter.this.view.showLoadFailed(false);
                    if (BookListEditPresenter.this.editedNum >= BookListEditPresenter.this.maxEditLimit) {
                        BookListEditPresenter.this.view.showMaxEditLimitAlert(BookListEditPresenter.this.maxEditLimit);
                    }
                }
            }
        });
        ReaderTaskHandler.getInstance().addTask(bookListDetailTask);
    }

    @Override
    public void detachView() {
        // After this, callbacks and later calls skip every this.view update.
        this.view = null;
    }

    @Override
    public boolean updateRecommendReason(long bookId, String reason) {
        if (reason == null) {
            return false;
        }
        // In edit mode, any update to a book present at load records its id as changed.
        if (this.isEditMode && this.originalBookIds.contains(bookId)) {
            this.changedBookIds.add(bookId);
        }
        if (!TextUtils.isEmpty(reason) && !EmoUtils.containsNonEmotion(reason)) {
            BookListEditContract.View view = this.view;
            if (view != null) {
                view.showTip("推荐语不支持纯表情");
            }
            return false;
        }
        if (!TextUtils.isEmpty(reason) && EmoUtils.getTextLength(reason) < 10) {
            BookListEditContract.View view2 = this.view;
            if (view2 != null) {
                view2.showTip("推荐语不少于10字");
            }
            return false;
        }
        // Only the first book with a matching id is updated; an unknown id still returns true and
        // sets modified.
        Iterator<BookListBook> it = this.books.iterator();
        while (it.hasNext()) {
            BookListBook next = it.next();
            if (next.getBookId() == bookId) {
                next.setRecommendReason(reason);
                break;
            }
        }
        this.modified = true;
        return true;
    }

    @Override
    public ArrayList<BookListBook> getBooks() {
        return this.books;
    }

    @Override
    public void initCreate(int maxBookNum, boolean finishFlag) {
        this.finishFlag = finishFlag;
        loadDraft(maxBookNum);
    }

    @Override
    public int getBookCount() {
        return this.books.size();
    }

    @Override
    public boolean checkDescriptionLength() {
        String str = this.description;
        if (str != null && EmoUtils.getTextLength(str) >= 500) {
            BookListEditContract.View view = this.view;
            if (view != null) {
                view.showTip(formatString(R.string.book_list_edit_description_edit_tip, 500));
            }
            return false;
        }
        return true;
    }

    @Override
    public void initEdit(BookList bookList, long id) {
        this.isEditMode = true;
        this.changedBookIds = new HashSet<>();
        this.addedBookIds = new HashSet<>();
        this.removedBookIds = new HashSet<>();
        this.originalBookIds = new HashSet<>();
        if (bookList == null) {
            loadBookList(id);
            return;
        }
        applyBookList(bookList);
        recordOriginalBookIds();
        int edited = this.editedNum;
        int limit = this.maxEditLimit;
        if (edited >= limit) {
            BookListEditContract.View view = this.view;
            if (view != null) {
                view.showMaxEditLimitAlert(limit);
            }
        }
    }

    @Override
    public void onBack() {
        // An edited list with changes asks before leaving. An unmodified edit returns the list
        // without saving a draft, and creating a list saves a draft and returns it.
        if (this.isEditMode && this.modified) {
            BookListEditContract.View view = this.view;
            if (view != null) {
                view.showLeavingCheck();
            }
            return;
        }
        BookList bookList;
        // The returned list carries the id and edit limit but no state or edit time; no draft is
        // saved.
        if (this.isEditMode) {
            bookList = new BookList();
            bookList.setBookListModelList(this.books);
            bookList.setTitle(this.title);
            bookList.setDes(this.description);
            bookList.setMaxBookNum(this.maxBookNum);
            bookList.setMaxEditLimit(this.maxEditLimit);
            bookList.setBookListId(this.bookListId);
        } else {
            bookList = saveDraft();
        }
        BookListEditContract.View view2 = this.view;
        if (view2 != null) {
            view2.finishAndReturnBookList(bookList, false);
        }
    }

    @Override
    public void commit() {
        // The empty check runs before the pure-emotion check.
        if (TextUtils.isEmpty(this.title)) {
            BookListEditContract.View view2 = this.view;
            if (view2 != null) {
                view2.showTip(R.string.book_list_edit_title_submit_warning_empty);
            }
            return;
        }
        if (!EmoUtils.containsNonEmotion(this.title)) {
            BookListEditContract.View view = this.view;
            if (view != null) {
                view.showTip(R.string.book_list_edit_title_submit_warning_pure_emotion);
            }
            return;
        }
        // A description that is empty, measures under 20 or is newline-only skips this block and
        // reaches the tip with 20 at the end.
        if (!TextUtils.isEmpty(this.description) && EmoUtils.getTextLength(this.description) >= 20 && !isBlank(this.description)) {
            if (!EmoUtils.containsNonEmotion(this.description)) {
                BookListEditContract.View view3 = this.view;
                if (view3 != null) {
                    view3.showTip(R.string.book_list_edit_description_submit_warning_pure_emotion);
                }
                return;
            }
            if (this.books.size() > this.maxBookNum) {
                BookListEditContract.View view4 = this.view;
                if (view4 != null) {
                    view4.showTip("最多可添加" + this.maxBookNum + "本");
                }
                return;
            }
            // Every book needs a reason measuring at least 10; the first one that fails stops the
            // commit.
            for (BookListBook bookListBook : this.books) {
                String recommendReason = bookListBook.getRecommendReason();
                if (TextUtils.isEmpty(recommendReason)) {
                    BookListEditContract.View view5 = this.view;
                    if (view5 != null) {
                        view5.showTip("每本书都需填写推荐语");
                    }
                    return;
                }
                if (EmoUtils.getTextLength(recommendReason) < 10) {
                    BookListEditContract.View view6 = this.view;
                    if (view6 != null) {
                        view6.showTip("每本书的推荐语不少于10字");
                    }
                    return;
                }
            }
            // Removes a single trailing newline only; "text\n\n" becomes "text\n".
            if (this.description.length() > 0 && this.description.charAt(this.description.length() - 1) == '\n') {
                this.description = this.description.substring(0, this.description.length() - 1);
            }
            // A new list is handed to the manager with state 102 and returned at once, using
            // finishFlag.
            if (!this.isEditMode) {
                BookList bookList = new BookList();
                bookList.setBookListModelList(this.books);
                bookList.setTitle(this.title);
                bookList.setDes(this.description);
                bookList.setMaxBookNum(this.maxBookNum);
                bookList.setBookListState(102);
                bookList.setLastEditTime(System.currentTimeMillis());
                BookListCommitManager.getInstance().submitBookList(bookList);
                BookListEditContract.View view7 = this.view;
                if (view7 != null) {
                    view7.finishAndReturnBookList(bookList, this.finishFlag);
                }
                return;
            }
            // An edited list is committed asynchronously with the changed and added ids, and the
            // view shows a loading state until the listener answers.
            final BookList bookList2 = new BookList();
            bookList2.setBookListModelList(this.books);
            bookList2.setTitle(this.title);
            bookList2.setDes(this.description);
            bookList2.setMaxBookNum(this.maxBookNum);
            bookList2.setMaxEditLimit(this.maxEditLimit);
            bookList2.setBookListState(102);
            bookList2.setLastEditTime(System.currentTimeMillis());
            bookList2.setBookListId(this.bookListId);
            BookListEditContract.View view8 = this.view;
            if (view8 != null) {
                view8.showCommitLoading(true);
            }
            // Copies each set into a list for the commit call; the order follows the set's
            // iteration.
            List<Long> changedIds = new ArrayList<>();
            for (Object obj : this.changedBookIds.toArray()) {
                changedIds.add((Long) obj);
            }
            List<Long> addedIds = new ArrayList<>();
            for (Object obj2 : this.addedBookIds.toArray()) {
                addedIds.add((Long) obj2);
            }
            BookListCommitManager.getInstance().commitEditedBookList(bookList2, changedIds, addedIds, new BookListCommitManager.CommitResultListener() {
                @Override
                public void onResult(int code, String str) {
                    if (BookListEditPresenter.this.view == null) {
                        return;
                    }
                    BookListEditPresenter.this.view.showCommitLoading(false);
                    // Code 0 shows the message and returns the list; codes -1 to -6 show the
                    // message and keep the screen; any other code shows a generic tip.
                    switch (code) {
                        case -6:
                        case -5:
                        case -4:
                        case -3:
                        case -2:
                        case -1:
                            BookListEditPresenter.this.view.showTip(str);
                            break;
                        case 0:
                            BookListEditPresenter.this.view.showTip(str);
                            BookListEditPresenter.this.view.finishAndReturnBookList(bookList2, false);
                            break;
                        default:
                            BookListEditPresenter.this.view.showTip(R.string.not_available);
                            break;
                    }
                }

                @Override
                public void onError() {
                    // The loading state is cleared and a network tip is shown; the screen stays
                    // open.
                    if (BookListEditPresenter.this.view == null) {
                        return;
                    }
                    BookListEditPresenter.this.view.showCommitLoading(false);
                    BookListEditPresenter.this.view.showTip(R.string.net_not_available);
                }
            });
            return;
        }
        BookListEditContract.View view9 = this.view;
        if (view9 != null) {
            view9.showTip(formatString(R.string.book_list_edit_description_submit_warning_empty, 20));
        }
    }

    @Override
    public void addBooks(List<BookListBook> list) {
        if (this.view != null && this.books.size() + list.size() > this.maxBookNum) {
            this.view.showTip("最多可添加" + this.maxBookNum + "本");
            while (this.books.size() + list.size() > this.maxBookNum) {
                list.remove(list.size() - 1);
            }
        }
        // Inserted at index 0, so new books appear first, in their given order.
        this.books.addAll(0, list);
        Iterator<BookListBook> it = list.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            BookListBook next = it.next();
            // In edit mode, a book present at load is marked changed and taken out of
            // removedBookIds; any other book is recorded as added.
            if (this.isEditMode) {
                if (this.originalBookIds.contains(next.getBookId())) {
                    this.changedBookIds.add(next.getBookId());
                    if (this.removedBookIds.contains(next.getBookId())) {
                        this.removedBookIds.remove(next.getBookId());
                    }
                } else {
                    this.addedBookIds.add(next.getBookId());
                }
            }
        }
        BookListEditContract.View view = this.view;
        if (view != null) {
            view.refreshList();
            checkCommitAvailable();
            // Reaching the maximum disables adding; nothing in this method enables it again.
            if (this.books.size() >= this.maxBookNum) {
                this.view.setAddBookAvailable(false);
            }
        }
        updateAddBookHint();
        this.modified = true;
    }

    @Override
    public void bindItem(int position, BookListEditContract.BookListItemView bookListItemView) {
        // Hands the book at this position to the item view; the position must be within the books
        // list.
        bookListItemView.onBookClick(this.books.get(position));
    }

    @Override
    public void onDescriptionChanged(String newDescription) {
        if (newDescription == null) {
            return;
        }
        if (!newDescription.equals(this.description)) {
            this.modified = true;
        }
        if (EmoUtils.getTextLength(newDescription) > 500) {
            this.description = truncate(newDescription, 500);
            BookListEditContract.View view = this.view;
            if (view != null) {
                view.showTip(formatString(R.string.book_list_edit_description_edit_tip, 500));
                this.view.setDescription(this.description);
            }
        } else {
            this.description = newDescription;
        }
        checkCommitAvailable();
    }

    @Override
    public void onAddBookClick() {
        int size = this.books.size();
        int max = this.maxBookNum;
        if (size >= max) {
            BookListEditContract.View view = this.view;
            if (view != null) {
                view.showTip("最多可添加" + this.maxBookNum + "本");
            }
            return;
        }
        BookListEditContract.View view2 = this.view;
        if (view2 != null) {
            view2.addBook(max - this.books.size());
        }
    }

    @Override
    public void onTitleChanged(String newTitle) {
        if (newTitle == null) {
            return;
        }
        if (!newTitle.equals(this.title)) {
            this.modified = true;
        }
        if (EmoUtils.getTextLength(newTitle) > 30) {
            String truncated = truncate(newTitle, 30);
            BookListEditContract.View view = this.view;
            if (view != null) {
                view.showTip(formatString(R.string.book_list_edit_title_edit_tip, 30));
                this.view.setTitle(truncated);
            }
            this.title = truncated;
        } else {
            String strReplace = newTitle.replace("\n", "");
            if (this.view != null && !strReplace.equals(newTitle)) {
                this.view.setTitle(strReplace);
            }
            this.title = strReplace;
        }
        checkCommitAvailable();
    }

    @Override
    public boolean checkTitleLength() {
        String str = this.title;
        if (str != null && EmoUtils.getTextLength(str) >= 30) {
            BookListEditContract.View view = this.view;
            if (view != null) {
                view.showTip(formatString(R.string.book_list_edit_title_edit_tip, 30));
            }
            return false;
        }
        return true;
    }

    @Override
    public void onPause() {
        if (!this.isEditMode) {
            saveDraft();
        }
    }

    /**
     * Formats the application-level string resource with the single int argument.
     */
    public String formatString(int resId, int value) {
        return String.format(ReaderApplication.getApplicationImp().getString(resId), Integer.valueOf(value));
    }
}
