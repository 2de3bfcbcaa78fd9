/*
 * Keeps the local bookshelf in step with the cloud. Callers hand in sync actions; each one is sent
 * as a network request, the JSON reply is merged into the local bookmark, online-tag and cloud-tag
 * stores, and listeners are told the result. addCloudSyncTask records every action in allActions
 * and routes it. List pulls and progress downloads go out at once, group and batch-delete commits
 * get their own request straight away, and other commits wait in commitQueue for CommitThread to
 * send them after a delay. Each request gets a numeric task id that taskActions maps to its
 * actions; reply and failure handlers look them up by that id, mark them Finished and prune them.
 * The lock object guards allActions iteration, commitQueue and the thread's waits, and an account
 * switch stops the thread and drops the singleton.
 */
package com.qq.reader.cservice.cloud;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qq.reader.appconfig.Config;
import com.qq.reader.common.drm.Drm;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.cloud.action.CloudAddBookAction;
import com.qq.reader.cservice.cloud.action.CloudAddBookCategoryAction;
import com.qq.reader.cservice.cloud.action.CloudBatAddBookAction;
import com.qq.reader.cservice.cloud.action.CloudBatDelBookAction;
import com.qq.reader.cservice.cloud.action.CloudBookCategoryAction;
import com.qq.reader.cservice.cloud.action.CloudBookCategoryAddBooksAction;
import com.qq.reader.cservice.cloud.action.CloudBookCategoryRemovesBooksAction;
import com.qq.reader.cservice.cloud.action.CloudBookCategoryTransferBookAction;
import com.qq.reader.cservice.cloud.action.CloudBookCategoryUpdateFixTopStatusAction;
import com.qq.reader.cservice.cloud.action.CloudBookUpdateBookshelfOperateTimeAction;
import com.qq.reader.cservice.cloud.action.CloudProgressDownLoadAction;
import com.qq.reader.cservice.cloud.action.CloudProgressUpLoadAction;
import com.qq.reader.cservice.cloud.action.CloudSyncAbstractAction;
import com.qq.reader.cservice.cloud.action.CloudUpdateBookCategoryNameAction;
import com.qq.reader.cservice.cloud.action.CloudUpdateBookFixTopStausAction;
import com.qq.reader.cservice.cloud.action.CloudUpdateListAction;
import com.qq.reader.cservice.onlineread.OnlineFileParser;
import com.qq.reader.view.ReaderToast;
import com.tencent.qmethod.pandoraex.monitor.RelationBootMonitor;
import com.xx.reader.ReaderApplication;
import com.xx.reader.appconfig.account.BaseAccountSwitch;
import com.xx.reader.bookshelf.cloud.CloudTag;
import com.xx.reader.bookshelf.db.BookShelfNodeHandler;
import com.xx.reader.bookshelf.db.BookmarkHandle;
import com.xx.reader.bookshelf.db.CloudTagListDBHandle;
import com.xx.reader.bookshelf.db.OnlineTagHandle;
import com.xx.reader.bookshelf.model.BookShelfBookCategory;
import com.xx.reader.bookshelf.model.LocalMark;
import com.xx.reader.bookshelf.model.Mark;
import com.xx.reader.bookshelf.model.OnlineTag;
import com.xx.reader.common.Constant;
import com.xx.reader.common.utils.CloudVersionFileUtil;
import com.xx.reader.cservice.cloud.XXCloudBookShelfSynBookTask;
import com.xx.reader.cservice.cloud.XXCloudCommitDelBookShelfTask;
import com.xx.reader.cservice.cloud.XXCloudListUpdateTask;
import com.xx.reader.cservice.cloud.XXCloudSynAddBookShelfTask;
import com.xx.reader.cservice.cloud.XXCloudSynBookProgressDownloadTask;
import com.xx.reader.cservice.cloud.XXCloudSynCategoryGroupNameTask;
import com.xx.reader.cservice.cloud.XXCloudSynCommitNewGroupTask;
import com.xx.reader.cservice.cloud.XXCloudSynFixTopBookShelfTask;
import com.xx.reader.cservice.cloud.XXCloudSynTransferGroupTask;
import com.xx.reader.cservice.cloud.XXCloudSyncBookProgressUploadTask;
import com.ixlefen.baseutil.YWFileUtil;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderDBTask;
import com.ixlefen.component.task.ordinal.ReaderShortTask;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:云同步任务管理 <br></br>
 */
public class CloudActionManager extends BaseAccountSwitch {
    private static final String LOG_TAG = "CloudActionManager";

    /**
     * getInstance reads this without a lock, and volatile makes the double-checked creation
     * publish a fully built manager.
     */
    private static volatile CloudActionManager instance = null;
    /**
     * Static, and overwritten by each new manager; used for broadcasts, toasts and deleting online
     * files.
     */
    private static Context appContext;
    // 默认50个
    private int maxGroupLimit = 50;
    /**
     * Batching window in milliseconds that CommitThread waits before sending a queue whose head
     * has priority 0.
     */
    private final long commitDelayMillis = 5000;

    /**
     * 任务列表与提交队列的锁
     */
    private Object lock = new Object();

    /**
     * Every action accepted by addCloudSyncTask, until removeFinishedActions drops the Finished
     * ones; it is searched to replace a still-Prepared duplicate and to look for retry candidates.
     */
    private final List<CloudSyncAbstractAction> allActions = Collections.synchronizedList(new ArrayList<CloudSyncAbstractAction>());
    /**
     * Next id handed out by registerTask, starting at 1; it only changes inside the taskActions
     * monitor.
     */
    private volatile long nextTaskId = 1L;
    /**
     * Maps a task id to the actions sent in that request. doSyncDone and finishProgressDownload
     * keep an entry that holds a CloudBatAddBookAction, but each reply listener's finally block
     * removes the entry either way.
     */
    private final Map<Long, List<CloudSyncAbstractAction>> taskActions = Collections.synchronizedMap(new HashMap<Long, List<CloudSyncAbstractAction>>());
    /**
     * Commits waiting for CommitThread; guarded by lock, and addActionForCommit puts the newest
     * action at index 0.
     */
    private List<CloudSyncAbstractAction> commitQueue = new ArrayList<CloudSyncAbstractAction>();
    private CommitThread commitThread = null;

    /**
     * 提交线程是否运行
     */
    private volatile boolean running = false;

    /**
     * 单例模式，只允许创建一次
     *
     * @param context 上下文
     */
    private CloudActionManager(Context context) {
        CloudActionManager.appContext = context;
        // running is set before start, or the thread loop would see false and exit at once; the
        // thread then drains the queue for the manager's whole life.
        commitThread = new CommitThread();
        running = true;
        commitThread.start();
    }

    /**
     * Registers a one-element task; the id goes to the protocol task, and reply handlers look the
     * actions up again with getTid().
     */
    private long newTaskForAction(CloudSyncAbstractAction action) {
        List<CloudSyncAbstractAction> as = new ArrayList<CloudSyncAbstractAction>();
        as.add(action);
        long tid = registerTask(as);
        return tid;
    }

    /**
     * Same steps as newTaskForAction; used for single-book progress downloads.
     */
    private long newTaskForActionCopy(CloudSyncAbstractAction action) {
        List<CloudSyncAbstractAction> as = new ArrayList<CloudSyncAbstractAction>();
        as.add(action);
        long tid = registerTask(as);
        return tid;
    }

    /**
     * The id is read and bumped under the map's monitor, so two callers never get the same id. The
     * list is stored by reference, so state changes on its actions are seen by anyone who later
     * looks the id up.
     */
    private long registerTask(List<CloudSyncAbstractAction> as) {
        synchronized (taskActions) {
            long tid = this.nextTaskId;
            taskActions.put(tid, as);
            this.nextTaskId += 1;
            return tid;
        }
    }

    /**
     * 说明：分发处理云同步UI请求的Action
     *
     * @param action 请求
     * @return {@code true} 始终返回 {@link #addCloudSyncTask(CloudSyncAbstractAction, boolean, CloudActionListener)}
     */
    private boolean dispatchCommit(CloudSyncAbstractAction action) {
        Logger.i(LOG_TAG, "doXXSyncCommitBook invoked.");
        // Batch deletes and category actions skip commitQueue and get their own task at once; the
        // other types are queued for CommitThread.
        if ((action instanceof CloudBatDelBookAction)) {
            List<CloudSyncAbstractAction> actionList = new ArrayList<CloudSyncAbstractAction>();
            actionList.add(action);
            startRemoveCommit(actionList);
        } else if (action instanceof CloudBookCategoryAction) {
            // Adding a category and adding books to a category both use the new-group request; a
            // category subtype not matched below sends nothing.
            if (action instanceof CloudAddBookCategoryAction) {
                List<CloudSyncAbstractAction> aList = new ArrayList<CloudSyncAbstractAction>();
                aList.add(action);
                startAddGroupCommit(aList);
            } else if (action instanceof CloudBookCategoryAddBooksAction) {
                // 分组移动书籍
                List<CloudSyncAbstractAction> aList = new ArrayList<CloudSyncAbstractAction>();
                aList.add(action);
                startAddGroupCommit(aList);
            } else if (action instanceof CloudBookCategoryRemovesBooksAction) {
                List<CloudSyncAbstractAction> aList = new ArrayList<CloudSyncAbstractAction>();
                aList.add(action);
                startRemoveCommit(aList);
            } else if (action instanceof CloudBookCategoryTransferBookAction) {
                List<CloudSyncAbstractAction> aList = new ArrayList<CloudSyncAbstractAction>();
                aList.add(action);
                startTransferGroupCommit(aList);
            } else if (action instanceof CloudBookCategoryUpdateFixTopStatusAction) {
                List<CloudSyncAbstractAction> aList = new ArrayList<CloudSyncAbstractAction>();
                aList.add(action);
                startFixTopCommit(aList);
            } else if (action instanceof CloudUpdateBookCategoryNameAction) {
                // 分组编辑
                List<CloudSyncAbstractAction> aList = new ArrayList<CloudSyncAbstractAction>();
                aList.add(action);
                startGroupEditCommit(aList);
            }
        } else {
            // Only these five types are queued, and only while Prepared, so an action already
            // Started or Finished is ignored. notifyAll wakes CommitThread whether it is waiting
            // on an empty queue or inside a delay.
            synchronized (lock) {
                if (((action instanceof CloudProgressUpLoadAction))
                        || ((action instanceof CloudAddBookAction))
                        || ((action instanceof CloudUpdateBookFixTopStausAction))
                        || ((action instanceof CloudBookUpdateBookshelfOperateTimeAction))
                        || ((action instanceof CloudBatAddBookAction))) {
                    if (action.getState() == CloudActionEnum.Prepared) {
                        addActionForCommit(this.commitQueue, action);
                        lock.notifyAll();
                    }
                }
            }
        }
        return true;
    }

    /**
     * The first check runs without a lock so that calls after creation stay cheap. The context
     * kept is the one from the first caller after startup or after an account switch.
     */
    public static CloudActionManager getInstance(Context context) {
        if (instance == null) {
            synchronized (CloudActionManager.class) {
                if (instance == null) {
                    instance = new CloudActionManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 网络请求错误，回复CloudSyncAbstractAction状态
     *
     * @param taskType
     * @param task
     * @param e
     */
    private void onTaskFailed(int taskType, ReaderProtocolTask task, Exception e) {
        // Failure path for every network task. The actions stored under the task id are removed
        // from taskActions and all marked Finished, and each listener gets a failed result with
        // code -1. Callers pass taskType 0 for progress download, 1 for commits and 2 for list
        // pulls.
        CloudSynTaskResult c;
        //找出交过的task
        List<CloudSyncAbstractAction> as = this.taskActions.get(task.getTid());
        this.taskActions.remove(task.getTid());
        // A null list means the entry was already removed, for example by a reply listener's
        // finally block, so there is nothing to report.
        if (as == null) {
            return;
        }
        for (CloudSyncAbstractAction a : as) {
            a.setState(CloudActionEnum.Finished);
            CloudActionListener l = a.getListener();
            // Progress uploads are already marked Finished above but get no callback.
            if ((a instanceof CloudProgressUpLoadAction)) {
                continue;
            }
            // Batch deletes get the message batdel so the listener can tell which request failed;
            // with or without a listener, the loop moves on to the next action.
            if (("batdel".equals(a.getMethod()))) {
                c = new CloudSynTaskResult(taskType, task.getTid(),
                        -1, a.getTimestamp(), 1L, 0, 0, "");
                c.setMessage("batdel");
                if (l != null) {
                    l.onTaskComplete(c, false);
                    continue;
                }
            } else {
                c = new CloudSynTaskResult(taskType, task.getTid(),
                        -1, a.getTimestamp(), 1L, 0, 0, "");
                if (l != null) {
                    l.onTaskComplete(c, false);
                }
            }
        }
        // Drops the now-Finished actions and clears their listeners.
        removeFinishedActions();
    }

    /**
     * True if any action in the list is a batch add; null gives false. Used to keep the
     * taskActions entry of batch-add tasks.
     */
    private boolean containsBatAddAction(List<CloudSyncAbstractAction> as) {
        boolean ret = false;
        if (as == null) {
            return ret;
        }

        for (CloudSyncAbstractAction a : as) {
            if ((a instanceof CloudBatAddBookAction)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    private void mergeAddTags(List<CloudTag> addList) {
        if (addList == null) {
            return;
        }

        // Turns each new server book into a shelf mark plus an online tag, then writes each set in
        // a single call. CloudTag fields carry other data here: parseCloudTagList stores the sort
        // time in cloudId and lastSyncTime, isTop in chapterCount, groupId in readTime and
        // preCollect in downloadState, and this loop reads them back into the mark's operate
        // times, sort index, category id and pre-collection flag.
        Logger.i(LOG_TAG, "mergeAdd invoked. addList size:" + addList.size(), true);
        long now = System.currentTimeMillis();
        List<Mark> needAddBookshelfList = new ArrayList<Mark>();
        List<OnlineTag> onlineTagList = new ArrayList<OnlineTag>();
        for (CloudTag t : addList) {
            if (t == null) {
                continue;
            }
            String id = String.valueOf(t.getBookId());
            String mark = t.getFileName();
            String tag1 = t.getDisplayName();
            String tag2 = t.getSummary();
            long tag3 = t.getSortKey();
            int type = t.getPermission();
            String md5 = t.getDescription();
            String fileName = t.getDisplayKey();
            int drm = t.getBookType();
            int subState = t.getSyncStatus();
            int tag4 = t.getSortOrder();
            long lastModify = t.getFileSize();
            String filePath = t.getExtraInfo();
            int category = t.getMediaType();

            // New marks start at 0.0% read with no new-content flag, and the book id string is
            // also the mark id.
            Mark l = new LocalMark(mark, "", 0, 4, false);
            l.setFinished(subState);
            l.setId(id);
            l.setAuthor(tag1);
            l.setPercentStr("0.0%");
            l.setHasNewContent(false);
            l.setBookId(t.getBookId());
            l.setmIsPrecollection(t.getDownloadState());

            OnlineTag onlineTag = new OnlineTag(id, "", 0L);
            onlineTag
                    .setBookName(mark)
                    .setBookAuthor(tag1)
                    .setAllUrl("")
                    .setChapterName(tag2)
                    .setSourceType(0)
                    .setTotalChapterCount(type)
                    .setIsRealUrl(0)
                    .setIconUrl(fileName)
                    .setBookFormat(md5)
                    .setDrmflag(drm)
                    .setCompleteState(subState)
                    .setLastReadPoint(tag4)
                    .setResourceType(category)
                    .setCurrentTime(System.currentTimeMillis());

            // The sort key, which parseCloudTagList fills with the chapter sequence, is narrowed
            // to int.
            onlineTag.setCurChapterId((int) tag3);
            onlineTagList.add(onlineTag);

            // A book whose sort key is 1 and sort order is 0 gets the headpage start point.
            if ((tag3 == 1) && (tag4 == 0)) {
                l.setStarPointStr("headpage");
            }

            l.setCoverUrl(fileName);
            // Marked as a synced book, so a later pull with merge false deletes it if the server
            // no longer lists it.
            l.setSynBook(1);
            l.setLastUpdateTime(lastModify);
            l.setLastUpdateChapter(filePath);
            long addbookshelftime = t.getServerTime();
            // optLong gives 0 when the server add time is missing, and a negative value is clamped
            // to 0 as well.
            if (addbookshelftime < 0) {
                addbookshelftime = 0;
            }
            l.setAddBookShelfTime(addbookshelftime);

            String tag5 = t.getFileName2();
            try {
                // For media type 3 the string is read as epoch milliseconds and formatted. A
                // string that is not a number throws NumberFormatException and is stored
                // unchanged.
                if (t.getMediaType() == 3) {
                    //将会员到期时间保存为yyyy-MM-dd HH:mm:ss的形式
                    tag5 = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss").format(Long.valueOf(tag5));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            l.setVipEndTime(tag5);
            // The same read time is used for every book in this batch.
            l.setReadTime(now);

            /** 保存书架更新操作的时间，用于分组排序*/
            l.setOperateTime(t.getCloudId());
            l.setLatestOperateTime(t.getLastSyncTime());
            //保存新加分组内时间
            l.setLatestOperateTimeInCategory(t.getLocalId());
            //保存在分组内的排序index值
            l.setSortIndex(t.getChapterCount());
            //保存分组id
            l.setCategoryID(t.getReadTime());
            //保存bindbid
            l.setBindTxtBid(t.getPreviewUrl());
            //保存mediaBid
            l.setBindMediaBid(t.getCoverUrl());
            needAddBookshelfList.add(l);
        }
        // Both writes run on the calling thread after the loop, and they run even when the list is
        // empty.
        BookmarkHandle.getInstance().addMarks(needAddBookshelfList, true);
        OnlineTagHandle.getInstance().saveTags(onlineTagList);
    }

    /**
     * 说明：处理分组超过数量限制的
     *
     * @param categoryList 分组信息list
     * @param categoryCount 当前已存在的分组数目
     */
    private void removeExcessCategories(List<BookShelfBookCategory> categoryList, int categoryCount) {
        // Inserts new server categories only as far as free slots allow, taking items from the end
        // of the list backwards. Example: limit 50 with 47 local groups leaves 3 slots, so a list
        // of 5 inserts items 4, 3 and 2. At or over the limit nothing is inserted.
        // parseBookCategoryList reversed the JSON order, so the end of the list holds the earliest
        // JSON entries.
        int categoryMaxCount = getMaxGroupLimit();
        //在分组数量上限内还可加入的云端分组数
        int needDelCategoryCount = (categoryMaxCount - categoryCount);
        int listSize = categoryList.size();
        if (needDelCategoryCount > 0) {
            List<BookShelfBookCategory> delList = new ArrayList<BookShelfBookCategory>();
            for (int i = listSize - 1; i >= 0; i--) {
                BookShelfBookCategory category = categoryList.get(i);
                delList.add(category);
                if (delList.size() >= needDelCategoryCount) {
                    break;
                }
            }
            int size = delList.size();
            for (int i = 0; i < size; i++) {
                BookShelfBookCategory category = delList.get(i);
                BookmarkHandle.getInstance().insertCategory(category);
            }
        }
    }

    /**
     * 说明：批量删除书籍 & 添加书籍
     *
     * @param needDelList 需要删除的书籍
     * @param addList     需要添加的书籍（来自服务器）
     */
    private void mergeDeleteAndAddTags(List<Mark> needDelList, List<CloudTag> addList) {
        /**1.批量添加书籍*/
        mergeAddTags(addList);
        /**2.批量删除书籍*/
        mergeDeleteRecords(needDelList);
    }

    /**
     * 批量删除书籍
     *
     * @param needDelList 需要删除的书籍
     */
    private void mergeDeleteRecords(List<Mark> needDelList) {
        // Null and empty lists do nothing; otherwise the rows and files are removed through
        // deleteMarksAndFiles.
        if (needDelList == null) {
            return;
        }

        if (needDelList.size() == 0) {
            return;
        }

        Logger.i(LOG_TAG, "mergeDelRecordFile invoked. needDelList size:" + needDelList.size());

        /**2.更新DB*/
        deleteMarksAndFiles(needDelList, true);

    }

    /**
     * 更新 添加时间
     *
     * @param needUpdatesList 本地需要更新的列表
     */
    private void updateAddShelfTimeDb(final List<CloudTag> needUpdatesList) {
        // Only tags with a positive server add time that differs from the local one reach here.
        // The update is queued as a database task and runs after this method returns.
        if (needUpdatesList == null || needUpdatesList.size() == 0) {
            return;
        }
        final ReaderDBTask task = new ReaderDBTask() {
            @Override
            public void run() {
                BookmarkHandle.getInstance().updateAddBookShelfTime(needUpdatesList);
            }
        };
        ReaderTaskHandler.getInstance().addTask(task);
    }

    /**
     * 更新 分组内排序index 编辑分组 置顶等
     *
     * @param needUpdateSortIndexCategoryList 本地需要更新的列表
     */
    private void updateSortIndexCategoryDb(final List<BookShelfBookCategory> needUpdateSortIndexCategoryList) {
        // Queued on the task handler, and the list is captured by reference, so the caller must
        // not change it afterwards.
        if (needUpdateSortIndexCategoryList == null || needUpdateSortIndexCategoryList.size() == 0) {
            return;
        }
        final ReaderDBTask task = new ReaderDBTask() {
            @Override
            public void run() {
                BookmarkHandle.getInstance().updateCategorySortIndex(needUpdateSortIndexCategoryList);
            }
        };
        ReaderTaskHandler.getInstance().addTask(task);
    }

    /**
     * 更新 分组名称
     *
     * @param needUpdateList
     */
    private void updateCategoryNamesDb(List<BookShelfBookCategory> needUpdateList) {
        // Runs on the caller's thread with one database call per category, unlike the sibling
        // updates that are queued.
        for (BookShelfBookCategory o : needUpdateList) {
            BookmarkHandle.getInstance().updateCategoryName(o.getIdLongValue(), o.getName());
        }
    }

    /**
     * 更新 书架更新时间（解决分组排序）
     *
     * @param needUpdateOptimeCategoryList 本地需要更新的列表
     */
    private void updateOperateTimeCategoryDb(final List<BookShelfBookCategory> needUpdateOptimeCategoryList) {
        // Fed with server categories whose latest operate time differs from the local one; queued
        // like the sort-index update.
        if (needUpdateOptimeCategoryList == null || needUpdateOptimeCategoryList.size() == 0) {
            return;
        }
        final ReaderDBTask task = new ReaderDBTask() {
            @Override
            public void run() {
                BookmarkHandle.getInstance().updateCategoryOperateTime(needUpdateOptimeCategoryList);
            }
        };
        ReaderTaskHandler.getInstance().addTask(task);
    }

    /**
     * 更新 书籍名称
     *
     * @param needUpdatesList 本地需要更新的列表
     */
    private void updateBookNamesDb(List<CloudTag> needUpdatesList) {
        // Null returns early, but an empty list only logs size 0. Each book is renamed in the
        // bookmark table, and in its online tag when one exists.
        if (needUpdatesList == null) {
            return;
        }

        String id = "";
        Logger.i(LOG_TAG, "needUpdateDB needUpdatesList size:" + needUpdatesList.size(), true);
        for (CloudTag e : needUpdatesList) {
            id = String.valueOf(e.getBookId());
            String mark = e.getFileName();
            boolean isSpecialType = false;
            // Media type 5 alone sets the flag passed to updateBookName.
            if (e.getMediaType() == 5) {
                isSpecialType = true;
            }
            BookmarkHandle.getInstance().updateBookName(id, mark, isSpecialType);
            // The online tag is read, renamed and saved back, so its other fields keep their
            // stored values.
            OnlineTag t = OnlineTagHandle.getInstance().getTag(id);
            if (t != null) {
                t.setBookName(mark);
                OnlineTagHandle.getInstance().saveTag(t);
            }
        }
    }

    /**
     * 更新 bookGroupId
     *
     * @param needUpdateGroupIdList 本地需要更新的列表
     */
    private void updateGroupIdDb(final List<CloudTag> needUpdateGroupIdList) {
        // The group ids come from the tags' readTime field, where parseCloudTagList stores
        // groupId.
        if (needUpdateGroupIdList == null || needUpdateGroupIdList.size() == 0) {
            return;
        }
        Logger.i(LOG_TAG, "needUpdateGroupIdDB needUpdateGroupIdList size:" + needUpdateGroupIdList.size(), true);
        ReaderDBTask task = new ReaderDBTask() {
            @Override
            public void run() {
                BookmarkHandle.getInstance().updateBookCategoryId(needUpdateGroupIdList);
            }
        };
        ReaderTaskHandler.getInstance().addTask(task);
    }

    /**
     * 更新 书架更新时间
     *
     * @param needUpdatesList 本地需要更新的列表
     */
    private void updateOperateTimeDb(final List<CloudTag> needUpdatesList) {
        // validateMerge adds a tag here when its lastSyncTime differs from the mark's latest
        // operate time.
        if (needUpdatesList == null || needUpdatesList.size() == 0) {
            return;
        }
        ReaderDBTask task = new ReaderDBTask() {
            @Override
            public void run() {
                BookmarkHandle.getInstance().updateOperateTime(needUpdatesList);
            }
        };
        ReaderTaskHandler.getInstance().addTask(task);
    }

    /**
     * 更新 分组内时间
     *
     * @param needUpdatesList 本地需要更新的列表
     */
    private void updateOperateTimeInGroupDb(final List<CloudTag> needUpdatesList) {
        // Tags land here when their localId differs from the mark's in-category operate time.
        if (needUpdatesList == null || needUpdatesList.size() == 0) {
            return;
        }
        Logger.i(LOG_TAG, "needUpdateOpTimeInGroupDB needUpdatesList size:" + needUpdatesList.size(), true);
        ReaderDBTask task = new ReaderDBTask() {
            @Override
            public void run() {
                BookmarkHandle.getInstance().updateOperateTimeInCategory(needUpdatesList);
            }
        };
        ReaderTaskHandler.getInstance().addTask(task);
    }

    /**
     * 更新 是否预收藏
     *
     * @param needUpdatesList 本地需要更新的列表
     */
    private void updatePreCollectionDb(List<CloudTag> needUpdatesList) {
        if (needUpdatesList == null || needUpdatesList.size() == 0) {
            return;
        }

        ReaderDBTask task = new ReaderDBTask() {
            @Override
            public void run() {
                // super.run() is called before the update here, unlike in the sibling database
                // tasks.
                super.run();
                BookmarkHandle.getInstance().updatePreCollection(needUpdatesList);
            }
        };
        ReaderTaskHandler.getInstance().addTask(task);
    }

    /**
     * 更新 分组内index
     *
     * @param needUpdatesList 本地需要更新的列表
     */
    private void updateSortIndexDb(final List<CloudTag> needUpdatesList) {
        // Tags land here when their chapterCount, which holds the server isTop value, differs from
        // the mark's sort index.
        if (needUpdatesList == null || needUpdatesList.size() == 0) {
            return;
        }
        Logger.i(LOG_TAG, "needUpdateSortIndexDB needUpdatesList size:" + needUpdatesList.size());
        ReaderDBTask task = new ReaderDBTask() {
            @Override
            public void run() {
                BookmarkHandle.getInstance().updateSortIndex(needUpdatesList);
            }
        };
        ReaderTaskHandler.getInstance().addTask(task);
    }

    /**
     * Finishes a progress download. c.timestamp is used as the task id key, every action under it
     * is marked Finished and reported as success, and nothing is written to the database here,
     * unlike in doSyncDone.
     */
    private void finishProgressDownload(CloudSynTaskResult c) {
        List<CloudSyncAbstractAction> as = this.taskActions.get(c.timestamp);
        // A task that holds a batch add keeps its taskActions entry here; the listener's finally
        // block removes it afterwards.
        if (!containsBatAddAction(as)) {
            this.taskActions.remove(c.timestamp);
        }
        if (as == null) {
            return;
        }
        for (CloudSyncAbstractAction a : as) {
            if (a == null) {
                continue;
            }
            a.setState(CloudActionEnum.Finished);

            if (a.getListener() != null) {
                a.getListener().onTaskComplete(c, true);
            }
        }
        removeFinishedActions();
    }

    /**
     * 从云端解析书籍分组的数据
     *
     * @param categoryJsonList
     * @return
     */
    private List<BookShelfBookCategory> parseBookCategoryList(JSONArray categoryJsonList) {
        // Reads the JSON array from last to first, so the returned list is in reverse order. An
        // exception on one entry skips only that entry.
        List<BookShelfBookCategory> list = new ArrayList<BookShelfBookCategory>();
        if ((categoryJsonList == null) || (categoryJsonList.length() < 1)) {
            Logger.i(LOG_TAG, "parseBookCategoryList failed, illegal input param.", true);
            return list;
        }
        int categoryCount = categoryJsonList.length() - 1;
        for (int i = categoryCount; i >= 0; i--) {
            try {
                JSONObject serBookList = categoryJsonList.optJSONObject(i);
                if (serBookList != null) {
                    long groupId = serBookList.optLong("groupId"); //分组id
                    String groupName = serBookList.optString("groupName"); //分组名
                    int isTop = serBookList.optInt("isTop"); //分组内排序值
                    long updateTime = serBookList.optLong("updateTime"); //分组更新时间
                    BookShelfBookCategory b = new BookShelfBookCategory(groupId);
                    b.setCategoryName(groupName);
                    b.setSortIndex(isTop);
                    b.setLatestOperateTime(updateTime);
                    list.add(b);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * 从cloud解析书架上所有的书籍
     *
     * @param merge    为true时不删除本地多出的同步书籍
     * @param result   服务器返回的文本
     * @param taskId
     */
    private void parseBookshelfData(boolean merge, String result, long taskId) {
        // Handles a list-pull reply in this order: read groupMax and the version, merge groups,
        // parse and merge books, store the version, then report through doSyncDone with result
        // type 2. merge is true when a local version existed, so only a pull from version 0
        // deletes local synced books that the server no longer has.
        long latestversion = 0;
        long pendingVersion = 0;
        try {
            Logger.i(LOG_TAG, "parseCloudBookshelfData invoked.", true);
            JSONObject obj = new JSONObject(result);
            int code = obj.optInt("code");
            JSONObject dataObj = obj.optJSONObject("data");
            if (dataObj != null) {
                //获取服务器返回的最大分组数
                maxGroupLimit = dataObj.optInt("groupMax", 50);
                Logger.i(LOG_TAG, "maxGroupLimit = " + maxGroupLimit);
                //书籍列表
                JSONArray bookList = dataObj.optJSONArray("books");
                JSONArray categoryList = dataObj.optJSONArray("groupInfo");
                //版本信息
                latestversion = dataObj.optLong("latestversion");
                // The version is stored only when books or groups came back and the version is
                // above 0, and only after the reply was handled. An empty reply leaves the stored
                // version, so the next doSynUpdateList sends the same value.
                if (((bookList != null) && (bookList.length() > 0))
                        || ((categoryList != null) && (categoryList.length() > 0))) {
                    if (latestversion > 0) {
                        pendingVersion = latestversion;
                    }
                }
                Logger.i(LOG_TAG, "parseCloudBookshelfData latestversion = "+latestversion, true);
            }

            //生成云同步对象用于回传处理结果
            final CloudSynTaskResult c = new CloudSynTaskResult(
                    2, taskId,
                    code, latestversion);
            //更新分组API返回成功，
            if ((code == 0) && (dataObj != null)) {
                // Groups are merged before books, and a reply without groupInfo leaves local
                // groups untouched.
                if (dataObj.has("groupInfo")) {
                    //从回传中解析出分组数据
                    JSONArray categoryList = dataObj.getJSONArray("groupInfo");
                    List<BookShelfBookCategory> serverBookCategoryList = parseBookCategoryList(categoryList);
                    Logger.i(LOG_TAG, "parseCloudBookshelfData merge bookShelfBookCategoryList size = "
                            + serverBookCategoryList.size(), true);
                    //合并分组数据
                    mergeBookCategoryList(serverBookCategoryList);
                }

                //从服务器返回文本中解析书籍
                JSONArray bookList = dataObj.getJSONArray("books");
                // getJSONArray throws when books is missing. Control then goes to the catch, which
                // reports code -1 even though groups may already have been merged.
                ArrayList<CloudTag> netCloudTagList = parseCloudTagList(bookList);
                c.setTags(netCloudTagList);
                Logger.i(LOG_TAG, "parseCloudBookshelfData doMergeDBWithNetCloudList size = "
                        + netCloudTagList.size(), true);
                //与本地数据库合并
                validateMerge(merge, netCloudTagList);
            } else {
                // When the code is non-zero or there is no data, the result carries the local
                // cloud-tag count instead of tags.
                c.setPageIndex(CloudTagListDBHandle.getInstance()
                        .countTags());
            }
            if (pendingVersion > 0) {
                Logger.i(LOG_TAG,  "parseCloudBookshelfData save latestversion = " + pendingVersion, true);
                CloudVersionFileUtil.writeCloudVersion(pendingVersion);
            }
            //处理完成，回传结果
            doSyncDone(c);
        } catch (Exception e) {
            // No version is written when a step before the write throws. The failure result
            // still carries the parsed version.
            Logger.w(LOG_TAG, "parseCloudBookshelfData has exception."
                    + e.getMessage(), true);
            // The failure result still goes through doSyncDone, so the listener receives false and
            // the action is pruned.
            CloudSynTaskResult c = new CloudSynTaskResult(
                    2, taskId,
                    -1, latestversion);
            doSyncDone(c);
        }
    }

    /**
     * 从cloud解析书架上所有的书籍
     *
     * @param a 书籍列表的json数组
     * @return
     */
    public static ArrayList<CloudTag> parseCloudTagList(JSONArray a) {
        // Public and static. Builds one CloudTag per book object, walking the array from the end
        // so the output is reversed, then replaces the whole cloud-tag table with the result. Null
        // or empty input returns an empty list and leaves the table as it was.
        ArrayList<CloudTag> netCloudTagList = new ArrayList<CloudTag>();
        if ((a == null) || (a.length() < 1)) {
            Logger.i(LOG_TAG, "parseCloudTagListFromJson failed."
                    + "illegal input param.", true);
            return netCloudTagList;
        }

        for (int i = a.length() - 1; i >= 0; i--) {
            JSONObject obj = a.optJSONObject(i);
            if (obj != null) {
                long bookid = obj.optLong("bookid");
                String title = obj.optString("title"); //书籍名称
                long updatetime = obj.optLong("updatetime"); //书籍更新时间
                String author = obj.optString("author"); //作者名称
                int type = obj.optInt("restype"); //书籍type
                int permission = obj.optInt("offset"); //
                long chapterccid = obj.optLong("ccid"); //章节ccid
                int chapterid = obj.optInt("maxchapter"); //章节id
                int subState = obj.optInt("isfinished"); //是否完结
                long time = obj.optLong("sortTime");
                int chapterSeq = obj.optInt("chapterSeq"); //章节平台序号
                int isTop = obj.optInt("isTop"); //是否置顶
                //预收藏状态
                int preCollect = obj.optInt("preCollect", -1);
                Logger.i(LOG_TAG, "preCollection = "+preCollect);
                // -100 marks a missing groupId, the same value the new-group handler uses when the
                // reply has no id.
                long groupId = obj.optLong("groupId", -100); //分组id
                long addBookShelfTime = obj.optLong("addbookshelftime", 0L);//服务器添加时间
                // Several setters below store values in fields named for other data. mergeAddTags,
                // validateMerge and updateOnlineTags read them back through the matching getters,
                // so both sides must change together.
                CloudTag tag = new CloudTag(bookid, 0, type);
                tag.buildFilePath(title, "");
                tag.setFileName(title);
                //作者
                tag.setDisplayName(author);
                //云端返回
                tag.setCreateTime(chapterccid);
                //章节序号
                tag.setSortKey(chapterSeq);
                // offset goes to addTime and maxchapter to permission; updateOnlineTags uses
                // addTime as the last read point, and mergeAddTags uses permission as the total
                // chapter count.
                tag.setAddTime(permission);
                tag.setPermission(chapterid);
                //是否完结
                tag.setSyncStatus(subState);
                //更新时间
                tag.setLastSyncTime(time);
                // The same sort time fills both lastSyncTime and cloudId, which mergeAddTags turns
                // into the latest operate time and the operate time.
                tag.setCloudId(time);
                //保存在分组内的排序index值
                tag.setChapterCount(isTop);
                //分组id
                tag.setReadTime(groupId);
                //传给外部服务器添加时间
                tag.setServerTime(addBookShelfTime);
                //是否要预收藏
                tag.setDownloadState(preCollect);
                netCloudTagList.add(tag);
            }
        }

        // save cloud tag list to sqlite，全量更新
        CloudTagListDBHandle.getInstance().replaceAll(netCloudTagList);
        // The table has already been replaced on the caller's thread by the time the list is
        // returned.
        return netCloudTagList;
    }

    /**
     * synchronized on the manager, so commit replies from different network tasks are applied one
     * at a time. Exceptions are printed and swallowed, so the caller's finally block still runs.
     */
    private synchronized void executeSyncResultJson(String result, long taskId, String method) {
        try {
            doExecuteWithJson(1, result, taskId, method);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Not synchronized, unlike the commit path; key 0 selects the progress-download branch.
     */
    private void executeProgressDownloadJson(String result, long taskId) {
        try {
            doExecuteWithJson(0, result, taskId, "reading_progress_download");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *  说明：加书架、批量加书上行
     *
     * @param addActionList
     */
    private void startAddBookShelfCommit(final List<CloudSyncAbstractAction> addActionList) {
        // Every start*Commit method has the same shape: register the list under a new task id,
        // build the protocol task with that id and list, send errors to onTaskFailed with type 1
        // and replies to executeSyncResultJson with a method name, then drop the taskActions entry
        // in finally. The reply has to be handled before finally runs, because add_shelf looks its
        // actions up by task id.
        final long taskId = registerTask(addActionList);
        Logger.i(LOG_TAG, "startXXBookAddBookShelfCommitTask 加书架任务 " + addActionList.size());
        ReaderProtocolTask task = new XXCloudSynAddBookShelfTask(new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
                //处理错误回执
                CloudActionManager.this.onTaskFailed(1, readerProtocolTask, e);
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask,
                                                String result, long contentLength) {
                try {
                    Logger.i(LOG_TAG, "startXXBookAddBookShelfCommitTask onConnectionRecieveData 加书架任务 " + result);
                    CloudActionManager.this.executeSyncResultJson(result, readerProtocolTask.getTid(), "add_shelf");
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    CloudActionManager.this.taskActions.remove(readerProtocolTask.getTid());
                }
            }
        }, taskId, addActionList);

        ReaderTaskHandler.getInstance().addTask(task);
    }

    /**
     * Progress uploads reply as update, and doExecuteWithJson then reports using the first
     * action's timestamp.
     */
    private void startBookUpdateSyncCommit( List<CloudSyncAbstractAction> updateActionList) {
        final long taskId = registerTask(updateActionList);
        Logger.i(LOG_TAG, "startXXBookUpdateSynCommitAction " + updateActionList.size());
        ReaderProtocolTask task = new XXCloudSyncBookProgressUploadTask(new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask,
                                          Exception e) {
                CloudActionManager.this.onTaskFailed(1, readerProtocolTask, e);
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask,
                                                String result, long contentLength) {
                try {
                    CloudActionManager.this.executeSyncResultJson(result, readerProtocolTask.getTid(), "update");
                    Logger.i(LOG_TAG, "startXXBookUpdateSynCommitAction 书籍云端同步 " + result);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    CloudActionManager.this.taskActions.remove(readerProtocolTask.getTid());
                }
            }
        }, taskId, updateActionList);
        ReaderTaskHandler.getInstance().addTask(task);
    }

    /**
     * 说明：置顶
     *
     * @param c
     */
    private void startFixTopCommit( List<CloudSyncAbstractAction> c) {
        // Used for both category and book fix-top actions; a success reply ends in the
        // batUpdateFixTopStatus branch of doSyncDone.
        final long taskId = registerTask(c);
        Logger.i(LOG_TAG, "startXXFixTopGroupCommitAction 置顶任务 " + c.size());
        ReaderProtocolTask task = new XXCloudSynFixTopBookShelfTask(new ReaderJSONNetTaskListener() {

            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask,
                                          Exception e) {
                CloudActionManager.this.onTaskFailed(1, readerProtocolTask, e);
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask,
                                                String result, long contentLength) {
                try {
                    CloudActionManager.this.executeSyncResultJson(result, readerProtocolTask.getTid(), "fix_top_book_or_group");
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    CloudActionManager.this.taskActions.remove(readerProtocolTask.getTid());
                }
            }
        }, taskId, c);
        ReaderTaskHandler.getInstance().addTask(task);
    }

    /**
     * 说明：分组编辑
     *
     * @param c
     */
    private void startGroupEditCommit( List<CloudSyncAbstractAction> c) {
        // Used for category renames from dispatchCommit; a network error reaches the listener
        // through onTaskFailed with type 1.
        final long taskId = registerTask(c);
        Logger.i(LOG_TAG, "startXXGroupEditCommitAction 组编辑更新 " + c.size());
        ReaderProtocolTask task = new XXCloudSynCategoryGroupNameTask(new ReaderJSONNetTaskListener() {

            @Override
            public void onConnectionError(ReaderProtocolTask task,
                                          Exception e) {
                CloudActionManager.this.onTaskFailed(1, task, e);
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task,
                                                String result, long contentLength) {
                try {
                    CloudActionManager.this.executeSyncResultJson(result, task.getTid(), "group_edit");
                    Logger.i(LOG_TAG, "startXXGroupEditCommitAction 组编辑更新 str " + result);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    CloudActionManager.this.taskActions.remove(task.getTid());
                }
            }
        }, taskId, c);
        ReaderTaskHandler.getInstance().addTask(task);
    }

    /**
     * 说明：新建分组
     *
     * @param c
     */
    private void startAddGroupCommit(final List<CloudSyncAbstractAction> c) {
        // Shared by new categories and by adding books to a category; the new_group reply branch
        // saves the returned id and name locally.
        final long taskId = registerTask(c);
        Logger.i("TAg", "startXXAddGroupCommitAction 新建组 action size " + c.size());
        ReaderProtocolTask task = new XXCloudSynCommitNewGroupTask(new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
                CloudActionManager.this.onTaskFailed(1, readerProtocolTask, e);
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task,
                                                String result, long contentLength) {
                try {
                    Logger.i(LOG_TAG, "startXXNewGroupCommitAction 新建组 " + result);
                    CloudActionManager.this.executeSyncResultJson(result, task.getTid(), "new_group");
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    CloudActionManager.this.taskActions.remove(task.getTid());
                }
            }
        }, taskId, c);
        ReaderTaskHandler.getInstance().addTask(task);
    }

    /**
     * Handles batch deletes and removals of books from a category; replies are handled as
     * del_book_or_group and end as batdel in doSyncDone.
     */
    private void startRemoveCommit(List<CloudSyncAbstractAction> c) {
        final long taskId = registerTask(c);
        Logger.i(LOG_TAG, "startXXRemoveGroupCommitAction 删除操作 list size:" + c.size());
        ReaderProtocolTask task = new XXCloudCommitDelBookShelfTask(new ReaderJSONNetTaskListener() {

            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask,
                                          Exception e) {
                CloudActionManager.this.onTaskFailed(1, readerProtocolTask, e);
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask,
                                                String result, long contentLength) {
                try {
                    Logger.i(LOG_TAG, "startXXRemoveGroupCommitAction 删除操作 received data." + result);
                    CloudActionManager.this.executeSyncResultJson(result, readerProtocolTask.getTid(), "del_book_or_group");
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    CloudActionManager.this.taskActions.remove(readerProtocolTask.getTid());
                }
            }
        }, taskId, c);
        ReaderTaskHandler.getInstance().addTask(task);
    }

    /**
     * 说明：转移组 书架书籍和书籍都支持
     *
     * @param c
     */
    private void startTransferGroupCommit( List<CloudSyncAbstractAction> c) {
        // Moves shelf books between groups; its replies are handled as transfer_group.
        final long taskId = registerTask(c);
        Logger.i(LOG_TAG, "startXXTransferGroupCommitAction 书架书籍转移操作 " + c.size());
        ReaderProtocolTask task = new XXCloudSynTransferGroupTask(new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask,
                                          Exception e) {
                CloudActionManager.this.onTaskFailed(1, readerProtocolTask, e);
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task,
                                                String result, long contentLength) {
                try {
                    CloudActionManager.this.executeSyncResultJson(result, task.getTid(), "transfer_group");
                    Logger.i(LOG_TAG, "startXXTransferGroupCommitAction 移动组 " + result);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    CloudActionManager.this.taskActions.remove(task.getTid());
                }
            }
        }, taskId, c);
        ReaderTaskHandler.getInstance().addTask(task);
    }

    /**
     * Runs on CommitThread with a copy of the queue, newest first. Each action that is still
     * Prepared is set to Started before its request is built, so later flushes and dispatchCommit
     * will not send it again, and each action gets its own task.
     */
    private void dispatchWaitingActions(List<CloudSyncAbstractAction> waitCommitList) {
        Logger.i(LOG_TAG, "startXXWaitCommitActionList invoked.", true);
        if (waitCommitList == null || waitCommitList.size() == 0) {
            Logger.e(LOG_TAG, "startXXWaitCommitActionList failed. list is empty.", true);
            return;
        }
        for (int i = 0; i < waitCommitList.size(); i++) {
            CloudSyncAbstractAction action = waitCommitList.get(i);
            if (action.getState() != CloudActionEnum.Prepared) {
                continue;
            }
            action.setState(CloudActionEnum.Started); //设置状态
            // Progress uploads use the upload request and reply as update; single adds and batch
            // adds share the add-shelf request.
            if ((action instanceof CloudProgressUpLoadAction)) {
                Logger.i(LOG_TAG, "startXXWaitCommitActionList CloudProgressUpLoadAction will be executing.", true);
                ArrayList<CloudSyncAbstractAction> waitCommitList2 = new ArrayList<CloudSyncAbstractAction>();
                waitCommitList2.add(action);
                startBookUpdateSyncCommit(waitCommitList2);
            } else if ((action instanceof CloudBatDelBookAction)) {
                Logger.i(LOG_TAG, "startXXWaitCommitActionList CloudBatDelBookAction will be executing.", true);
                ArrayList<CloudSyncAbstractAction> waitCommitList3 = new ArrayList<CloudSyncAbstractAction>();
                waitCommitList3.add(action);
                startRemoveCommit(waitCommitList3);
            } else if ((action instanceof CloudAddBookAction)) {
                Logger.i(LOG_TAG, "startXXWaitCommitActionList CloudAddBookAction will be executing.", true);
                ArrayList<CloudSyncAbstractAction> waitCommitList2 = new ArrayList<CloudSyncAbstractAction>();
                waitCommitList2.add(action);
                startAddBookShelfCommit(waitCommitList2);
            } else if ((action instanceof CloudUpdateBookFixTopStausAction)) {
                Logger.i(LOG_TAG, "startXXWaitCommitActionList CloudUpdateBookFixTopStausAction will be executing.", true);
                ArrayList<CloudSyncAbstractAction> waitCommitList2 = new ArrayList<CloudSyncAbstractAction>();
                waitCommitList2.add(action);
                startFixTopCommit(waitCommitList2);
            } else if ((action instanceof CloudBatAddBookAction)) {
                Logger.i(LOG_TAG, "startXXWaitCommitActionList CloudBatAddBookAction will be executing.", true);
                ArrayList<CloudSyncAbstractAction> waitCommitList2 = new ArrayList<CloudSyncAbstractAction>();
                waitCommitList2.add(action);
                startAddBookShelfCommit(waitCommitList2);
            }
        }
    }

    /**
     * Writes reading progress into online tags for the given server books, creating a tag stamped
     * with the current time when none exists; books with id 0 are skipped. validateMerge calls it
     * with the books that had no local mark.
     */
    private void updateOnlineTags(List<CloudTag> updateTagList) {
        for (CloudTag t : updateTagList) {
            if (t == null || t.getBookId() == 0) {
                continue;
            }
            String id = String.valueOf(t.getBookId());
            OnlineTag onlineTag = OnlineTagHandle.getInstance().getTag(id);
            if (onlineTag == null) {
                onlineTag = new OnlineTag(id, "", System.currentTimeMillis());
            }
            onlineTag.setCurChapterId((int) t.getSortKey());
            onlineTag.setCurCCID(t.getFlag());
            onlineTag.setChapterName(t.getSummary());
            onlineTag.setLastReadPoint(t.getAddTime());
            onlineTag.setBookAuthor(t.getDisplayName());
            OnlineTagHandle.getInstance().saveTag(onlineTag);
        }
    }

    /**
     * Removes duplicates before queueing. The new action's ids are its book ids for batch actions
     * and its timestamp otherwise. If a queued batch delete or batch add already holds all of
     * those ids, the new action is dropped. Otherwise queued single actions whose timestamp is
     * among the ids are removed, unless the new action is a fix-top. Example: a queued batch add
     * [3,4] and a new single add with timestamp 3 give ids [3], which are contained, so nothing is
     * queued.
     */
    private void addActionForCommit( List<CloudSyncAbstractAction> actionList, CloudSyncAbstractAction action) {
        List<Long> ids = new ArrayList<Long>();
        if (action instanceof CloudBatDelBookAction) {
            ids.addAll(((CloudBatDelBookAction) action).getBookIds());
        } else if (action instanceof CloudBatAddBookAction) {
            ids.addAll(((CloudBatAddBookAction) action).getBookIds());
        } else {
            ids.add(action.getTimestamp());
        }
        boolean ok = true;
        Iterator<CloudSyncAbstractAction> it = actionList.iterator();
        while (it.hasNext()) {
            CloudSyncAbstractAction item = it.next();
            if (item instanceof CloudBatDelBookAction) {
                List<Long> delIds = ((CloudBatDelBookAction) item).getBookIds();
                if (delIds == null) {
                    continue;
                }

                if (delIds.containsAll(ids)) {
                    ok = false;
                    break;
                }
            } else if (item instanceof CloudBatAddBookAction) {
                List<Long> addIds = ((CloudBatAddBookAction) item).getBookIds();
                if (addIds == null) {
                    continue;
                }

                if (addIds.containsAll(ids)) {
                    ok = false;
                    break;
                }
            } else {
                if (!(action instanceof CloudUpdateBookFixTopStausAction) && ids.contains(item.getTimestamp())) {
                    it.remove();
                }
            }
        }
        if (ok) {
            // Index 0 makes the newest action the head, and CommitThread checks the head's
            // priority to decide whether to wait.
            actionList.add(0, action);
            Logger.i(LOG_TAG, "addActionForCommit add actionList:" + actionList.size());
        }
    }

    /**
     * 批量删除需要删除的书籍,同时删除文件
     *
     * @param markList   需要移除的书籍
     * @param deleteFile 未使用
     */
    private void deleteMarksAndFiles(final List<Mark> markList, boolean deleteFile) {
        // Files and tags are cleaned up only when the row delete reports success, in a queued
        // short task that runs after this returns. Each mark's id is used as the source file path,
        // and its DRM and feature paths are derived from it.
        boolean isDeleteOk = BookmarkHandle.getInstance().deleteMarks(markList);
        if (isDeleteOk) {
            ReaderShortTask task = new ReaderShortTask() {

                @Override
                public void run() {
                    BookmarkHandle.getInstance().deleteMarkData(markList);
                    for (Mark mark : markList) {
                        File sourceFile = new File(mark.getId());
                        YWFileUtil.deleteFile(sourceFile);
                        String sourceFileName = Drm.getDrmFilePath(mark.getId());
                        File sourceDrmFile = new File(sourceFileName);
                        YWFileUtil.deleteFile(sourceDrmFile);
                        String feature = Drm.getFeatureFilePath(mark.getId());
                        sourceDrmFile = new File(feature);
                        YWFileUtil.deleteFile(sourceDrmFile);
                        OnlineTag onlineTag = OnlineTagHandle.getInstance().getTag(String.valueOf(mark.getBookId()));
                        OnlineTagHandle.getInstance().deleteTag(onlineTag);
                        OnlineFileParser.deleteOnlineFile(appContext, onlineTag);
                    }
                }
            };
            ReaderTaskHandler.getInstance().addTask(task);
        }
    }

    /**
     * The listener is cleared before removal, so the dropped action no longer holds it.
     */
    private void removeFinishedActions() {
        synchronized (lock) {
            Iterator<CloudSyncAbstractAction> it = CloudActionManager.this.allActions.iterator();
            while (it.hasNext()) {
                CloudSyncAbstractAction e = it.next();
                if (e.getState() == CloudActionEnum.Finished) {
                    e.setListener(null);
                    it.remove();
                }
            }
        }
    }

    /**
     * Parses a reply and builds a CloudSynTaskResult whose type is key: 0 for progress download, 1
     * for commits. An empty string returns without a result, and malformed JSON throws to the
     * caller, which prints it.
     */
    private void doExecuteWithJson(int key, String json, long taskId, String action) throws JSONException {
        Logger.i(LOG_TAG, "doExecuteWithJson: type=" + key + " action " + action, true);
        if (TextUtils.isEmpty(json)) {
            return;
        }
        JSONObject result = new JSONObject(json);
        int code = result.optInt("code");
        CloudSynTaskResult c;
        // A progress result is built only for code 0 with a data object, with the book id in the
        // fourth argument and the chapter CCID as the sync time; it goes to
        // finishProgressDownload, not to doSyncDone.
        if (key == 0) {
            if (("reading_progress_download".equals(action))) {
                if (code == 0) {
                    JSONObject data = result.optJSONObject("data");
                    if (data != null) {
                        long bookId = data.optLong("bookid");
                        int bookType = data.optInt("restype");
                        long chapterCCID = data.optLong("ccid");
                        String chapterName = data.optString("chapterName");
                        int chapterSeq = data.optInt("offset");//章节序号
                        c = new CloudSynTaskResult(0, taskId, code,
                                bookId, chapterCCID, chapterSeq, 0, "");

                        c.setSyncTime(chapterCCID);
                        finishProgressDownload(c);
                    }
                }
            }
        } else if (key == 1) {
            // For key 1, only code 0 with one of these five actions produces a result. group_edit,
            // transfer_group and any non-zero code end here without one.
            if (code == 0) {
                // The category is saved locally with id -100 and an empty name when the reply has
                // no data object.
                if (("new_group".equals(action))) {//新建分组
                    JSONObject data = result.optJSONObject("data");
                    long groupID = -100;
                    String groupName = "";
                    if (data != null) {
                        groupID = data.optLong("id");
                        groupName = data.optString("name");
                    }
                    c = new CloudSynTaskResult(key, taskId, code, 0, 0, 0, 0, null);
                    c.setMessage("bookcategory");
                    BookmarkHandle.getInstance().saveNewCategory(groupID, groupName);
                    doSyncDone(c);
                } else if (("del_book_or_group".equals(action))) {//删除分组与书
                    Logger.i(LOG_TAG, "doExecuteWithJson ACTION_DEL_BOOK_OR_GROUP flow.");
                    c = new CloudSynTaskResult(key, taskId, code, 0, 0, 0, 0, null);
                    c.setMessage("batdel");
                    doSyncDone(c);
                } else if (("fix_top_book_or_group".equals(action))) {//置顶
                    Logger.i(LOG_TAG, "doExecuteWithJson ACTION_FIX_TOP flow.");
                    c = new CloudSynTaskResult(key, taskId, code, 0, 0, 0, 0, null);
                    c.setMessage("batUpdateFixTopStatus");
                    doSyncDone(c);
                } else if (("add_shelf".equals(action)) || ("update".equals(action))) {
                    List<CloudSyncAbstractAction> as = this.taskActions.get(taskId);
                    if ((as != null) && (as.size() > 0)) {
                        c = new CloudSynTaskResult(key, taskId, code, as.get(0).getTimestamp(), 0, 0, 0, null);
                        doSyncDone(c);
                    }
                }
            }
        }
    }

    /**
     * 合并云端分组数据到本地
     *
     * @param serverBookCategoryList 云端的分组数据
     */
    private void mergeBookCategoryList(List<BookShelfBookCategory> serverBookCategoryList) {
        // Merges server categories by id. A category known locally is compared for name, latest
        // operate time and sort index, and queued for whichever of those differ; categories not
        // known locally are inserted by removeExcessCategories up to the limit. Local categories
        // the server lacks are left as they are.
        if ((serverBookCategoryList == null) || (serverBookCategoryList.size() < 1)) {
            Logger.w(LOG_TAG, "doMergeDBWithBookCategoryList failed. illegal params.");
            return;
        }

        //将服务端的分组放在map中
        Map<Long, BookShelfBookCategory> serverMap = new HashMap<Long, BookShelfBookCategory>();
        for (BookShelfBookCategory category : serverBookCategoryList) {
            if (category == null) {
                continue;
            }
            serverMap.put(category.getIdLongValue(), category);
            Logger.i(LOG_TAG, "doMergeDBWithBookCategoryList Cloud Group id:"
                    + category.getIdLongValue() + ", name:" + category.getName(), true);
        }

        List<BookShelfBookCategory> needDelList = new ArrayList<BookShelfBookCategory>(); //本地已存在、需从云端列表移除的
        List<BookShelfBookCategory> needUpdateNameList = new ArrayList<BookShelfBookCategory>();  //需要更新分组名称
        List<BookShelfBookCategory> needUpdateOptCategoryTimeList = new ArrayList<BookShelfBookCategory>();  //需要更新书架更新时间
        List<BookShelfBookCategory> needUpdateSortIndexCategoryList = new ArrayList<BookShelfBookCategory>();  //需要更新分组排序

        List<BookShelfBookCategory> localBookShelfBookCategoryList = BookmarkHandle.getInstance().getCategoryList(); //获取本地数据库中的分组列表
        //获取数据库中分组信息
        int categoryCount = BookShelfNodeHandler.getInstance().getCategoryCount();
        for (BookShelfBookCategory localCategory : localBookShelfBookCategoryList) {
            if (localCategory == null) {
                continue;
            }
            long localId = localCategory.getIdLongValue();
            String localName = localCategory.getName();
            Logger.i(LOG_TAG, "doMergeDBWithBookCategoryList Local Group id:" + localId + ", name:" + localName, true);
            if (serverMap.containsKey(localId)) {
                BookShelfBookCategory serverBookShelfBookCategory = serverMap.get(localId);
                if (serverBookShelfBookCategory != null) {
                    needDelList.add(serverBookShelfBookCategory);
                    Logger.i(LOG_TAG, "doMergeDBWithBookCategoryList find same Group id:"
                            + serverBookShelfBookCategory.getIdLongValue() + ", name:" + serverBookShelfBookCategory.getName(), true);
                    String cloudName = serverBookShelfBookCategory.getName();//云同步过来的名称
                    long localOptTime = localCategory.getLatestOperateTime();//获取本地分组时间
                    long cloudOptTime = serverBookShelfBookCategory.getLatestOperateTime();//获取服务器分组时间
                    int localSortIndex = localCategory.getSortIndex();//获取本地index值
                    int cloudSortIndex = serverBookShelfBookCategory.getSortIndex();//获取服务器index
                    //如果服务器上的名称不为空并且不等于本地名称 则需要更新
                    if (!TextUtils.isEmpty(cloudName) && !cloudName.equals(localName)) {
                        needUpdateNameList.add(serverBookShelfBookCategory);
                    }
                    //如果是本地和服务器时间不一样 则需要更新
                    if (localOptTime != cloudOptTime) {
                        needUpdateOptCategoryTimeList.add(serverBookShelfBookCategory);
                    }
                    //如果本地index和服务器index不一样 则需要更新排序index
                    if (localSortIndex != cloudSortIndex) {
                        needUpdateSortIndexCategoryList.add(serverBookShelfBookCategory);
                    }
                }
            }
        }
        // Removing the matched entries leaves only the new server categories for insertion.
        serverBookCategoryList.removeAll(needDelList);
        removeExcessCategories(serverBookCategoryList, categoryCount);
        //更新数据库分组信息
        updateCategoryNamesDb(needUpdateNameList);
        // Unlike the name update just above, these two are queued as database tasks.
        updateOperateTimeCategoryDb(needUpdateOptCategoryTimeList);
        updateSortIndexCategoryDb(needUpdateSortIndexCategoryList);
    }

    /**
     * 将同步结果保存到数据库
     *
     * @param c 服务器返回的数据
     */
    private void doSynDoneOfDB(CloudSynTaskResult c) {
        // Writes one book's reply into the cloud-tag table and the shelf mark. The book is looked
        // up by c.offset with the special-type flag of the first tag; if it is not found, the
        // reply's first tag is used. A result without a first tag stops here.
        Logger.i(LOG_TAG, "doSynDoneOfDB invoked.");
        boolean speicalType = false;
        if (c.getFirstTag() != null) {
            speicalType = CloudTag.isSpecialType(c.getFirstTag().getMediaType());
        }
        //先查询数据库，看是否有
        CloudTag tag = CloudTagListDBHandle.getInstance().queryByBookId(c.offset, speicalType);
        //如果直接回来的是新的，本地没有
        if (tag == null) {
            tag = c.getFirstTag();
            if (tag != null) {
                tag.setSortKey(c.getFirstTag().getSortKey());
                tag.setSummary(c.getFirstTag().getSummary());
                tag.setSortOrder(c.getFirstTag().getSortOrder());
            }
        }
        if((tag == null) || (c.getFirstTag()==null)) {
            Logger.w(LOG_TAG, "doSynDoneOfDB failed.");
            return;
        }

        // Fields from the reply overwrite the stored tag, and the task id goes into cloudId.
        tag.setExtraInfo(c.getFirstTag().getExtraInfo());
        tag.setFileSize(c.getFirstTag().getFileSize());
        tag.setCloudId(c.taskId);
        tag.setPreviewUrl(c.getFirstTag().getPreviewUrl());
        tag.setCoverUrl(c.getFirstTag().getCoverUrl());
        if ("delete".equals(c.getMessage())) {
            // do nothing.
        } else {
            // Saving is skipped for type 0 with code 2, for type 1 update replies with code 101,
            // and for delete messages; in every other case the tag is saved and the mark
            // refreshed.
            if (!((c.type == 0) && (c.count == 2))) {
                if (( c.type == 1 )&& ( "update".equals(c.getMessage())) && (c.getCount() == 101)) {
                    // 不做更新
                } else {
                    //增加更新书籍的属性
                    CloudTagListDBHandle.getInstance().saveTag(tag);
                    //保存数据到数据库
                    boolean isSpecialType = CloudTag.isSpecialType(tag.getMediaType());
                    // 查询这本书是否在书架里面
                    Mark mark = BookmarkHandle.getInstance().getMark(String.valueOf(tag.getBookId()));
                    // An existing mark gets its info refreshed. With no mark, an add reply
                    // broadcasts ACTION_CLOUD_ADD_BOOK with the book id and the special-type flag.
                    if (mark != null) {//更新参数
                        BookmarkHandle.getInstance().updateMarkInfo(String.valueOf(tag.getBookId()), tag.getFileSize(), tag.getExtraInfo(), false,tag.getSyncStatus(),
                                tag.getCoverUrl(), tag.getPreviewUrl(),isSpecialType);
                    } else {
                        if ("add".equals(c.getMessage())) {
                            Intent intentCloudSync = new Intent();
                            intentCloudSync.setAction(Constant.ACTION_CLOUD_ADD_BOOK);
                            intentCloudSync.putExtra(Constant.EXTRA_BOOK_ID, tag.getBookId());
                            intentCloudSync.putExtra(Constant.EXTRA_IS_SPECIAL_TYPE, isSpecialType);
                            //发送加书广播
                            RelationBootMonitor.sendBroadcast(appContext, intentCloudSync);
                        }
                    }

                    if (mark != null && mark.getSynBook() == 0) {
                        //表示之前是本地书籍不同步书籍，导入同步成功之后，要设置为同步书籍
                        BookmarkHandle.getInstance().updateSynBook(tag.getBookId(), Mark.isTts(mark.getType()), true);
                    }
                }
            }
        }
    }

    /**
     * 执行同步
     *
     * @param action 云同步的请求action
     */
    private boolean doSynUpdateList(CloudSyncAbstractAction action) {

        //生成本次云同步的taskId
        final long taskId = newTaskForAction(action);
        //从本地读取数据库的版本号
        long localCloudVersion = CloudVersionFileUtil.readCloudVersion();
        //判断版本号是否大于0
        final boolean hasVersionTest = localCloudVersion > 0;
        // A stored version of 0 or less means a full pull: hasVersionTest is then false,
        // parseBookshelfData merges with merge false, and synced local books missing from the
        // server are deleted. The stored version is sent with the request.
        Logger.i(LOG_TAG, "doSynUpdateList invoked. localCloudVersion = "
                + localCloudVersion, true);
        ReaderProtocolTask task = new XXCloudListUpdateTask(new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask,
                                          Exception e) {
                // Network errors are reported as type 2 through onTaskFailed.
                CloudActionManager.this.onTaskFailed(2, readerProtocolTask, e);
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask,
                                                String result, long contentLength) {
                try {
                    Logger.i(LOG_TAG, "doSynUpdateList 书架列表数据 onConnectionRecieveData." + result, true);
                    CloudActionManager.this.parseBookshelfData(hasVersionTest, result, readerProtocolTask.getTid());
                } catch (Exception e) {
                    Logger.i(LOG_TAG,
                            "doSynUpdateList onConnectionRecieveData has exception.", true);
                    e.printStackTrace();
                    // A failure that reaches here reports code -1 and version 0 under the same
                    // task id.
                    CloudSynTaskResult c = new CloudSynTaskResult(
                            2, taskId,
                            -1, 0);
                    CloudActionManager.this.doSyncDone(c);
                } finally {
                    CloudActionManager.this.taskActions.remove(readerProtocolTask.getTid());
                }
            }
        }, taskId, localCloudVersion);
        ReaderTaskHandler.getInstance().addTask(task);
        return true;
    }

    /**
     * Central completion step. Actions are looked up with c.timestamp as the task id. Types 0 and
     * 2 finish the actions, and type 1 picks a branch from the message and the code. The result
     * must carry the registered task id in timestamp, or nothing is found and the call returns.
     */
    private void doSyncDone(CloudSynTaskResult c) {
        List<CloudSyncAbstractAction> as = this.taskActions.get(c.timestamp);
        if (!containsBatAddAction(as)) {
            this.taskActions.remove(c.timestamp);
        }
        if (as == null) {
            return;
        }

        Logger.i(LOG_TAG, "doSyncDone Type=" + c.type
                + "_method=" + c.getMessage(), true);
        CloudSyncAbstractAction a = null;
        CloudActionListener l = null;
        // Type 0: each action is marked Finished first. Codes 0 and 1 write the book and report
        // success. Code 2 sets the offset and calls doSynDoneOfDB, which skips saving for that
        // code, and reports nothing. Code 100 only reports.
        if (c.type == 0) {
            for (CloudSyncAbstractAction as_a : as) {
                CloudSyncAbstractAction a_action = as_a;
                a_action.setState(CloudActionEnum.Finished);
                if ((c.count == 1)
                        || (c.count == 0)) {
                    doSynDoneOfDB(c);
                    l = a_action.getListener();
                    if (l != null) {
                        l.onTaskComplete(c, true);
                    }
                } else if (c.count == 2) {
                    c.setOffset(a_action.getTimestamp());
                    doSynDoneOfDB(c);
                } else if (c.count == 100) {
                    l = a_action.getListener();
                    if (l != null) {
                        l.onTaskComplete(c, true);
                    }
                }
            }
        } else if (c.type == 1) {
            // batdel finishes and notifies only the first batch-delete action in the list, then
            // stops looking.
            if (("batdel".equals(c.getMessage()))) {
                List<CloudActionListener> lsList = new ArrayList<CloudActionListener>();
                for (CloudSyncAbstractAction a0 : as) {
                    if ((a0 instanceof CloudBatDelBookAction)) {
                        a0.setState(CloudActionEnum.Finished);
                        CloudActionListener l0 = a0.getListener();
                        if ((l0 != null)
                                && (!lsList.contains(l0))) {
                            lsList.add(l0);
                        }
                        break;
                    }
                }
                for (CloudActionListener lt : lsList) {
                    lt.onTaskComplete(c, true);
                }
            } else if ("batUpdateFixTopStatus".equals(c.getMessage())) {
                // Fix-top finishes every matching action, and a listener shared by several actions
                // is called once.
                List<CloudActionListener> lsList = new ArrayList<CloudActionListener>();
                for (CloudSyncAbstractAction a0 : as) {
                    if ((a0 instanceof CloudUpdateBookFixTopStausAction)) {
                        a0.setState(CloudActionEnum.Finished);
                        Logger.d("CloudActionManagerTest", "" + ((CloudUpdateBookFixTopStausAction) a0).getBookIds(), true);
                        CloudActionListener l0 = a0.getListener();
                        if ((l0 != null)
                                && (!lsList.contains(l0))) {
                            lsList.add(l0);
                        }
                    }
                }
                for (CloudActionListener lt : lsList) {
                    lt.onTaskComplete(c, true);
                }
            } else if ("bookcategory".equals(c.getMessage())) {
                // The success flag given to the listener follows the code, with 0 meaning success.
                List<CloudActionListener> lsList = new ArrayList<CloudActionListener>();
                for (CloudSyncAbstractAction cloudSyncAbstractAction : as) {
                    if ((cloudSyncAbstractAction instanceof CloudBookCategoryAction)) {
                        cloudSyncAbstractAction.setState(CloudActionEnum.Finished);
                        CloudActionListener l0 = cloudSyncAbstractAction.getListener();
                        if ((l0 != null)
                                && (!lsList.contains(l0))) {
                            lsList.add(l0);
                        }
                        break;
                    }
                }
                for (CloudActionListener lt : lsList) {
                    //UI上接收，返回code为0，成功，！=0,失败
                    lt.onTaskComplete(c, c.count == 0);
                }
            } else if ((c.count == 0)
                    || (c.count == 101)) {
                // Codes 0 and 101: the first action whose timestamp equals c.offset is finished,
                // its method becomes the message for doSynDoneOfDB, and its listener is told. If a
                // batch-add action comes before any match, the walk returns without finishing
                // anything or pruning.
                for (CloudSyncAbstractAction cloudSyncAbstractAction : as) {
                    a = cloudSyncAbstractAction;
                    if (a.getTimestamp() == c.offset) {
                        a.setState(CloudActionEnum.Finished);
                        c.setMessage(a.getMethod());
                        doSynDoneOfDB(c);
                        if (a.getListener() != null) {
                            a.getListener().onTaskComplete(c, true);
                        }
                        removeFinishedActions();
                        return;
                    }
                    if (a instanceof CloudBatAddBookAction) {
                        // 批量加书的结果不在此处收尾
                        return;
                    }
                }
                removeFinishedActions();
                return;
            } else if (c.count < 0) {
                // Negative codes: an update action fails with a callback. Any other action goes
                // back to Prepared, unless a Prepared duplicate is already waiting in allActions,
                // in which case it is finished. If no action matches the offset, the list is only
                // pruned.
                for (CloudSyncAbstractAction cloudSyncAbstractAction : as) {
                    if (cloudSyncAbstractAction.getTimestamp() == c.offset) {
                        a = cloudSyncAbstractAction;
                        break;
                    }

                }
                if (a == null) {
                    removeFinishedActions();
                    return;
                }
                if ("update".equals(a.getMethod())) {
                    a.setState(CloudActionEnum.Finished);
                    c.setMessage(a.getMethod());
                    if (a.getListener() != null) {
                        a.getListener().onTaskComplete(c, false);
                    }
                } else {
                    Object candidate = null;
                    synchronized (lock) {
                        for (CloudSyncAbstractAction item_ac : allActions) {
                            if ((item_ac.isSameAction(a)) && (item_ac.getState() == CloudActionEnum.Prepared)) {
                                candidate = item_ac;
                                break;
                            }

                        }
                    }
                    if (candidate == null) {
                        a.setState(CloudActionEnum.Prepared);
                    } else {
                        a.setState(CloudActionEnum.Finished);
                    }
                }
            } else if (c.count == 100) {
                // Code 100 notifies every listener without changing any state.
                for (CloudSyncAbstractAction a_action : as) {
                    l = a_action.getListener();
                    if (l != null) {
                        l.onTaskComplete(c, true);
                    }
                }
            }
        } else if (c.type == 2) {
            // Type 2: the first action is the list pull, and codes 0 and 1 count as success.
            // newTaskForAction always registers a one-element list, so get(0) has an element.
            a = as.get(0);
            a.setState(CloudActionEnum.Finished);
            l = a.getListener();
            if ((c.count != 0) && (c.count != 1)) {
                if (l != null) {
                    l.onTaskComplete(c, false);
                }
            } else if (l != null) {
                l.onTaskComplete(c, true);
            }
        }
        removeFinishedActions();
    }

    /**
     * 说明：书籍progress下载
     *
     * @param actionSync 云同步的请求action
     */
    private void doSyncUpdateBook(CloudSyncAbstractAction actionSync) {
        // Starts a progress download for one book; the action's timestamp, as a string, is passed
        // to the download task, and doExecuteWithJson reads the book id back from the reply.
        Logger.i(LOG_TAG, "doSyncUpdateBook invoked.");
        final long taskId = newTaskForActionCopy(actionSync);
        ReaderProtocolTask taskProgress = new XXCloudSynBookProgressDownloadTask(new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
                CloudActionManager.this.onTaskFailed(0, readerProtocolTask, e);
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask,
                                                String result, long contentLength) {
                try {
                    CloudActionManager.this.executeProgressDownloadJson(result, readerProtocolTask.getTid());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    CloudActionManager.this.taskActions.remove(readerProtocolTask.getTid());
                }
            }
        }, taskId, String.valueOf(actionSync.getTimestamp()));
        ReaderTaskHandler.getInstance().addTask(taskProgress);
    }

    /**
     * Holds the groupMax from the last list-pull reply, 50 by default.
     */
    public int getMaxGroupLimit() {
        return maxGroupLimit;
    }

    /**
     * Sends a shelf sync request outside allActions and taskActions. On code 0, a positive addNum
     * resets the stored version to 0 so the next list pull is a full one. The same reset happens
     * once while the config flag has never been set, and the flag is then set. A non-zero code
     * still reports onSuccess; parse and network errors report onFail.
     */
    public void syncBookShelf( CloudBookShelfListener bookShelfListener) {
        Logger.i(LOG_TAG, "sendSynCloudSynTask 发起书架数据同步");
        ReaderProtocolTask synBookTask = new XXCloudBookShelfSynBookTask(new ReaderJSONNetTaskListener() {

            @Override
            public void onConnectionError(ReaderProtocolTask task,
                                          Exception e) {
                if (bookShelfListener != null) {
                    bookShelfListener.onFail();
                }
                Logger.i(LOG_TAG, "sendSynCloudSynTask 书架同步 onConnectionError " + e);
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task,
                                                String result, long contentLength) {
                try {
                    Logger.i(LOG_TAG, "sendSynCloudSynTask 书架同步 str " + result);
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    if (code == 0) {
                        JSONObject dataObj = jsonObject.optJSONObject("data");
                        if (dataObj != null) {
                            int addNum = dataObj.optInt("addNum");
                            if (addNum > 0) {
                                Logger.i(LOG_TAG, "sendSynCloudSynTask finish, need fully pull bookshelf list. addNum = " + addNum, true);
                                //置云端version为0，下次全量拉取
                                CloudVersionFileUtil.writeCloudVersion(0);
                                Config.BookShelfDisplayModeConfig.setBookshelfVersionUpdated(true);
                            }
                            boolean ret = Config.BookShelfDisplayModeConfig.isBookshelfVersionUpdated();
                            if (!ret) {
                                Logger.i(LOG_TAG, "sendSynCloudSynTask finish, BOOKSHELF_UPDATE_VERSION need  fully pull bookshelf list", true);
                                //置云端version为0，下次全量拉取
                                CloudVersionFileUtil.writeCloudVersion(0);
                                Config.BookShelfDisplayModeConfig.setBookshelfVersionUpdated(true);
                            }
                        }
                        // isSynBookShelf is set only on code 0.
                        ReaderApplication.isSynBookShelf = true;
                        if (bookShelfListener != null) {
                            bookShelfListener.onSuccess();
                        }
                    } else {
                        if (bookShelfListener != null) {
                            bookShelfListener.onSuccess();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (bookShelfListener != null) {
                        bookShelfListener.onFail();
                    }
                }
            }
        });
        ReaderTaskHandler.getInstance().addTask(synBookTask);
    }

    @Override
    public void onAccountSwitch() {
        synchronized (CloudActionManager.class) {
            // The reference is cleared and this manager's commit thread is stopped below. The next
            // getInstance builds a new manager and starts another commit thread.
            instance = null;
        }
        // Clearing running and waking the lock lets CommitThread leave its wait, see running false
        // and exit; actions still in commitQueue are not sent after that.
        running = false;
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /**
     * 清除指定标签的action上的监听
     */
    public void clearActionsByTag(int actionTag) {
        // Only detaches listeners with the given tag; the actions stay in allActions and still
        // run, and their results reach no listener.
        synchronized (lock) {
            if (this.allActions != null) {
                Iterator<CloudSyncAbstractAction> it = this.allActions
                        .iterator();
                while (it.hasNext()) {
                    CloudSyncAbstractAction a = it.next();
                    if (a.getListenerTag() == actionTag) {
                        a.setListener(null);
                    }
                }
            }
        }
    }

    /**
     * 说明：云同步任务加入任务list，然后走对应的执行入口
     *
     * @param action 云同步的请求action
     */
    public void addCloudSyncTask(CloudSyncAbstractAction action, boolean forceAdd, CloudActionListener lessnter) {
        // Entry point. Under lock, a new action replaces the first Prepared action that
        // isSameAction matches and takes the given listener; if allActions already contains an
        // equal action, the stored listener is left as it was. Routing happens after the lock is
        // released: list pulls and progress downloads start their own request, and everything else
        // goes through dispatchCommit.
        Logger.e(LOG_TAG, "addCloudSyncTask ............0 " + action.toString());
        synchronized (lock) {
            if (!(this.allActions.contains(action))) {
                int idx = -1;
                for (int i = 0; i < this.allActions.size(); i++) {
                    CloudSyncAbstractAction a = this.allActions.get(i);
                    if ((a.isSameAction(action)) && (a.getState() == CloudActionEnum.Prepared)) {
                        idx = i;
                        break;
                    }
                }
                if (idx != -1) {
                    this.allActions.remove(idx);
                }
                action.setListener(lessnter);
                this.allActions.add(action);
            } else {
                Logger.w("bookshelf_cloud_update",
                        Logger.formatLogMsg("addCloudSyncTask",
                                "task list contains action",
                                "ck listener tag is " + action.getListenerTag()));
            }
        }

        if (action instanceof CloudUpdateListAction) {
            //同步书架数据
            doSynUpdateList(action);
        } else if (action instanceof CloudProgressDownLoadAction) {
            //同步书架单本度数
            doSyncUpdateBook(action);
        } else { //其他action
            dispatchCommit(action);
        }
    }

    /**
     * 说明：创建分组、校验分组可以创建否
     */
    public boolean canCreateGroup() {
        // Compares the category count with the limit the server last sent. At or above the limit a
        // toast shows it and false is returned; for example, a limit of 50 with 50 groups gives
        // false.
        boolean canCreate = true;
        //获取分组信息
        int categoryCount = BookShelfNodeHandler.getInstance().getCategoryCount();
        if (categoryCount >= maxGroupLimit) {
            String message = String.format("分组最多可创建%1$d个", maxGroupLimit);
            ReaderToast.makeTextWithMessage(appContext, message, 0).show();
            canCreate = false;
        }
        return canCreate;
    }


    /**
     * 说明：本地书架数据和服务器返回的数据对比排重
     *
     * @param merge       为true时不删除本地多出的同步书籍
     * @param newCloudTag 云端书籍列表
     */
    public void validateMerge(boolean merge, List<CloudTag> newCloudTag) {
        // Merges a full server book list into local marks. Both sides are keyed by book id with
        // _tts appended for special types, so a normal copy and a TTS copy of the same book are
        // matched separately. Matches are collected for field updates and removed from
        // newCloudTag; what remains is added as new, and with merge false local synced books
        // missing from the server are deleted.
        if (newCloudTag == null) {
            Logger.w(LOG_TAG, "doMergeDBWithNetCloudList failed. illegal params.", true);
            return;
        }

        Logger.i(LOG_TAG, "doMergeDBWithNetCloudList invoked."
                + "newNetCloudTagList size:" + newCloudTag.size(), true);

        //将newNetCloudTagList转换成map，key是bookid
        Map<String, CloudTag> serverMap = new HashMap<String, CloudTag>();
        for (CloudTag nnct : newCloudTag) {
            if (nnct == null) {
                continue;
            }
            String key = String.valueOf(nnct.getBookId());
            if (CloudTag.isSpecialType(nnct.getMediaType())) {
                key += "_tts";
            }
            serverMap.put(key, nnct);
        }
        List<Mark> needDelList = new ArrayList<Mark>(); //需要删除的本地书籍
        List<CloudTag> needUpdatesList = new ArrayList<CloudTag>(); //本地已存在的云端书籍
        List<CloudTag> needUpdateGroupIdList = new ArrayList<CloudTag>(); //更新分组id
        List<CloudTag> needUpdateNameList = new ArrayList<CloudTag>(); //更新名称
        List<CloudTag> needUpdatePreCollectionList = new ArrayList<CloudTag>(); // 更新预收藏状态
        List<CloudTag> needUpdateOptTimeList = new ArrayList<CloudTag>(); //更新书架更新时间
        List<CloudTag> needUpdateAddBookShelfTimeList = new ArrayList<CloudTag>(); //更新添加时间
        List<CloudTag> needUpdateOptInGroupTimeList = new ArrayList<CloudTag>(); //更新分组更新时间，解决内部排序
        List<CloudTag> needUpdateSortIndexList = new ArrayList<CloudTag>(); //更新排序index，解决内部排序
        List<Mark> markList = BookmarkHandle.getInstance().getAllMarks();
        if (markList == null) {
            markList = new ArrayList<Mark>();
        }
        Logger.i(LOG_TAG, "doMergeDBWithNetCloudList Local books size:" + markList.size(), true);
        for (Mark m : markList) {
            if (m == null) {
                continue;
            }
            String key = m.getBookId() + "";
            if (Mark.isTts(m.getType())) {
                key += "_tts";
            }
            if (serverMap.containsKey(key)) {
                CloudTag tmp = serverMap.get(key);
                needUpdatesList.add(tmp);
                if (tmp != null) {
                    long localOptCategoryTime = m.getLatestOperateTime(); //本地更新参数
                    long serverOptCategoryTime = tmp.getLastSyncTime(); //云端更新参数
                    String localName = m.getBookName(); //本地名称
                    String cloudName = tmp.getFileName(); //云同步过来的名称
                    int localIsPreCollection = m.getmIsPrecollection(); //本地是否预收藏
                    int cloudIsPreCollection = tmp.getDownloadState(); //云同步是否预收藏
                    long operateTimeInGroupTmp = tmp.getLocalId(); //服务器分组内时间
                    long localOpTimeInGroup = m.getLatestOperateTimeInCategory(); //本地分组内时间
                    int serverSortIndex = tmp.getChapterCount(); //从cloudtag上获取排序index
                    int localSortIndex = m.getSortIndex();//获取本地数据库index
                    //用于更新添加时间
                    long serverAddBookShelfTime = tmp.getServerTime();//获取服务器添加时间
                    long localAddBookShelfTime = m.getAddBookShelfTime(); //获取本地添加时间
                    //如果本地书架更新时间和服务器的不一样 则需要更新
                    if (localOptCategoryTime != serverOptCategoryTime) {
                        needUpdateOptTimeList.add(tmp);
                    }
                    //如果当前服务器时间存在并且本地的添加时间和服务器解析到的添加时间不一样 需要同步更新
                    if (serverAddBookShelfTime > 0 && localAddBookShelfTime != serverAddBookShelfTime) {
                        needUpdateAddBookShelfTimeList.add(tmp);
                    }
                    //云端名称不为空且与本地不同 需要更新
                    if (!TextUtils.isEmpty(cloudName)
                            && !cloudName.equals(localName)) {
                        needUpdateNameList.add(tmp);
                    }
                    //如果本地是否预收藏和服务器的不一样 需要同步更新
                    if (localIsPreCollection != cloudIsPreCollection) {
                        needUpdatePreCollectionList.add(tmp);
                    }
                    //如果本地的分组ID 和服务器的分组不一样 需要同步更新
                    if (m.getCategoryID() != tmp.getReadTime()) {
                        needUpdateGroupIdList.add(tmp);
                    }
                    //如果本地的分组内更新时间和服务器的不一样 则需要更新
                    if (operateTimeInGroupTmp != localOpTimeInGroup) {
                        needUpdateOptInGroupTimeList.add(tmp);
                    }
                    //如果本地的排序index和服务器的不一样 则需要更新
                    if (serverSortIndex != localSortIndex) {
                        needUpdateSortIndexList.add(tmp);
                    }
                }
            } else { //云端没有的本地书籍，从数据库移除
                // Only marks with synBook equal to 1 are deleted; other local books survive even a
                // full pull.
                if (!merge) {
                    if (m.getSynBook() == 1) {//如果已经是同步书籍
                        needDelList.add(m);
                    }
                }
            }
        }
        // newCloudTag is changed in place. From here on it holds only server books with no local
        // mark, which are added and then get their online tags refreshed.
        newCloudTag.removeAll(needUpdatesList);
        mergeDeleteAndAddTags(needDelList, newCloudTag);

        //更新本地数据库中的数据
        Logger.i(LOG_TAG, "doMergeDBWithNetCloudList needUpdateDB ", true);
        // Name updates run now on this thread; the updates below it are queued database tasks that
        // finish later.
        updateBookNamesDb(needUpdateNameList);
        Logger.i(LOG_TAG, "doMergeDBWithNetCloudList needUpdatePreCollectionDB ", true);
        updatePreCollectionDb(needUpdatePreCollectionList);
        Logger.i(LOG_TAG, "doMergeDBWithNetCloudList needUpdateGroupIdDB", true);
        updateGroupIdDb(needUpdateGroupIdList);
        Logger.i(LOG_TAG, "doMergeDBWithNetCloudList needUpdateOptTimeDB", true);
        updateOperateTimeDb(needUpdateOptTimeList);
        Logger.i(LOG_TAG, "doMergeDBWithNetCloudList needUpdateOptInGroupTimeDB", true);
        updateAddShelfTimeDb(needUpdateAddBookShelfTimeList);
        Logger.i(LOG_TAG, "doMergeDBWithNetCloudList needUpdateAddBookShelfTimeDB", true);
        updateOperateTimeInGroupDb(needUpdateOptInGroupTimeList);
        Logger.i(LOG_TAG, "doMergeDBWithNetCloudList needUpdateSortIndexDB", true);
        updateSortIndexDb(needUpdateSortIndexList);
        updateOnlineTags(newCloudTag);
    }

    /**
     * Background consumer of commitQueue. It sleeps on lock while the queue is empty, delays a
     * priority-0 head for the batching window, then copies and clears the queue and sends each
     * action through dispatchWaitingActions.
     */
    private class CommitThread extends Thread {

        /**
         * Time left before a priority-0 head is sent; reset to commitDelayMillis whenever the
         * queue is sent.
         */
        volatile long waitMillis = commitDelayMillis;

        @Override
        public void run() {
            while (running) {
                try {
                    List<CloudSyncAbstractAction> commitList = null;
                    synchronized (lock) {
                        // An empty queue waits with no timeout until dispatchCommit or
                        // onAccountSwitch calls notifyAll; the second check covers a wake with
                        // nothing queued.
                        if ((commitQueue == null) || (commitQueue.size() == 0)) {
                            lock.wait();
                        }
                        if ((commitQueue == null) || (commitQueue.size() <= 0)) {
                            continue;
                        }
                        // A priority-0 head waits out the rest of the window, and each wake
                        // subtracts the elapsed time, so new arrivals do not restart it. Example:
                        // a notify after 2000 ms leaves 3000, the next wait uses 3000, and when it
                        // reaches 0 the following pass sends the queue. The waitMillis > 0 guard
                        // matters because wait(0) would block with no timeout. Any other priority
                        // sends at once.
                        if (commitQueue.get(0).getPriority() == 0) {
                            if (waitMillis > 0) {
                                long clock = System.currentTimeMillis();
                                lock.wait(waitMillis);
                                waitMillis -= (System.currentTimeMillis() - clock);
                                waitMillis = waitMillis < 0 ? 0 : waitMillis;
                                continue;
                            } else {
                                waitMillis = commitDelayMillis;
                            }
                        } else {
                            waitMillis = commitDelayMillis;
                        }
                        // Checked under the lock just before sending, so nothing is sent once an
                        // account switch has cleared running.
                        if (!running) {
                            return;
                        }
                        // The queue is copied and cleared under the lock and sent outside it, so
                        // new commits can be queued while requests are being built.
                        commitList = new ArrayList<CloudSyncAbstractAction>(commitQueue.size());
                        commitList.addAll(commitQueue);
                        commitQueue.clear();
                    }
                    dispatchWaitingActions(commitList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
