/*
 * Builds the catalog dialog in code as three pages of equal height under a row of tabs, and
 * showTab makes one of them visible at a time. refresh() reloads the chapter titles and the
 * bookmark groups that the two list adapters read, so it has to run before the catalog is shown
 * for a book. search() reads the query, runs searchBook on a new thread and posts the hits back to
 * the main thread. There they go into two lists kept in step: results, used for the jump, and the
 * adapter's snippets, used for display. setBookParser, refresh and search all bump searchId, and a
 * posted result is kept only while the id it started with is still the current one.
 */
package com.qq.reader.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qq.reader.common.db.handle.BookshelfDbHelper;
import com.qq.reader.framework.mark.UserMark;
import com.qq.reader.module.bookchapter.BaseChapterAdapterItem;
import com.qq.reader.module.bookchapter.BookmarkListAdapter;
import com.qq.reader.module.bookchapter.ChapterListAdapter;
import com.qq.reader.module.bookchapter.ChapterManager;
import com.qq.reader.module.bookstore.qweb.fragment.MarkClickHandler;
import com.qq.reader.readengine.fileparse.BookFileParser;
import com.qq.reader.readengine.fileparse.BookParser;
import com.qq.reader.readengine.fileparse.MultiFile;
import com.qq.reader.readengine.kernel.epublib.EpubBookParser;
import com.qq.reader.readengine.model.BookFileUtils;
import com.qq.reader.readengine.model.QRBook;
import com.qq.reader.readengine.search.SearchResult;
import com.xx.reader.bookshelf.model.Mark;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The read page's catalog: the book's chapters, the user's bookmarks in it and the text search,
 * one tab each. The chapters are the EPUB's own or those the chapter manager found in a text book;
 * the bookmarks are those the shelf database keeps for the book, grouped by chapter. A tap on a
 * chapter, bookmark or search result hands it to the {@link Callback} and closes the catalog. The
 * book is searched off the main thread: a local text file as a whole (positions are char offsets),
 * an EPUB and an online book chapter by chapter (over the EPUB's chapter texts, the chapter files on
 * disk).
 */
public class PageListener extends BaseDialog implements MarkClickHandler {

    /**
     * Every call to this callback is made after the dialog has already been dismissed.
     */
    public interface Callback {
        void jumpToSearchResult(SearchResult result);

        /** A chapter of the list (from 0, in the order shown). */
        void jumpToChapter(int index);

        /** A bookmark of the list. */
        void jumpToMark(Mark mark);
    }

    /**
     * Caps the hits of one search across all chapters. searchBook stops moving to the next
     * chapter, and find stops scanning, once the shared list holds this many.
     */
    private static final int MAX_RESULTS = 200;
    /**
     * The number of characters kept on each side of a hit when its snippet is cut.
     */
    private static final int CONTEXT_CHARS = 20;
    /**
     * The array's length sizes tabViews and pages, and its order is the tab order.
     */
    private static final String[] TABS = {"目录", "书签", "搜索"};

    /**
     * Carries search results from the worker thread back to the main thread, where the views and
     * the result lists are touched.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final TextView[] tabViews = new TextView[TABS.length];
    private final View[] pages = new View[TABS.length];
    /**
     * Chapter titles in list order. A tap passes its position on as the chapter index, so for an
     * EPUB, position 0 is chapter 1.
     */
    private final List<String> chapters = new ArrayList<>();
    private final ChapterListAdapter chapterAdapter;
    /**
     * Bookmarks grouped by chapter id. The same instance is handed to markAdapter, so refresh
     * fills it under its lock and then notifies the adapter.
     */
    private final SparseArray<List<Mark>> userMarks = new SparseArray<>();
    private final BookmarkListAdapter markAdapter;
    private final TextView emptyMarksView;
    private final EditText input;
    private final TextView statusView;
    private final ArrayAdapter<String> adapter;
    /**
     * Hits in the same order as the adapter's snippets, so one list position picks both.
     */
    private final List<SearchResult> results = new ArrayList<>();
    private BookParser bookParser;
    private Callback callback;
    /**
     * The generation of the current search. A worker posts its hits only if the value it took at
     * start still matches.
     */
    private int searchId;

    public PageListener(Activity activity) {
        this.activity = activity;
        // Sizes are given in dp and turned into pixels: at density 2, pad is 24 px and each page
        // is 720 px high.
        float density = activity.getResources().getDisplayMetrics().density;
        int pad = (int) (12 * density);
        int listHeight = (int) (360 * density);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFF7F7F7);
        root.setPadding(pad, pad, pad, pad);
        LinearLayout tabRow = new LinearLayout(activity);
        // Adds one label of equal width per tab. The loop copies i into tab so that each click
        // listener keeps its own index.
        for (int i = 0; i < TABS.length; i++) {
            final int tab = i;
            tabViews[i] = new TextView(activity);
            tabViews[i].setText(TABS[i]);
            tabViews[i].setGravity(Gravity.CENTER);
            tabViews[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tabViews[i].setPadding(0, pad / 2, 0, pad / 2);
            tabViews[i].setOnClickListener(v -> showTab(tab));
            tabRow.addView(tabViews[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        root.addView(tabRow);

        ListView chapterList = new ListView(activity);
        // Serves titles from chapters. getView reuses the recycled row when the list passes one,
        // inflates and inits a new row only when it does not, and then sets just the row's text.
        chapterAdapter = new ChapterListAdapter() {
            @Override
            public int getCount() {
                return chapters.size();
            }

            @Override
            public Object getItem(int position) {
                return chapters.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                BaseChapterAdapterItem item = (BaseChapterAdapterItem) convertView;
                if (item == null) {
                    item = (BaseChapterAdapterItem) LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
                    item.init();
                }
                item.setText(chapters.get(position));
                return item;
            }
        };
        chapterList.setAdapter(chapterAdapter);
        chapterList.setOnItemClickListener((parent, view, position, id) -> {
            dismiss();
            if (callback != null) {
                callback.jumpToChapter(position);
            }
        });
        // Each page is stored at its tab index, so showTab can switch visibility by index.
        pages[0] = chapterList;
        root.addView(chapterList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, listHeight));

        LinearLayout markPage = new LinearLayout(activity);
        markPage.setOrientation(LinearLayout.VERTICAL);
        // Shown above the list when no chapter group holds a bookmark; refresh sets its
        // visibility.
        emptyMarksView = new TextView(activity);
        emptyMarksView.setText("还没有书签");
        emptyMarksView.setPadding(0, pad, 0, pad);
        markPage.addView(emptyMarksView);
        ListView markList = new ListView(activity);
        // The adapter reads userMarks directly and reports clicks back to this dialog through
        // MarkClickHandler.
        markAdapter = new BookmarkListAdapter(activity, this, userMarks);
        markList.setAdapter(markAdapter);
        markPage.addView(markList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pages[1] = markPage;
        root.addView(markPage, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, listHeight));

        LinearLayout searchPage = new LinearLayout(activity);
        searchPage.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        input = new EditText(activity);
        input.setSingleLine(true);
        input.setHint("搜索书中内容");
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // The keyboard's search key and the button next to the field both start a search. The
        // editor action is always consumed.
        input.setOnEditorActionListener((v, actionId, event) -> {
            search();
            return true;
        });
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        TextView go = new TextView(activity);
        go.setText("搜索");
        go.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        go.setPadding(pad, pad / 2, 0, pad / 2);
        go.setOnClickListener(v -> search());
        bar.addView(go);
        searchPage.addView(bar);
        statusView = new TextView(activity);
        statusView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        statusView.setTextColor(0xFF999999);
        searchPage.addView(statusView);
        ListView list = new ListView(activity);
        // Holds only the snippet text of each hit; the matching SearchResult sits at the same
        // position in results.
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Checks the position against results so a tap never reads past it. The result is
            // fetched before the dialog is dismissed.
            if (position < results.size() && callback != null) {
                SearchResult result = results.get(position);
                dismiss();
                callback.jumpToSearchResult(result);
            }
        });
        searchPage.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pages[2] = searchPage;
        root.addView(searchPage, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, listHeight));
        // Starts on the chapter tab. All three pages are already added, so this call hides the
        // other two.
        showTab(0);
        initDialog(activity, root, 0, 2, true, false, true);
        if (getWindow() != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setBookParser(BookParser parser) {
        // Only a different parser resets the search. The id bump drops any search still running on
        // the old parser, and the old hits are cleared; setting the same parser again keeps them.
        if (parser != bookParser) {
            bookParser = parser;
            searchId++;
            clearResults();
        }
    }

    public void setActionListener(Callback callback) {
        this.callback = callback;
    }

    /**
     * Readies the catalog before it shows: the book's chapters and bookmarks are read again, a
     * stale search is dropped.
     */
    public void refresh() {
        // Drops a search that is still running, so its hits are not added to the reloaded catalog.
        // Finished hits stay, and so does their count in the status line.
        searchId++;
        if (results.isEmpty()) {
            statusView.setText(null);
        }
        chapters.clear();
        // With no parser, both lists end up empty.
        QRBook book = bookParser == null ? null : bookParser.getBook();
        // EPUB chapters are numbered from 1, so title i goes to list position i-1.
        if (bookParser instanceof EpubBookParser) {
            EpubBookParser epub = (EpubBookParser) bookParser;
            for (int i = 1; i <= epub.getChapterCount(); i++) {
                chapters.add(epub.getChapterTitle(i));
            }
        } else if (book != null) {
            // Text books take their titles from the chapter manager's marks whose id equals this
            // book's path; marks of other books are skipped.
            Mark[] marks = ChapterManager.getInstance().getChapterMarks();
            for (int i = 0; marks != null && i < marks.length; i++) {
                if (book.getBookPath() != null && book.getBookPath().equals(marks[i].getId())) {
                    chapters.add(marks[i].getDescriptionStr());
                }
            }
        }
        chapterAdapter.notifyDataSetChanged();
        // The lock is held while the map is rebuilt, because the bookmark adapter holds the same
        // SparseArray.
        synchronized (userMarks) {
            userMarks.clear();
            if (book != null) {
                for (UserMark mark : BookshelfDbHelper.getInstance().getUserMarks(book.getBookPath())) {
                    // Marks are grouped by chapter id in the order the database returns them. A
                    // group's list is created with the first mark of its chapter.
                    List<Mark> inChapter = userMarks.get(mark.getChapterId());
                    if (inChapter == null) {
                        inChapter = new ArrayList<>();
                        userMarks.put(mark.getChapterId(), inChapter);
                    }
                    inChapter.add(mark);
                }
            }
        }
        // size() counts groups, and a group is only created together with a mark, so zero groups
        // means no bookmarks.
        emptyMarksView.setVisibility(userMarks.size() == 0 ? View.VISIBLE : View.GONE);
        markAdapter.notifyDataSetChanged();
    }

    /** Shows one tab: 0 the chapters, 1 the bookmarks, 2 the search. */
    public void showTab(int tab) {
        // The selected tab's page becomes visible and its label blue; every other page is hidden
        // and its label grey.
        for (int i = 0; i < TABS.length; i++) {
            pages[i].setVisibility(i == tab ? View.VISIBLE : View.GONE);
            tabViews[i].setTextColor(i == tab ? 0xFF3399FF : 0xFF333333);
        }
    }

    @Override
    public void onMarkClick(Mark mark) {
        dismiss();
        if (callback != null) {
            callback.jumpToMark(mark);
        }
    }

    @Override
    public void onMarkLongClick(Mark mark) {
        // the press is followed by its click (the list leaves it unconsumed), which opens the mark
    }

    /** Back closes the catalog when it is shown. @return true when it did */
    public boolean handleBackPress() {
        if (isShowing()) {
            // Uses cancel rather than dismiss, so a cancel listener set on the dialog also runs.
            cancel();
            return true;
        }
        return false;
    }

    private void clearResults() {
        // Clears both lists together so their positions stay matched, and blanks the status line.
        results.clear();
        adapter.clear();
        statusView.setText(null);
    }

    private void search() {
        // The query and the parser are read once here. The worker uses these copies even if the
        // field or the parser changes later.
        final String query = input.getText().toString().trim();
        final BookParser parser = bookParser;
        // An empty or blank query, or no book, leaves the current results and status as they are.
        // This also means find only ever gets a non-empty query.
        if (TextUtils.isEmpty(query) || parser == null) {
            return;
        }
        clearResults();
        statusView.setText("正在搜索…");
        // The id is taken after the increment. For example, a search started with id 5 is
        // superseded when a second one takes 6, and the first one's post then returns without
        // touching the lists.
        final int id = ++searchId;
        // The scan runs off the main thread. The thread is not kept, so a superseded search runs
        // to its end and only its post is discarded.
        new Thread(() -> {
            final List<SearchResult> found = searchBook(parser, query);
            mainHandler.post(() -> {
                if (id != searchId) {
                    return;
                }
                results.addAll(found);
                for (SearchResult result : found) {
                    adapter.add(result.getContent());
                }
                // Reports either no match, with the query, or the number of hits, which is at most
                // MAX_RESULTS.
                statusView.setText(found.isEmpty() ? "没有找到“" + query + "”" : "找到 " + found.size() + " 处");
            });
        }, "ReaderSearch").start();
    }

    /**
     * Picks the source by parser type, in this order: the EPUB's chapter texts, then the chapter
     * files of a multi-file book, otherwise the single book file searched as one text under
     * chapter 0. Files are decoded with the book's encoding, or with ENCODING_UTF8 when the parser
     * has no book.
     */
    private static List<SearchResult> searchBook(BookParser parser, String query) {
        List<SearchResult> found = new ArrayList<>();
        QRBook book = parser.getBook();
        String charset = BookFileUtils.charsetName(book != null ? book.getEncoding() : BookFileUtils.ENCODING_UTF8);
        try {
            if (parser instanceof EpubBookParser) {
                EpubBookParser epub = (EpubBookParser) parser;
                // Does not start the next chapter once the cap is reached.
                for (int chapter = 1; chapter <= epub.getChapterCount() && found.size() < MAX_RESULTS; chapter++) {
                    find(epub.getChapterText(chapter), query, chapter, found);
                }
            } else if (parser instanceof BookFileParser && ((BookFileParser) parser).getMultiFile() != null) {
                MultiFile files = ((BookFileParser) parser).getMultiFile();
                int count = files.getChapterCount();
                for (int chapter = 1; chapter <= count && found.size() < MAX_RESULTS; chapter++) {
                    File file = files.getChapterFile(chapter);
                    // A chapter whose file is not a regular file is skipped, and the later
                    // chapters are still searched.
                    if (file.isFile()) {
                        find(new String(readAll(file), charset), query, chapter, found);
                    }
                }
            } else if (book != null && book.getBookPath() != null) {
                File file = new File(book.getBookPath());
                if (file.isFile()) {
                    find(new String(readAll(file), charset), query, 0, found);
                }
            }
        } catch (IOException | RuntimeException e) {
            // A file that cannot be read ends the search with what was found so far.
        }
        return found;
    }

    /**
     * Adds each occurrence of query in text to found, scanning on from the end of the previous
     * hit, so hits never overlap: in "aaaa" the query "aa" gives hits at 0 and 2 only. Each hit
     * carries the chapter number and its start and end offsets within text.
     */
    private static void find(String text, String query, int chapter, List<SearchResult> found) {
        int from = 0;
        while (found.size() < MAX_RESULTS) {
            int start = text.indexOf(query, from);
            if (start < 0) {
                return;
            }
            int end = start + query.length();
            // The snippet window is clamped to the text. A 4-char hit at offset 50 takes chars 30
            // to 74; one at offset 5 takes chars 0 to 29.
            int snippetStart = Math.max(0, start - CONTEXT_CHARS);
            int snippetEnd = Math.min(text.length(), end + CONTEXT_CHARS);
            // Line breaks become spaces so the snippet shows on one row, and trim removes any left
            // at its ends.
            String snippet = text.substring(snippetStart, snippetEnd).replace('\n', ' ').replace('\r', ' ').trim();
            found.add(new SearchResult(snippet, chapter, start, end, start));
            from = end;
        }
    }

    /**
     * Reads the whole file into memory. The buffer starts at the file's length, capped at
     * Integer.MAX_VALUE, so it usually needs no growth. read returns -1 at end of stream, which
     * ends the loop.
     */
    private static byte[] readAll(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.min(file.length(), Integer.MAX_VALUE));
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
