package com.qq.reader.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qq.reader.readengine.fileparse.BookFileParser;
import com.qq.reader.readengine.fileparse.BookParser;
import com.qq.reader.readengine.fileparse.MultiFile;
import com.qq.reader.readengine.model.BookFileUtils;
import com.qq.reader.readengine.model.QRBook;
import com.qq.reader.readengine.search.SearchResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The read page's text search: a field for the words and the places found in the book, each with
 * the text around it. The book is searched off the main thread: a local text file as a whole
 * (positions are char offsets), an online book chapter by chapter over the chapter files on disk.
 * A tap on a place hands it to the {@link Callback} and closes the search.
 */
public class PageListener extends BaseDialog {

    public interface Callback {
        void jumpToSearchResult(SearchResult result);
    }

    private static final int MAX_RESULTS = 200;
    private static final int CONTEXT_CHARS = 20;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final EditText input;
    private final TextView statusView;
    private final ArrayAdapter<String> adapter;
    private final List<SearchResult> results = new ArrayList<>();
    private BookParser bookParser;
    private Callback callback;
    private int searchId;

    public PageListener(Activity activity) {

        float density = activity.getResources().getDisplayMetrics().density;
        int pad = (int) (12 * density);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFF7F7F7);
        root.setPadding(pad, pad, pad, pad);
        LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        input = new EditText(activity);
        input.setSingleLine(true);
        input.setHint("搜索书中内容");
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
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
        root.addView(bar);
        statusView = new TextView(activity);
        statusView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        statusView.setTextColor(0xFF999999);
        root.addView(statusView);
        ListView list = new ListView(activity);
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (position < results.size() && callback != null) {
                SearchResult result = results.get(position);
                dismiss();
                callback.jumpToSearchResult(result);
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (360 * density)));
        initDialog(activity, root, 0, 2, true, false, true);
        if (getWindow() != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setBookParser(BookParser parser) {
        if (parser != bookParser) {
            bookParser = parser;
            clearResults();
        }
    }

    public void setActionListener(Callback callback) {
        this.callback = callback;
    }

    /** Readies the search before it shows: a stale search is dropped. */
    public void refresh() {
        searchId++;
        if (results.isEmpty()) {
            statusView.setText(null);
        }
    }

    /** Back closes the search when it is shown. @return true when it did */
    public boolean handleBackPress() {
        if (isShowing()) {
            cancel();
            return true;
        }
        return false;
    }

    private void clearResults() {
        results.clear();
        adapter.clear();
        statusView.setText(null);
    }

    private void search() {
        final String query = input.getText().toString().trim();
        final BookParser parser = bookParser;
        if (TextUtils.isEmpty(query) || parser == null) {
            return;
        }
        clearResults();
        statusView.setText("正在搜索…");
        final int id = ++searchId;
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
                statusView.setText(found.isEmpty() ? "没有找到“" + query + "”" : "找到 " + found.size() + " 处");
            });
        }, "ReaderSearch").start();
    }

    private static List<SearchResult> searchBook(BookParser parser, String query) {
        List<SearchResult> found = new ArrayList<>();
        QRBook book = parser.getBook();
        String charset = BookFileUtils.charsetName(book != null ? book.getEncoding() : BookFileUtils.ENCODING_UTF8);
        try {
            if (parser instanceof BookFileParser && ((BookFileParser) parser).getMultiFile() != null) {
                MultiFile files = ((BookFileParser) parser).getMultiFile();
                int count = files.getChapterCount();
                for (int chapter = 1; chapter <= count && found.size() < MAX_RESULTS; chapter++) {
                    File file = files.getChapterFile(chapter);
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

    private static void find(String text, String query, int chapter, List<SearchResult> found) {
        int from = 0;
        while (found.size() < MAX_RESULTS) {
            int start = text.indexOf(query, from);
            if (start < 0) {
                return;
            }
            int end = start + query.length();
            int snippetStart = Math.max(0, start - CONTEXT_CHARS);
            int snippetEnd = Math.min(text.length(), end + CONTEXT_CHARS);
            String snippet = text.substring(snippetStart, snippetEnd).replace('\n', ' ').replace('\r', ' ').trim();
            found.add(new SearchResult(snippet, chapter, start, end, start));
            from = end;
        }
    }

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
