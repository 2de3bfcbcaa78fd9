package com.qq.reader.module.bookshelf.internalbook;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import androidx.lifecycle.Observer;

import com.qq.reader.appconfig.Config;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.cloud.CloudModuleInternalBookProxy;
import com.qq.reader.login.client.api.define.LoginManager;
import com.tencent.util.WeakReferenceHandler;
import com.xx.reader.ReaderApplication;
import com.xx.reader.common.Constant;
import com.xx.reader.bookshelf.InternalBookManager;
import com.xx.reader.bookshelf.cloud.CloudTag;
import com.xx.reader.bookshelf.db.BookOnlineTagCacheHandle;
import com.xx.reader.bookshelf.db.BookmarkHandle;
import com.xx.reader.bookshelf.db.CloudTagListDBHandle;
import com.xx.reader.bookshelf.db.OnlineTagHandle;
import com.xx.reader.bookshelf.model.LocalMark;
import com.xx.reader.bookshelf.model.Mark;
import com.xx.reader.bookshelf.model.OnlineTag;
import com.xx.reader.net.NetResponse;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderShortTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Singleton that tracks the internal books placed on the shelf. Their ids live in
 * Config.UserConfig as one comma-separated string, which addMarks writes with a trailing comma,
 * e.g. "101,202,".
 */
public class InternalBookHandler {
    private static InternalBookHandler instance;
    private String internalBookIds = "";

    private List<Mark> bookshelfMarks = new ArrayList<>();
    /** Set once the signed-in user's cloud shelf has been reconciled with the built-in books. */
    private volatile boolean cloudLoaded = false;

    /**
     * Created lazily on the first call.
     */
    public static InternalBookHandler getInstance() {
        if (null == instance) {
            instance = new InternalBookHandler();
        }
        return instance;
    }

    private InternalBookHandler() {

    }

    /**
     * Only an exact match against one stored entry counts, so "10" does not match "101". An empty
     * bookId is never internal. split drops the trailing empty entry, so "101,202," yields only
     * "101" and "202".
     */
    public static boolean isInternalBookId(String bookId) {
        if (TextUtils.isEmpty(bookId)) {
            return false;
        }
        String internalIds = Config.UserConfig.getInternalBookIds();
        String[] ids = internalIds.split(",");
        if (ids != null && ids.length > 0) {
            for (String id : ids) {
                if (bookId.equals(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A null list returns without touching the shelf or the stored ids. Null entries are skipped,
     * and each remaining book becomes one LocalMark.
     */
    private void addBooksToMarks(List<InternalBookManager.InternalBook> books) {
        if (null == books) {
            return;
        }
        List<Mark> marks = new ArrayList<>();
        for (InternalBookManager.InternalBook book : books) {
            if (book == null) {
                continue;
            }
            String bookId = String.valueOf(book.getBookid());
            String bookName = book.getTitle();
            String author = book.getAuthor();

            Mark b = new LocalMark(book.getTitle(), "", 0L, 4, false);
            b.setId(bookId);
            b.setBookName(bookName);
            b.setAuthor(author);
            b.setBookId(book.getBookid());
            b.setNetChannel("{\"origin\":\"29767\"}");
            marks.add(b);
        }
        addInternalBookMarks(marks);
    }

    /**
     * Synchronized so that two responses cannot interleave their delete-then-rewrite of the stored
     * id list.
     */
    synchronized void addInternalBookMarks(List<Mark> booklist) {
        Logger.i("InternalBookHandler", "addInternalBookMarks invoked.", true);
        addMarks(booklist);
    }

    /**
     * The order matters here. Marks for the previously stored ids are deleted first, then the list
     * is cleared, then the new marks are added and their ids written. If booklist is null, the old
     * marks are still removed and the stored list stays cleared. An empty booklist stores an empty
     * string.
     */
    protected void addMarks(List<Mark> booklist) {
        Logger.i("InternalBookHandler", "addMarks invoked.");
        String ids = Config.UserConfig.getInternalBookIds();
        if (!TextUtils.isEmpty(ids)) {
            Logger.i("InternalBookHandler", "addMarks invoked. delAutoBookmark internalBookIds = " + ids);
            String[] bookIds = ids.split(",");
            for (String bookid : bookIds) {
                if (!TextUtils.isEmpty(bookid)) {
                    BookmarkHandle.getInstance().deleteMark(bookid);
                }
            }
        }
        Config.UserConfig.clearInternalBookIds();
        if (booklist != null) {
            Logger.i("InternalBookHandler", "addMarks invoked. addAutoBookMark.");
            StringBuilder sb = new StringBuilder();
            for (Mark b : booklist) {
                BookmarkHandle.getInstance().addMark(b);
                sb.append(b.getBookId()).append(",");
            }
            Config.UserConfig.setInternalBookIds(ReaderApplication.getApplicationImp(), sb.toString());
        }
    }

    /**
     * Adds the marks staged by setBookshelfInternalBooks, then clears the buffer, so a second call
     * adds nothing.
     */
    public void addPendingBooksToShelf() {
        Logger.i("InternalBookHandler", "addInternalBooksToShelf invoked.", true);
        BookmarkHandle.getInstance().addMarks(bookshelfMarks, true);
        bookshelfMarks.clear();
    }

    public void loadInternalBooks() {
        Logger.i("InternalBookHandler", "buildInternalBookOnLocal invoked. type = ");
        InternalBookManager.INSTANCE.fetchInternalBooks().observeForever(new Observer<NetResponse<InternalBookManager.InternalBookResp>>() {
            @Override
            public void onChanged(NetResponse<InternalBookManager.InternalBookResp> response) {
                // Only a zero code with non-null data is applied. Any other response leaves the
                // shelf unchanged.
                if (response.getCode() == 0 && response.getData() != null) {
                    addBooksToMarks(response.getData().getData());
                }
            }
        });
    }

    /**
     * A null context returns without deleting anything. Every stored internal mark is deleted, but
     * the stored id string is left as it is. Listeners are notified once, after the loop.
     */
    public void removeUnreadInternalBooks(Context context) {
        if (context == null) {
            Logger.w("InternalBookHandler", "removeUnreadInternalBooks failed, context is null.");
            return;
        }
        String[] bookIds = Config.UserConfig.getInternalBookIds().split(",");
        if (bookIds == null) {
            return;
        }
        for (String bookId : bookIds) {
            if (TextUtils.isEmpty(bookId)) {
                continue;
            }
            BookmarkHandle.getInstance().deleteMark(bookId);
        }
        context.sendBroadcast(new Intent(Constant.ACTION_BOOKSHELF_REFRESH));
    }

    /**
     * Runs as a background task. It deletes the internal books that have no reading progress and
     * no cloud tag. The handler gets message 10023 on both exits, so the caller hears back exactly
     * once.
     */
    public void deleteDislikeInternalBooks(@NotNull WeakReferenceHandler activityHandler) {
        deleteDislikeInternalBooks((Handler) activityHandler);
    }

    private void deleteDislikeInternalBooks(@NotNull final Handler mActivityHandler) {
        Logger.i("InternalBookHandler", "deleteDislikeInternalBooks invoked.", true);
        ReaderShortTask deleteRunnable = new ReaderShortTask() {
            @Override
            public void run() {
                super.run();
                String internalIds = Config.UserConfig.getInternalBookIds();
                if (TextUtils.isEmpty(internalIds)) {
                    mActivityHandler.sendEmptyMessage(10023);
                    return;
                }
                String[] internalBookIds = internalIds.split(",");
                // Copied into an ArrayList because the list from Arrays.asList is fixed-size, and
                // remove on it would throw UnsupportedOperationException.
                List<String> deleteInternalIds = new ArrayList<>(Arrays.asList(internalBookIds));
                ArrayList<OnlineTag> reader5ChapterList = getReadRecordBookList();
                Logger.i("InternalBookHandler", "deleteDislikeInternalBooks reader5ChapterList. size = " + reader5ChapterList.size(), true);
                for (OnlineTag tag : reader5ChapterList) {
                    // remove(Object) drops only the first match, so an id stored twice still keeps
                    // one copy for deletion.
                    deleteInternalIds.remove(tag.getId());
                }
                Logger.i("InternalBookHandler", "deleteDislikeInternalBooks 1 deleteInternalIds. size = " + deleteInternalIds.size(), true);
                List<CloudTag> list = CloudTagListDBHandle.getInstance().queryAll();
                // The cloud tag lookup is skipped once every id has already been kept.
                if (!deleteInternalIds.isEmpty() && list != null && !list.isEmpty()) {
                    int len = list.size();
                    for (int i = 0; i < len; i++) {
                        CloudTag tag = list.get(i);
                        deleteInternalIds.remove(String.valueOf(tag.getBookId()));
                    }
                }
                Logger.i("InternalBookHandler", "deleteDislikeInternalBooks deleteInternalIds. size = " + deleteInternalIds.size(), true);
                if (!deleteInternalIds.isEmpty()) {
                    for (String bookId : deleteInternalIds) {
                        BookmarkHandle.getInstance().deleteMark(bookId);
                    }
                }
                mActivityHandler.sendEmptyMessage(10023);
            }
        };
        ReaderTaskHandler.getInstance().addTask(deleteRunnable);
    }

    /**
     * internalBook must not be null, because addAll would throw. The previously staged marks are
     * replaced, not merged.
     */
    public void setBookshelfInternalBooks(List<Mark> internalBook) {
        Logger.i("InternalBookHandler", "setBookshelfInternalBooks invoked.", true);
        bookshelfMarks.clear();
        bookshelfMarks.addAll(internalBook);
    }

    /**
     * Never returns null. The list is empty when there are no online tags or no stored ids. A book
     * counts as read when its current chapter id, CCID or last read point is above zero.
     */
    public ArrayList<OnlineTag> getReadRecordBookList() {
        ArrayList<OnlineTag> onlineTagList = new ArrayList<>();
        List<OnlineTag> locals = OnlineTagHandle.getInstance().getAllTags();
        String internalIds = Config.UserConfig.getInternalBookIds();
        if (locals == null || locals.isEmpty() || TextUtils.isEmpty(internalIds)) {
            return onlineTagList;
        }
        String[] internalBookIds = internalIds.split(",");
        for (String bookId : internalBookIds) {
            OnlineTag onlineTag = BookOnlineTagCacheHandle.getInstance().getTag(bookId);
            if (onlineTag != null) {
                if (onlineTag.getCurChapterId() > 0 || onlineTag.getCurCCID() > 0 || onlineTag.getLastReadPoint() > 0) {
                    onlineTagList.add(onlineTag);
                    Logger.i("InternalBookHandler", "hasReadRecordBookList onlineTag name = " + onlineTag.getBookName(), true);
                }
            }
        }
        Logger.i("InternalBookHandler", "hasReadRecordBookList size = " + onlineTagList.size(), true);

        return onlineTagList;
    }

    /**
     * Does nothing when logged out or when the list is null. Local marks are saved before the
     * cloud upload.
     */
    public void uploadReadRecords(ArrayList<OnlineTag> onlineTagList) {
        if (!LoginManager.isLogin() || onlineTagList == null) {
            return;
        }
        Logger.i("InternalBookHandler", "uploadInternalBookHasReadRecord invoked.", true);
        saveReadRecordMarks(onlineTagList);
        CloudModuleInternalBookProxy internalProxy = new CloudModuleInternalBookProxy(ReaderApplication.getApplicationImp(), 0);
        internalProxy.addBooks(internalProxy.buildBookInfoFromTags(onlineTagList), true);
    }

    /**
     * Null tags are skipped. bookId is set only for all-digit ids; other ids keep the LocalMark
     * default. Each timestamp comes from its own currentTimeMillis call, so they can differ by a
     * millisecond.
     */
    private void saveReadRecordMarks(ArrayList<OnlineTag> onlineTagList) {
        List<Mark> booklist = new ArrayList<>();
        for (OnlineTag b : onlineTagList) {
            if (b == null) {
                continue;
            }
            Mark mark = new LocalMark(b.getBookName(), "", 0, 4, true);
            if (TextUtils.isDigitsOnly(b.getId())) {
                mark.setBookId(Long.parseLong(b.getId()));
            }
            mark.setId(b.getId());
            mark.setCcid(b.getCurCCID());
            mark.setAuthor(b.getBookAuthor());
            mark.setSynBook(1);
            mark.setLastUpdateTime(System.currentTimeMillis());
            mark.setOperateTime(System.currentTimeMillis());
            mark.setLatestOperateTime(System.currentTimeMillis());
            mark.setAddBookShelfTime(System.currentTimeMillis());
            booklist.add(mark);
        }
        BookmarkHandle.getInstance().addMarks(booklist, true);
    }

    /**
     * Login is checked before queueing and checked again inside uploadReadRecords when the task
     * runs.
     */
    public void scheduleReadRecordUpload() {
        if (!LoginManager.isLogin()) {
            return;
        }
        ReaderShortTask readRecordSyncRunnable = new ReaderShortTask() {
            @Override
            public void run() {
                super.run();
                ArrayList<OnlineTag> onlineTagList = getReadRecordBookList();
                if (!onlineTagList.isEmpty()) {
                    uploadReadRecords(onlineTagList);
                }
            }
        };
        ReaderTaskHandler.getInstance().addTask(readRecordSyncRunnable);
    }

    /**
     * The signed-in user's cloud shelf has books: the built-in books not read and not on the cloud
     * shelf are taken off (deleteDislikeInternalBooks), then the handler gets 10023 to reload. Only
     * the first cloud list after start does it (markCloudLoaded).
     */
    public void loadCloudInternalBooks(Handler handler) {
        if (cloudLoaded) {
            if (handler != null) {
                handler.sendEmptyMessage(10023);
            }
            return;
        }
        deleteDislikeInternalBooks(handler);
    }

    /** The cloud shelf is empty: the built-in books staged for the shelf are dropped. */
    public void clearCloudInternalBooks() {
        Logger.i("InternalBookHandler", "clearCloudInternalBooks invoked.", true);
        bookshelfMarks.clear();
    }

    public void markCloudLoaded() {
        cloudLoaded = true;
    }
}
