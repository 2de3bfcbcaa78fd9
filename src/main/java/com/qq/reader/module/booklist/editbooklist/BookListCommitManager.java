/*
 * Submits book lists to the server through queued network tasks, keeps one JSON draft of the list
 * being composed, and reports each outcome by an in-app broadcast or by a callback. New lists go
 * through submitBookList: the draft is saved first, an id is requested if the list has none, and
 * commitBookList then sends it. Edited lists go through commitEditedBookList straight to
 * commitBookList, along with the book ids to add and remove. The server reply sets the list's
 * state: success deletes the draft, while a failed new-list submit sets state 101 and rewrites the
 * draft so loadDraft can restore it. saveDraft, loadDraft and deleteDraft all use the same file
 * under Constant.baseDataDir.
 */
package com.qq.reader.module.booklist.editbooklist;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qq.reader.common.define.Constant;
import com.qq.reader.common.readertask.protocol.BookListCommitTask;
import com.qq.reader.common.readertask.protocol.BookListGetBookListIdTask;
import com.qq.reader.common.utils.QRToastUtil;
import com.qq.reader.module.booklist.common.BookList;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ReaderTaskHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BookListCommitManager {

    /**
     * Lazily created shared instance; the manager keeps no other fields, and all persisted data
     * lives in the draft file.
     */
    private static BookListCommitManager instance;

    public static synchronized BookListCommitManager getInstance() {
        if (instance == null) {
            synchronized (BookListCommitManager.class) {
                if (instance == null) {
                    instance = new BookListCommitManager();
                }
            }
        }
        return instance;
    }

    /**
     * Maps a server result onto the list's state. Code 0 gives state 2 for a new list or 3 for an
     * edit, and removes the draft. Any nonzero code on a new list gives 101 and stores the list as
     * the draft. A nonzero code on an edit changes neither the state nor the draft.
     */
    private void updateBookListState(BookList bookList, int retCode, boolean isEdit) {
        if (retCode == 0) {
            if (!isEdit) {
                bookList.setBookListState(2);
            } else {
                bookList.setBookListState(3);
            }
            deleteDraft();
        } else if (!isEdit) {
            bookList.setBookListState(101);
            saveDraft(bookList);
        }
    }

    /**
     * Sends the result only within this app's process, under action "bookListCommitResult";
     * receivers read the list, code, message and edit flag from these four extras.
     */
    private void sendCommitResultBroadcast(BookList bookList, int retCode, String retMsg, boolean isEdit) {
        Intent intent = new Intent();
        intent.putExtra("bookList", bookList);
        intent.putExtra("bookListCommitResult", retCode);
        intent.putExtra("bookListCommitResultMsg", retMsg);
        intent.putExtra("isEditBookListCommitResultMsg", isEdit);
        intent.setAction("bookListCommitResult");
        LocalBroadcastManager.getInstance(ReaderApplication.getApplicationImp()).sendBroadcast(intent);
    }

    /**
     * Queues one commit request and returns at once; the state changes and notifications all
     * happen later in the task callbacks. The new-list paths pass null for both id lists.
     */
    private void commitBookList(BookList bookList,
                                List<Long> deleteBookId,
                                List<Long> addBookId,
                                CommitResultListener listener, boolean isEdit) {

        BookListCommitTask task = new BookListCommitTask(bookList, deleteBookId, addBookId, new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String json, long bytes) {
                try {
                    JSONObject jo = new JSONObject(json);
                    // A reply with no numeric retCode counts as -1, so updateBookListState takes
                    // its failure branch.
                    int retCode = jo.optInt("retCode", -1);
                    String retMsg = jo.optString("retMsg");
                    updateBookListState(bookList, retCode, isEdit);

                    // The separate code/msg pair only drives a toast, shown when code is nonzero
                    // and msg is non-empty, whatever retCode says.
                    int code = jo.optInt("code", 0);
                    String msg = jo.optString("msg", "");
                    if (code != 0 && !TextUtils.isEmpty(msg)) {
                        QRToastUtil.d(msg);
                    }

                    // With a listener, it gets every result and a broadcast follows only on
                    // success. Without one, every result is broadcast, failures included.
                    if (listener != null) {
                        listener.onResult(retCode, retMsg);
                        if (retCode == 0) {
                            sendCommitResultBroadcast(bookList, 0, retMsg, isEdit);
                        }
                    } else {
                        sendCommitResultBroadcast(bookList, retCode, retMsg, isEdit);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An unparseable reply is routed into the connection-error path, so callers
                    // see a single kind of failure.
                    onConnectionError(readerProtocolTask, e);
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception ex) {
                // With a listener, only onError is called and the list's state is left as is.
                // Without one, the failure is treated as retCode -1, so a new list gets state 101
                // and a saved draft, and the broadcast carries the network-unavailable text.
                if (listener != null) {
                    listener.onError();
                } else {
                    updateBookListState(bookList, -1, isEdit);
                    sendCommitResultBroadcast(bookList, -1, ReaderApplication
                            .getApplicationImp().getResources().getString(R.string.net_not_available), isEdit);
                }
            }
        }, isEdit);
        ReaderTaskHandler.getInstance().addTask(task);
    }

    /**
     * The draft is written before any request, so the content is on disk even if no reply ever
     * arrives. For example, a list with id 42 is committed directly, while id 0 first requests an
     * id.
     */
    public void submitBookList(BookList bookList) {
        saveDraft(bookList);

        if (bookList.getBookListId() > 0) {
            commitBookList(bookList, null, null, null, false);
        } else {
            BookListGetBookListIdTask task = new BookListGetBookListIdTask(new ReaderJSONNetTaskListener() {
                @Override
                public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception ex) {
                    bookList.setBookListState(101);
                    saveDraft(bookList);

                    sendCommitResultBroadcast(bookList, -1, ReaderApplication
                            .getApplicationImp().getResources().getString(R.string.net_not_available), false);
                }

                @Override
                public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String result, long resultLen) {
                    try {
                        JSONObject jo = new JSONObject(result);
                        // A reply without "uuid" yields -1 and takes the failure branch below.
                        long id = jo.optLong("uuid", -1L);
                        int retCode = jo.optInt("retCode", -1);
                        String retMsg = jo.optString("retMsg");

                        // A negative id means no id was assigned: the list gets state 101, is
                        // stored as the draft, and the server's retCode and retMsg are broadcast.
                        if (id < 0) {
                            bookList.setBookListState(101);
                            saveDraft(bookList);

                            sendCommitResultBroadcast(bookList, retCode, retMsg, false);
                        } else {
                            // The id is set on the same object that is then committed and, on
                            // failure, saved as the draft.
                            bookList.setBookListId(id);
                            commitBookList(bookList, null, null, null, false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onConnectionError(readerProtocolTask, e);
                    }
                }
            });
            ReaderTaskHandler.getInstance().addTask(task);
        }
    }

    /**
     * Edit path: isEdit is true, so a failed commit never sets state 101 or writes the draft.
     */
    public void commitEditedBookList(BookList bookList,
                                List<Long> deleteBookId,
                                List<Long> addBookId,
                                CommitResultListener listener) {
        commitBookList(bookList, deleteBookId, addBookId, listener, true);
    }


    public void deleteDraft() {
        File file = new File(Constant.baseDataDir + "/bookList.draft");
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Returns the stored draft parsed by Gson, or null when the file is missing or reading or
     * parsing throws. The reader is closed in every case.
     */
    public BookList loadDraft() {
        Gson gson = new Gson();
        BufferedReader out = null;
        try {
            out = new BufferedReader(new FileReader(Constant.baseDataDir + "/bookList.draft"));
            return gson.fromJson(out, new TypeToken<BookList>() {
            }.getType());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Stamps the last edit time on the passed object, then replaces the draft file with the list
     * as JSON. A list with no title, no description and no books is not kept: the draft is deleted
     * and null is returned. Otherwise the list is returned whether or not the write succeeded.
     */
    public BookList saveDraft(BookList bookList) {
        if (bookList == null) return null;
        bookList.setLastEditTime(System.currentTimeMillis());
        if (TextUtils.isEmpty(bookList.getDes()) && TextUtils.isEmpty(bookList.getTitle())
                && (bookList.getBookListModelList() == null || bookList.getBookListModelList().size() == 0)) {
            deleteDraft();
            return null;
        }

        Gson gson = new Gson();
        Writer out = null;
        File file = new File(Constant.baseDataDir + "/bookList.draft");
        if (file.exists()) {
            file.delete();
        }
        try {
            out = new FileWriter(file);
            gson.toJson(bookList, out);
            return bookList;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bookList;
    }

    /**
     * Callback for edited-list commits. onResult gets every parsed response, and onError gets
     * connection failures and unreadable responses.
     */
    public interface CommitResultListener {

        void onResult(int retCode, String retMsg);

        void onError();
    }
}
