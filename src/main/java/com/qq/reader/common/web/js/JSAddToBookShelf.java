/*
 * Every public add method ends in commit, which builds a one-book JSON body from an id and a
 * resource type, queues it as a login-required POST and reports the outcome through notifyResult.
 * The public methods differ only in how they choose the id (from a book JSON, a plain id, or the
 * tts or real recording) and the resType (fixed at 1 or 2, or parsed from text). Early rejects,
 * body-building failures, connection errors and server replies all end in notifyResult.
 */
package com.qq.reader.common.web.js;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.reader.component.logger.Logger;
import com.xx.reader.appconfig.ServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ReaderTaskHandler;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adds books to the user's cloud bookshelf (POST to the shelf's add url, the books in the default
 * group -100). A listener hears, on the main thread, whether the server took the book.
 */
public class JSAddToBookShelf {
    private static final String TAG = "JSAddToBookShelf";
    /** resType of a book and of an audio book on the shelf */
    private static final int RES_TYPE_BOOK = 1;
    private static final int RES_TYPE_AUDIO = 2;

    /**
     * For each notified result, only one of the two methods is called.
     */
    public interface AddToBookShelfBehiviorListener {
        void onSuccess();

        void onFailed();
    }

    private final Context context;

    public JSAddToBookShelf(Context context) {
        this.context = context;
    }

    /** Adds the book described by a book JSON (its "id"), as the web pages hand it over. */
    public void add(String bookJson) {
        add(bookJson, true);
    }

    public void add(String bookJson, boolean showTip) {
        try {
            JSONObject book = new JSONObject(bookJson);
            // A JSON without "id" gives "", which commit rejects; text that is not JSON lands in
            // the catch and is only logged.
            commit(book.optString("id"), RES_TYPE_BOOK, "0", null);
        } catch (Exception e) {
            Logger.e(TAG, "add: bad book json " + bookJson);
        }
    }

    public void addById(String bookId, String from) {
        commit(bookId, RES_TYPE_BOOK, from, null);
    }

    public void addByIdWithCallBack(String bookId, String from, AddToBookShelfBehiviorListener listener) {
        commit(bookId, RES_TYPE_BOOK, from, listener);
    }

    public void addAudioBookByIdWithCallBack(String bookId, AddToBookShelfBehiviorListener listener) {
        commit(bookId, RES_TYPE_AUDIO, "0", listener);
    }

    /** Adds the tts book or, for a real recording, the audio book itself. */
    public void audioAddBookByIdWithCallBack(String ttsBookId, String realBookId, String ttsBookName, String realBookName, boolean isTts) {
        commit(isTts ? ttsBookId : realBookId, RES_TYPE_AUDIO, "0", null);
    }

    public void addToBookshelf(String bookId, String resType) {
        addToBookshelf(bookId, resType, null, "0");
    }

    public void addToBookshelf(String bookId, String resType, AddToBookShelfBehiviorListener listener, String from) {
        // Text that is not a number, such as "audio" or null, leaves the type at 1, so the item is
        // added as a plain book; "2" gives the audio type.
        int type = RES_TYPE_BOOK;
        try {
            type = Integer.parseInt(resType);
        } catch (Exception ignored) {
        }
        commit(bookId, type, from, listener);
    }

    private void commit(String bookId, int resType, String from, final AddToBookShelfBehiviorListener listener) {
        // Empty, null and "0" ids are rejected before any request is made, and the listener hears
        // a failure.
        if (bookId == null || bookId.length() == 0 || "0".equals(bookId)) {
            notifyResult(listener, false);
            return;
        }
        // Final so that the anonymous task below can return it from getRequestContent.
        final String body;
        try {
            JSONObject item = new JSONObject();
            // Long.parseLong throws on an id such as "abc", which the catch turns into a failure;
            // the server gets the id as a JSON number.
            item.put("bookId", Long.parseLong(bookId));
            item.put("resType", resType);
            JSONObject group = new JSONObject();
            group.put("groupId", -100);
            group.put("books", new JSONArray().put(item));
            // For id "123" and resType 1 the body is, up to key order,
            // {"groupInfo":[{"groupId":-100,"books":[{"bookId":123,"resType":1}]}]}.
            body = new JSONObject().put("groupInfo", new JSONArray().put(group)).toString();
        } catch (Exception e) {
            notifyResult(listener, false);
            return;
        }
        Logger.i(TAG, "add " + bookId + " resType " + resType + " from " + from);
        ReaderProtocolJSONTask task = new ReaderProtocolJSONTask(new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask t, String data, long contentLength) {
                boolean ok;
                try {
                    // The add counts as accepted only when the reply's "code" is 0; a missing code
                    // reads as -1, and a reply that cannot be parsed falls to the catch, so both
                    // are failures.
                    ok = new JSONObject(data).optInt("code", -1) == 0;
                } catch (Exception e) {
                    ok = false;
                }
                notifyResult(listener, ok);
            }

            @Override
            public void onConnectionError(ReaderProtocolTask t, Exception e) {
                notifyResult(listener, false);
            }
        }) {
            @Override
            protected String getRequestContent() {
                return body;
            }

            @Override
            public String getRequestMethod() {
                return "POST";
            }

            @Override
            protected String getContentType() {
                return "application/json";
            }

            @Override
            public boolean isNeedLogin() {
                return true;
            }
        };
        task.setUrl(ServerUrl.BookShelf.addUrl);
        // commit returns before the reply arrives, so callers learn the result only through the
        // listener.
        ReaderTaskHandler.getInstance().addTask(task);
    }

    private void notifyResult(final AddToBookShelfBehiviorListener listener, final boolean success) {
        if (listener == null) {
            return;
        }
        // Posting to the main looper runs the listener on the main thread and, when commit was
        // called there, only after commit returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    listener.onSuccess();
                } else {
                    listener.onFailed();
                }
            }
        });
    }
}
