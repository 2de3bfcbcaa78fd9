package com.qq.reader.cservice.cloud;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.qq.reader.common.login.LoginManager;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.readengine.kernel.BookCore;
import com.qq.reader.readengine.kernel.ReaderEngine;
import com.qq.reader.readengine.model.QRBook;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.xx.reader.api.listener.IBookGetReadProcessListener;
import com.xx.reader.bookshelf.ReadProgressServiceImpl;
import com.xx.reader.bookshelf.model.Mark;
import com.xx.reader.cservice.cloud.XXUploadBookProgressTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The reader screen's side of the cloud reading progress of the book it shows: it sends the place
 * read to the cloud (commitBook, the progress upload of the shelf, XXUploadBookProgressTask), asks
 * the cloud where the book was read last (updateBook, ReadProgressServiceImpl.queryReadProgress) and,
 * when that place is another one than the local, hands it to the screen's handler as message 605
 * (the dialog "同步上次阅读进度？") with the book, chapter and offset in its bundle.
 * <p>
 * Places are sent as a chapter and the offset in it. A local book has no chapters of the server:
 * its chapter marks (setChapterMarks) number them from 1, 0 being the text before the first mark;
 * see getChapterIdAndOffsetWithPoint and getPointWithChapterIdAndOffset.
 * <p>
 * Uploads made before start() are kept (the latest one a book) and sent by start().
 */
public class CloudSyncHelper {

    private static final String TAG = "CloudSyncHelper";

    /** The message the screen's handler gets with a cloud place other than the local one. */
    public static final int MESSAGE_CLOUD_PROGRESS = 605;
    /** Keys of the message's bundle (the screen's CLOUD_SYN_TASK_RESULT_* fields). */
    public static final String KEY_BOOKID = "CLOUD_SYN_TASK_RESULT_BOOKID";
    public static final String KEY_CHAPTERID = "CLOUD_SYN_TASK_RESULT_CHAPTERID";
    public static final String KEY_OFFSET = "CLOUD_SYN_TASK_RESULT_OFFSET";

    /** A place of a book as the cloud keeps it. */
    public static class SyncResult {
        public final long bookId;
        public final int chapterId;
        public final long offset;
        public final String chapterName;
        public final long time;

        SyncResult(long bookId, int chapterId, long offset, String chapterName) {
            this.bookId = bookId;
            this.chapterId = chapterId;
            this.offset = offset;
            this.chapterName = chapterName;
            this.time = System.currentTimeMillis();
        }
    }

    private final Context context;
    private final Handler handler;
    /** The resource type of the uploads (1: a book). */
    private final int resType;
    private volatile boolean started;
    private volatile Mark[] chapterMarks;
    private volatile SyncResult lastSync;
    private final Map<Long, XXUploadBookProgressTask.BookProgressInfo> pending =
            Collections.synchronizedMap(new LinkedHashMap<Long, XXUploadBookProgressTask.BookProgressInfo>());

    public CloudSyncHelper(Context context, Handler handler, int resType) {
        this.context = context;
        this.handler = handler;
        this.resType = resType;
    }

    /** Lets uploads go out at once from now on, and sends those kept until now. */
    public void start() {
        started = true;
        List<XXUploadBookProgressTask.BookProgressInfo> kept;
        synchronized (pending) {
            kept = new ArrayList<>(pending.values());
            pending.clear();
        }
        for (XXUploadBookProgressTask.BookProgressInfo info : kept) {
            send(info);
        }
    }

    /** The last place the cloud gave for the book (updateBook), or null while none came. */
    public SyncResult getLastSync() {
        return lastSync;
    }

    /** The chapter marks of the local book read, which the places are counted in. */
    public void setChapterMarks(Mark[] marks) {
        this.chapterMarks = marks;
    }

    /**
     * Asks the cloud where the book was read last. When it answers with another place than the
     * local one (tag: the book's OnlineTag or Mark), the place is kept (getLastSync) and sent to the
     * handler as message 605.
     */
    public void updateBook(final BookCore core, final QRBook book, final Object tag) {
        if (book == null || book.getBookNetId() <= 0 || !LoginManager.isLoggedIn()) {
            return;
        }
        final long bookId = book.getBookNetId();
        ReadProgressServiceImpl.INSTANCE.queryReadProgress(String.valueOf(bookId), new IBookGetReadProcessListener() {
            @Override
            public void onProgress(String bid, Long ccid, Integer status, String chapterName, Long offset) {
                if (ccid == null || offset == null) {
                    return;
                }
                int chapterId = toChapterId(tag, ccid);
                int[] local = localPlace(core, book, tag);
                SyncResult result = new SyncResult(bookId, chapterId, offset, chapterName);
                lastSync = result;
                if (local != null && local[0] == chapterId && local[1] == offset) {
                    return;
                }
                if (handler != null) {
                    Bundle bundle = new Bundle();
                    bundle.putLong(KEY_BOOKID, bookId);
                    bundle.putInt(KEY_CHAPTERID, chapterId);
                    bundle.putInt(KEY_OFFSET, (int) (long) offset);
                    bundle.putString("message", TextUtils.isEmpty(chapterName)
                            ? "云端有本书更新的阅读进度" : "上次读到：" + chapterName);
                    Message msg = handler.obtainMessage(MESSAGE_CLOUD_PROGRESS);
                    msg.setData(bundle);
                    msg.obj = bundle;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFail(String msg) {
                Logger.i(TAG, "updateBook no cloud progress for " + msg);
            }
        });
    }

    /**
     * Sends the place read (tag: the book's OnlineTag, or its Mark) to the cloud as the chapter's
     * content id and the offset in it. A place without a book net id or a chapter content id (a
     * local book) is not sent.
     */
    public void commitBook(BookCore core, QRBook book, Object tag) {
        XXUploadBookProgressTask.BookProgressInfo info = new XXUploadBookProgressTask.BookProgressInfo();
        if (tag instanceof OnlineTag) {
            OnlineTag onlineTag = (OnlineTag) tag;
            info.setBookId(parseId(onlineTag.getId()));
            info.setCcid(onlineTag.getCurCCID());
            info.setOffset((int) onlineTag.getLastReadPoint());
        } else if (tag instanceof Mark) {
            Mark mark = (Mark) tag;
            info.setBookId(mark.getBookId() > 0 ? mark.getBookId() : (book != null ? book.getBookNetId() : 0L));
            info.setCcid(mark.getCcid());
            info.setOffset(getChapterIdAndOffsetWithPoint(core, book, mark.getStartPoint(), true)[1]);
        } else {
            return;
        }
        if (info.getBookId() == null || info.getBookId() <= 0 || info.getCcid() == null || info.getCcid() <= 0) {
            return;
        }
        info.setResType(resType);
        info.setUpdatetime(System.currentTimeMillis());
        if (!started) {
            pending.put(info.getBookId(), info);
            return;
        }
        send(info);
    }

    /**
     * The chapter (from 1; 0 before the first chapter mark) and the offset in it of a point of the
     * local book. Without chapter marks the whole text is chapter 0. An EPUB's points lie in its
     * shown chapter.
     */
    public int[] getChapterIdAndOffsetWithPoint(BookCore core, QRBook book, long point, boolean isReport) {
        Mark[] marks = chapterMarks;
        int chapter = 0;
        long start = 0;
        if (core != null && core.getEngine().getEngineType() == ReaderEngine.ENGINE_EPUB) {
            chapter = core.getEngine().getChapterIndex();
        } else if (marks != null) {
            for (int i = 0; i < marks.length; i++) {
                if (marks[i] != null && marks[i].getStartPoint() <= point) {
                    chapter = i + 1;
                    start = marks[i].getStartPoint();
                } else if (marks[i] != null) {
                    break;
                }
            }
        }
        int[] place = new int[]{chapter, (int) Math.max(0, point - start)};
        if (isReport) {
            Logger.i(TAG, "report point " + point + " as chapter " + place[0] + " offset " + place[1]);
        }
        return place;
    }

    /** The point of the local book at a chapter (counted as in getChapterIdAndOffsetWithPoint) and offset. */
    public long getPointWithChapterIdAndOffset(BookCore core, QRBook book, int chapterId, int offset) {
        Mark[] marks = chapterMarks;
        long start = 0;
        if (marks != null && chapterId >= 1 && chapterId <= marks.length && marks[chapterId - 1] != null) {
            start = marks[chapterId - 1].getStartPoint();
        }
        return start + Math.max(0, offset);
    }

    private void send(XXUploadBookProgressTask.BookProgressInfo info) {
        XXUploadBookProgressTask.RequestInfo request = new XXUploadBookProgressTask.RequestInfo();
        List<XXUploadBookProgressTask.BookProgressInfo> books = new ArrayList<>();
        books.add(info);
        request.setBooks(books);
        ReaderTaskHandler.getInstance().addTask(new XXUploadBookProgressTask(request, null));
    }

    /** The local place of the book read as chapter and offset, or null when it is not known. */
    private int[] localPlace(BookCore core, QRBook book, Object tag) {
        if (tag instanceof OnlineTag) {
            OnlineTag onlineTag = (OnlineTag) tag;
            return new int[]{onlineTag.getCurChapterId(), (int) onlineTag.getLastReadPoint()};
        }
        if (tag instanceof Mark) {
            Mark mark = (Mark) tag;
            int[] place = getChapterIdAndOffsetWithPoint(core, book, mark.getStartPoint(), false);
            if (mark.getCcid() > 0) {
                place[0] = toChapterId(tag, mark.getCcid());
            }
            return place;
        }
        return null;
    }

    /** The chapter (index) of a chapter content id, by the online tag's table; else the id itself. */
    private static int toChapterId(Object tag, long ccid) {
        if (tag instanceof OnlineTag) {
            SparseArray<Long> table = ((OnlineTag) tag).getCcidToCid();
            if (table != null) {
                for (int i = 0; i < table.size(); i++) {
                    Long value = table.valueAt(i);
                    if (value != null && value == ccid) {
                        return table.keyAt(i);
                    }
                }
            }
        }
        return (int) ccid;
    }

    private static long parseId(String id) {
        try {
            return Long.parseLong(id);
        } catch (Exception e) {
            return 0L;
        }
    }
}
