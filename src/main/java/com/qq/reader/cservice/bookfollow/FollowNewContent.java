package com.qq.reader.cservice.bookfollow;

import android.content.Context;

import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.qq.reader.common.readertask.protocol.GetBookUpdateTask;
import com.qq.reader.component.logger.Logger;
import com.xx.reader.bookshelf.db.OnlineTagHandle;
import com.xx.reader.bookshelf.model.OnlineTag;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the new chapters of the online books on the shelf: from the update list the server
 * answers (start) or a chapter-update push carries (queryNewContent), each shelf book with more
 * chapters than stored gets its chapter count, last chapter and update time saved; the listener
 * then gets MESSAGE_FOLLOW_RESULT with the updated tags and their number.
 */
public class FollowNewContent {

    private static final String TAG = "FollowNewContent";

    /** The shelf's message for a finished update check (obj: OnlineTag[], arg2: books updated). */
    public static final int MESSAGE_FOLLOW_RESULT = 8007;

    public interface FollowNewContentListener {
        void onQueryNewResult(int what, Object obj, int count);
    }

    private final Context context;
    private FollowNewContentListener listener;

    public FollowNewContent(Context context) {
        this.context = context;
    }

    public void setListener(FollowNewContentListener listener) {
        this.listener = listener;
    }

    /** Asks the server which books were updated. */
    public void start() {
        ReaderTaskHandler.getInstance().addTask(new GetBookUpdateTask(new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String data, long contentLength) {
                try {
                    queryNewContent(new JSONObject(data), null);
                } catch (Exception e) {
                    Logger.e(TAG, "parse update list: " + e.getMessage());
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
                Logger.e(TAG, "update list: " + (e == null ? null : e.getMessage()));
            }
        }));
    }

    /** Applies an update list (a server answer or a push payload) to the shelf's online books. */
    public void queryNewContent(JSONObject json, Object extra) {
        List<OnlineTag> updated = new ArrayList<>();
        JSONArray books = findBooks(json);
        if (books != null) {
            for (int i = 0; i < books.length(); i++) {
                JSONObject book = books.optJSONObject(i);
                if (book == null) {
                    continue;
                }
                String bookId = book.optString("bid", book.optString("bookId"));
                OnlineTag tag = OnlineTagHandle.getInstance().getTag(bookId);
                if (tag == null) {
                    continue;
                }
                int total = book.optInt("totalChapterCount", book.optInt("chapterCount", tag.getTotalChapterCount()));
                if (total <= tag.getTotalChapterCount()) {
                    continue;
                }
                tag.setTotalChapterCount(total);
                tag.setLastUpdateChapter(book.optString("lastChapterName", tag.getLastUpdateChapter()));
                tag.setLastUpdateTime(book.optLong("updateTime", System.currentTimeMillis()));
                updated.add(tag);
            }
        }
        if (!updated.isEmpty()) {
            OnlineTagHandle.getInstance().updateTags(updated);
        }
        if (listener != null) {
            listener.onQueryNewResult(MESSAGE_FOLLOW_RESULT, updated.toArray(new OnlineTag[0]), updated.size());
        }
    }

    private static JSONArray findBooks(JSONObject json) {
        if (json == null) {
            return null;
        }
        JSONArray books = json.optJSONArray("books");
        if (books == null) {
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                books = data.optJSONArray("books");
            } else {
                books = json.optJSONArray("data");
            }
        }
        return books;
    }
}
