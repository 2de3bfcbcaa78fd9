package com.qq.reader.module.readpage.business.paragraphcomment;

import android.text.TextUtils;

import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.qq.reader.common.readertask.protocol.NotesFetchTask;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.readpage.business.paragraphcomment.model.ParagraphComment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The paragraph comments of the books the reader opens, by book id: {@link #loadComments} fetches a book's
 * comments (the paragraph comment fetch protocol, {@link NotesFetchTask}: "notelist", paged by "cursor"
 * while "hasNext") and keeps them; a load of a book already loading is not repeated.
 */
public class ParagraphCommentManager {

    private static final String TAG = "ParagraphCommentManager";

    private static final ParagraphCommentManager INSTANCE = new ParagraphCommentManager();

    private final Map<String, List<ParagraphComment>> comments = new HashMap<>();

    private final List<String> loading = new ArrayList<>();

    private ParagraphCommentManager() {
    }

    public static ParagraphCommentManager getInstance() {
        return INSTANCE;
    }

    public List<ParagraphComment> getComments(String bookId) {
        synchronized (comments) {
            List<ParagraphComment> list = comments.get(bookId);
            return list == null ? Collections.<ParagraphComment>emptyList() : new ArrayList<>(list);
        }
    }

    /** Loads the paragraph comments of the book; a book without a net id has none. */
    public void loadComments(String bookId) {
        long bid;
        try {
            bid = Long.parseLong(bookId);
        } catch (NumberFormatException e) {
            return;
        }
        if (bid <= 0) {
            return;
        }
        synchronized (loading) {
            if (loading.contains(bookId)) {
                return;
            }
            loading.add(bookId);
        }
        load(bid, bookId, "", new ArrayList<ParagraphComment>());
    }

    private void load(final long bid, final String bookId, String cursor, final List<ParagraphComment> result) {
        NotesFetchTask task = new NotesFetchTask(bid, 0, cursor, new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask t, String data, long contentLength) {
                try {
                    JSONObject json = new JSONObject(data);
                    JSONArray array = json.optJSONArray("notelist");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject o = array.optJSONObject(i);
                            if (o != null) {
                                ParagraphComment c = new ParagraphComment();
                                c.parseData(o);
                                result.add(c);
                            }
                        }
                    }
                    String next = json.optString("cursor");
                    if (json.optInt("hasNext") > 0 && !TextUtils.isEmpty(next)) {
                        load(bid, bookId, next, result);
                        return;
                    }
                    synchronized (comments) {
                        comments.put(bookId, result);
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "loadComments " + bookId + ": " + e);
                }
                done(bookId);
            }

            @Override
            public void onConnectionError(ReaderProtocolTask t, Exception e) {
                Logger.w(TAG, "loadComments " + bookId + " failed: " + e);
                done(bookId);
            }
        });
        ReaderTaskHandler.getInstance().addTask(task);
    }

    private void done(String bookId) {
        synchronized (loading) {
            loading.remove(bookId);
        }
    }
}
