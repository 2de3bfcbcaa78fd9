/*
 * Lists the book files that a FileSearch scan finds under external storage, each as a checkable
 * item, and adds the checked ones to the shelf as local marks keyed by file path. Search callbacks
 * are passed to the UI thread with runOnUiThread, where addFiles appends items and records each
 * item's File in itemFiles. onCheckChanged keeps the import button enabled while any item is type
 * 1. importChecked turns those items into marks, flags each one added as type 3 and finishes with
 * RESULT_OK; onDestroy asks a running search to stop.
 */
package com.qq.reader.activity;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.filebrowser.FileSearch;
import com.qq.reader.filebrowser.view.IconifiedText;
import com.qq.reader.filebrowser.view.IconifiedTextListAdapter;
import com.qq.reader.filebrowser.view.OnIconifiedTextCheckListener;
import com.qq.reader.readengine.model.BookFileUtils;
import com.xx.reader.R;
import com.xx.reader.bookshelf.db.BookmarkHandle;
import com.xx.reader.bookshelf.model.LocalMark;
import com.xx.reader.bookshelf.model.Mark;
import com.xx.reader.common.Constant;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Local import: scans the device storage (and a second SD card) through FileSearch for book files,
 * lists them with a check box each, and adds the checked ones to the shelf as local marks whose
 * id is the file path. The shelf opens such a mark in the page reader.
 * Items: type 0 unchecked, 1 checked, 3 already on the shelf (shows the "imported" label).
 */
public class LocalBookActivity extends ReaderBaseActivity implements OnIconifiedTextCheckListener {

    private static final String TAG = "LocalBookActivity";

    /**
     * FileSearch reports each batch of files found and, once, the end of the search: 1003 when
     * something was found, 1004 when nothing was.
     */
    public interface FileSearchListener {
        void onFilesFound(List<File> files);

        void onSearchFinished(int code);
    }

    private final List<IconifiedText> items = new ArrayList<>();
    /**
     * Lets importChecked find the file behind a list item; an item with no entry here is skipped
     * at import.
     */
    private final Map<IconifiedText, File> itemFiles = new HashMap<>();
    private IconifiedTextListAdapter adapter;
    private TextView stateView;
    private Button importButton;
    private FileSearch fileSearch;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.localbook_layout);
        stateView = findViewById(R.id.localbook_scan_state);
        importButton = findViewById(R.id.localbook_import);
        ListView listView = findViewById(R.id.localbook_list);
        adapter = new IconifiedTextListAdapter(this, items, this);
        listView.setAdapter(adapter);
        // Stays disabled until onCheckChanged finds a checked item, so an empty or all-unchecked
        // list cannot be imported.
        importButton.setEnabled(false);
        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                importChecked();
            }
        });
        startSearch();
    }

    private void startSearch() {
        stateView.setText(R.string.shelf_local_scanning);
        try {
            // fileSearch is assigned only when construction succeeds, so onDestroy's null check
            // also covers the path that returns below.
            fileSearch = new FileSearch();
        } catch (LinkageError e) {
            // The scanner's native library is not in this build.
            Logger.e(TAG, "file scan unavailable: " + e);
            stateView.setText(R.string.shelf_local_none);
            return;
        }
        fileSearch.searchFiles(Environment.getExternalStorageDirectory().getPath(), Constant.onlineDir,
                new FileSearchListener() {
                    @Override
                    public void onFilesFound(List<File> files) {
                        // The batch is copied before posting, so the UI thread reads its own list
                        // whatever the searcher later does with the one it passed.
                        final List<File> found = new ArrayList<>(files);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                addFiles(found);
                            }
                        });
                    }

                    @Override
                    public void onSearchFinished(final int code) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The finish code is not used: the label depends only on whether
                                // items holds anything, so a scan that added no files shows the
                                // none message.
                                stateView.setText(items.isEmpty() ? R.string.shelf_local_none : R.string.shelf_local_scan_done);
                            }
                        });
                    }
                });
    }

    private void addFiles(List<File> files) {
        for (File file : files) {
            String path = file.getAbsolutePath();
            // Marks use the absolute path as their id, so a file already on the shelf starts as
            // type 3 and importChecked never takes it, since it accepts only type 1.
            boolean onShelf = BookmarkHandle.getInstance().getMark(path) != null;
            IconifiedText item = new IconifiedText(file.getName(),
                    com.qq.reader.common.utils.Utility.formatFileSize(file.length()), null, onShelf ? 3 : 0);
            items.add(item);
            itemFiles.put(item, file);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCheckChanged(IconifiedText item, boolean checked) {
        // The arguments are ignored and every item's type is read, so unchecking one of two
        // checked items leaves the button enabled.
        boolean anyChecked = false;
        for (IconifiedText it : items) {
            if (it.getType() == 1) {
                anyChecked = true;
                break;
            }
        }
        importButton.setEnabled(anyChecked);
    }

    private void importChecked() {
        for (IconifiedText item : items) {
            File file = itemFiles.get(item);
            // Unchecked (0) and already imported (3) items are passed over, as are items with no
            // recorded file.
            if (item.getType() != 1 || file == null) {
                continue;
            }
            Mark mark = new LocalMark(file.getName(), file.getAbsolutePath(), file.length(), 1, false);
            // A new mark starts at the head page with 0.0% read.
            mark.setStarPointStr("headpage");
            mark.setPercentStr("0.0%");
            // the reader opens the file with the encoding (or the EPUB/UMD format) found here
            mark.setEncoding(BookFileUtils.detectEncoding(file.getAbsolutePath()));
            // When addMark fails the item stays type 1; the screen still closes below.
            if (BookmarkHandle.getInstance().addMark(mark)) {
                item.setType(3);
            }
        }
        adapter.notifyDataSetChanged();
        // Disabled before finishing so a second tap cannot import the same files again while the
        // screen closes.
        importButton.setEnabled(false);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Null when the scanner could not be built or the search never started.
        if (fileSearch != null) {
            fileSearch.setStopped(true);
        }
        super.onDestroy();
    }
}
