/*
 * Deletes bookshelf marks by splitting them on book id into local entries, which are removed
 * directly, and online entries, which are flagged as pending delete in the bookmark store and then
 * removed through a cloud batch-delete action. Both public entry points build the two lists on the
 * caller's thread and do all database, file and cloud work in one queued ReaderDBTask. The online
 * path also picks up marks still pending from earlier deletes, so they are sent again with this
 * batch. Results go to the DelCallBack as 70001 with the requested list, or 70002 with a failure
 * message.
 */
package com.qq.reader.activity;

import com.qq.reader.common.Init;
import com.qq.reader.common.drm.Drm;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.adv.FixBottomAdvCacheHelper;
import com.qq.reader.cservice.cloud.CloudActionListener;
import com.qq.reader.cservice.cloud.CloudActionManager;
import com.qq.reader.cservice.cloud.CloudSynTaskResult;
import com.qq.reader.cservice.cloud.action.BatDelBookInfo;
import com.qq.reader.cservice.cloud.action.CloudBatDelBookAction;
import com.qq.reader.cservice.onlineread.OnlineFileParser;
import com.xx.reader.ReaderApplication;
import com.xx.reader.bookshelf.db.BookmarkHandle;
import com.xx.reader.bookshelf.db.OnlineTagHandle;
import com.xx.reader.bookshelf.model.BookShelfBookCategory;
import com.xx.reader.bookshelf.model.Mark;
import com.xx.reader.bookshelf.model.OnlineTag;
import com.ixlefen.baseutil.YWFileUtil;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderDBTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DelBookHelper {

    /**
     * Receives the outcome of each delete; it may be null, in which case results are not reported.
     */
    private final DelCallBack callBack;

    /**
     * Flags online marks as pending delete and queues a cloud batch delete; local rows and files
     * are removed only later, in the listener, once the cloud task succeeds. The return value is
     * the pending-flag result, not the cloud outcome, so a success callback can fire before the
     * server answers. Null or empty input returns true with no work.
     */
    private boolean deleteOnlineMarks(final List<Mark> netBookList, List<BookShelfBookCategory> categoryList, final boolean isDeleteFile) {
        if (netBookList == null || netBookList.size() == 0) {
            return true;
        }
        // Without caller categories, all marks go into one category built with id -100, so the
        // cloud action still gets a category list.
        if (categoryList == null) {
            categoryList = new ArrayList<>();
            BookShelfBookCategory shelfBookCategory = new BookShelfBookCategory(-100L);
            shelfBookCategory.getMarkList().addAll(netBookList);
            categoryList.add(shelfBookCategory);
        }
        boolean delMarks = BookmarkHandle.getInstance().markPendingDelete(netBookList);
        // Only if flagging succeeded is a batch built: one BatDelBookInfo per mark with its book
        // id and the resource type BatDelBookInfo.toResType derives from it, so three marks give
        // three entries.
        if (delMarks && netBookList.size() > 0) {
            List<BatDelBookInfo> localids = new ArrayList<>(netBookList.size());
            for (int i = 0; i < netBookList.size(); i++) {
                BatDelBookInfo delBookInfo = new BatDelBookInfo();
                delBookInfo.setBookId(netBookList.get(i).getBookId());
                delBookInfo.setResType(BatDelBookInfo.toResType(netBookList.get(i)));
                localids.add(delBookInfo);
            }
            CloudBatDelBookAction delBookAction = new CloudBatDelBookAction(localids);
            delBookAction.setProxyHashCode(hashCode());
            delBookAction.setCategories(categoryList);
            CloudActionManager.getInstance(ReaderApplication.getApplicationImp()).addCloudSyncTask(delBookAction, false, new CloudActionListener(){

                @Override
                public void onTaskComplete(CloudSynTaskResult task, boolean isOK) {

                    // Acts only on a successful task of type 1 whose message is "batdel"; on
                    // failure the marks stay flagged pending and addPendingMarks picks them up on
                    // a later delete.
                    if (1 == task.getType() && "batdel".equals(task.getMessage())) {
                        if (isOK) {
                            doDeleteMarks(netBookList, isDeleteFile);
                        }
                    }
                }
            });

        }
        return delMarks;
    }

    /**
     * Deletes marks from the bookmark database and cleans up per-mark data only if that succeeds.
     * Null or empty input returns true. Called for local marks from the DB task and for online
     * marks from the cloud listener.
     */
    private boolean doDeleteMarks(List<Mark> marks, boolean isDeleteFile) {
        if (marks == null || marks.size() == 0) {
            return true;
        }
        boolean delMarks = BookmarkHandle.getInstance().deleteMarks(marks);

        if (delMarks) {
            List<Mark> sortedMarks = arrangeMarks(marks);
            if (isDeleteFile) {
                BookmarkHandle.getInstance().deleteMarkData(sortedMarks);
            }
            for (Mark mark : sortedMarks) {
                // Only online books, those with a positive book id, have an online tag and online
                // file to clear.
                if (mark.getBookId() > 0 && isDeleteFile) {
                    OnlineTag tag = OnlineTagHandle.getInstance().getTag(String.valueOf(mark.getBookId()));
                    OnlineTagHandle.getInstance().removeTag(tag);
                    OnlineFileParser.deleteOnlineFile(Init.getApplicationContext(), tag);
                }
                // 删除书籍
                Logger.d("book_del_record", "doDel:" + mark.getBookId() + "||isDeleteFile:" + isDeleteFile, true);
                if (isDeleteFile) {
                    // The mark id serves directly as the local file path; the DRM file and DRM
                    // info file paths are derived from it.
                    YWFileUtil.deleteFile(new File(mark.getId()));
                    YWFileUtil.deleteFile(new File(Drm.getDrmFilePath(mark.getId())));
                    YWFileUtil.deleteFile(new File(Drm.getDrmInfoFilePath(mark.getId())));
                }
                // The bottom-ad cache entry is removed whether or not files are deleted.
                FixBottomAdvCacheHelper.getInstance().removeBottomAdvCache(
                        mark.getId());
            }
        }
        return delMarks;
    }

    /**
     * Appends, in place, every mark the store still lists as pending delete, so earlier unfinished
     * online deletes join this cloud batch; a null or empty pending list adds nothing.
     */
    private void addPendingMarks(List<Mark> netBookList) {
        ArrayList<Mark> pendingList = BookmarkHandle.getInstance().getPendingDeleteMarks();
        if (pendingList != null && pendingList.size() > 0) {
            netBookList.addAll(pendingList);
        }
    }


    /**
     * Called with 70001 and the requested mark list on success, or 70002 and a failure message
     * string.
     */
    public interface DelCallBack {
        void onResult(int what, Object result);
    }

    public DelBookHelper(DelCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Wraps a single mark in a list and takes the same path as deleteMarks, without categories.
     */
    public void deleteMark(Mark mark, boolean isDeleteFile) {
        List<Mark> marks = new ArrayList<>();
        marks.add(mark);
        deleteMarks(marks, isDeleteFile);
    }

    /**
     * Same as deleteMarks except the caller's categories go to the cloud action; a null
     * categoryList behaves exactly like deleteMarks.
     */
    public void deleteMarksWithCategories(final List<Mark> marks, final List<BookShelfBookCategory> categoryList, final boolean isDeleteFile) {
        final List<Mark> localBookList = new ArrayList<>();
        final List<Mark> netBookList = new ArrayList<>();

        // Marks with a positive book id are online books, skipped if List.contains already finds
        // them; all others are local and kept as given.
        for (Mark mark : marks) {
            if (mark.getBookId() > 0) {
                if (!netBookList.contains(mark)) {
                    netBookList.add(mark);
                }
            } else {
                localBookList.add(mark);
            }
        }
        ReaderDBTask readerDBTask = new ReaderDBTask() {
            @Override
            public void run() {
                super.run();
                // Local deletion runs first; both it and the online flagging must return true for
                // 70001, so a failure in either reports 70002 even if the other part completed.
                boolean isLocalResult = doDeleteMarks(localBookList, isDeleteFile);

                //NOTE 在删除前需要将pending的书籍一并删除
                addPendingMarks(netBookList);
                boolean isNetResult = deleteOnlineMarks(netBookList, categoryList, isDeleteFile);
                if (callBack != null) {
                    if (isLocalResult && isNetResult) {
                        callBack.onResult(70001, marks);
                    } else {
                        callBack.onResult(70002, new String("删除失败"));
                    }
                }
            }
        };
        ReaderTaskHandler.getInstance().addTask(readerDBTask);

    }

    /**
     * Splits marks on the calling thread, then runs the deletion inside a queued ReaderDBTask, so
     * the callback is made from inside that task, after this method returns.
     */
    public void deleteMarks(final List<Mark> marks, final boolean isDeleteFile) {
        final List<Mark> localBookList = new ArrayList<>();
        final List<Mark> netBookList = new ArrayList<>();

        for (Mark mark : marks) {
            if (mark.getBookId() > 0) {
                if (!netBookList.contains(mark)) {
                    netBookList.add(mark);
                }
            } else {
                localBookList.add(mark);
            }
        }
        ReaderDBTask readerDBTask = new ReaderDBTask() {
            @Override
            public void run() {
                super.run();
                boolean isLocalResult = doDeleteMarks(localBookList, isDeleteFile);
                //NOTE 在删除前需要将pending的书籍一并删除
                addPendingMarks(netBookList);

                boolean isNetResult = deleteOnlineMarks(netBookList, null, isDeleteFile);
                if (callBack != null) {
                    if (isLocalResult && isNetResult) {
                        callBack.onResult(70001, marks);
                    } else {
                        callBack.onResult(70002, new String("删除失败"));
                    }
                }
            }
        };
        ReaderTaskHandler.getInstance().addTask(readerDBTask);
    }

    /**
     * Returns a new list made by concatenating double_mark_list, fragmentary_list and
     * sequential_list in that order; null or empty input yields an empty list. Synchronized on
     * this helper, and reads every saved mark from BookmarkHandle on each call.
     */
    public synchronized List<Mark> arrangeMarks(List<Mark> bookList) {
        List<Mark> new_bookList = new ArrayList<>();
        if (bookList == null || bookList.size() <= 0) {
            return new_bookList;
        }
        List<Mark> sequential_list = new ArrayList<>();
        List<Mark> fragmentary_list = new ArrayList<>();
        Map<Long, Mark> fragmentary_map = new HashMap<>();
        List<Mark> double_mark_list = new ArrayList<>();

        for (Mark mark : bookList) {
            sequential_list.add(mark);
        }
        if (sequential_list.size() > 0) {
            Iterator<Mark> it = sequential_list.iterator();
            while (it.hasNext()) {
                Mark mark = it.next();
                long key = mark.getBookId();
                // A mark whose book id is already in fragmentary_map leaves the sequential list
                // and moves, together with the mapped mark, into double_mark_list.
                if (fragmentary_map.containsKey(key)) {
                    double_mark_list.add(mark);
                    it.remove();
                    double_mark_list.add(fragmentary_map.get(key));
                    fragmentary_map.remove(key);
                }
            }
        }
        if (fragmentary_map.size() > 0) {
            for (Mark mark : fragmentary_map.values()) {
                fragmentary_list.add(mark);
            }
        }

        List<Mark> saveMarkList = BookmarkHandle.getInstance().getAllMarks();
        Map<Long, Mark> saveMarkMap = new HashMap<>();
        Map<Long, Mark> repeatMarkMap = new HashMap<>();

        // Keyed by book id, so for saved marks sharing an id only the last one read is kept.
        for (Mark saveMark : saveMarkList) {
            saveMarkMap.put(saveMark.getBookId(), saveMark);
        }
        Iterator<Mark> it = sequential_list.iterator();
        while (it.hasNext()) {
            Mark mark = it.next();
            long key = mark.getBookId();
            if (repeatMarkMap.containsKey(key)) {
                it.remove();
            }
        }
        Iterator<Mark> it_fragmentary_list = fragmentary_list.iterator();
        while (it_fragmentary_list.hasNext()) {
            Mark mark = it_fragmentary_list.next();
            long key = mark.getBookId();
            // Fragmentary marks whose book id matches any saved mark are dropped from the result.
            if (saveMarkMap.containsKey(key)) {
                it_fragmentary_list.remove();
            }
        }
        new_bookList.addAll(double_mark_list);
        new_bookList.addAll(fragmentary_list);
        new_bookList.addAll(sequential_list);
        return new_bookList;
    }

}
