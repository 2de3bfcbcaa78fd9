/*
 * Merges a bookshelf sync response from the server into the local book and group database.
 * parseBookshelfData is the entry point: it reads the JSON and updates the group limit. It then
 * parses groups with parseCategoryList and merges them with mergeCategoryList, parses books with
 * parseCloudTagList and merges them through mergeNetCloudList, removes the books listed under
 * "delete", and finally records the sync version. The book merge splits cloud entries into books
 * new to the device, local books to drop, and matched books whose fields differ, and hands each
 * set to a helper that writes through BookmarkHandle or OnlineTagHandle. The singleton keeps the
 * group limit and the last version as state shared between calls.
 */
package com.xx.reader.bookshelf.db;

import android.text.TextUtils;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.view.ReaderToast;
import com.xx.reader.bookshelf.cloud.CloudTag;
import com.xx.reader.bookshelf.model.BookShelfBookCategory;
import com.xx.reader.bookshelf.model.LocalMark;
import com.xx.reader.bookshelf.model.Mark;
import com.xx.reader.bookshelf.model.OnlineTag;
import com.xx.reader.common.utils.Utility;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderDBTask;
import com.ixlefen.component.task.ordinal.ReaderShortTask;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步后书架数据处理类
 * 合并本地书架数据和同步到的云端数据录入本地数据库
 */

public class BookshelfListManager {

    /**
     * Log tag for the instance methods; parseCloudTagList is static and declares its own local
     * copy of the same text.
     */
    private static final String TAG = "BookshelfListManager";


    /**
     * Upper bound on the number of groups. It is 50 until parseBookshelfData overwrites it with
     * the response's "groupMax", which also defaults to 50. canCreateGroup and
     * deleteExcessCategories both measure against it.
     */
    private int maxGroupLimit = 50;
    /**
     * 书架同步latestversion
     */
    private long latestVersion = 0;

    private DateFormat fmtDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * Private, so getInstance is the only way to obtain the shared manager.
     */
    private BookshelfListManager(){}

    /**
     * volatile, so a thread that sees a non-null reference in the unlocked check of getInstance
     * also sees a fully constructed object.
     */
    private static volatile BookshelfListManager instance;

    /**
     * Double-checked locking: the outer check avoids taking the class lock once the instance
     * exists, and the inner check stops two threads that both saw null from each creating one.
     */
    public static BookshelfListManager getInstance(){
        if (instance == null) {
            synchronized (BookshelfListManager.class){
                if (instance == null) {
                    instance = new BookshelfListManager();
                }
            }
        }
        return instance;
    }


    /**
     * Reads the current group count from BookShelfNodeHandler and refuses once it reaches the
     * limit. With the default limit of 50, a count of 49 returns true, while 50 shows the limit
     * toast and returns false.
     */
    public boolean canCreateGroup(){
        int groupNumber = BookShelfNodeHandler.getInstance().getCategoryCount();
        if (groupNumber >= maxGroupLimit) {
            ReaderToast.makeText(null, "分组超出数量限制", 0).show();
            return false;
        }
        return true;
    }

    /**
     * Builds groups from the response's group array, walking it from the last element to the
     * first, so the returned list is in reverse JSON order; deleteExcessCategories depends on list
     * position. groupId maps to id, groupName to name, isTop to sort index and updateTime to
     * latest operate time, with optX defaults of 0 or empty for missing keys. Null or empty input
     * yields an empty, modifiable list.
     */
    private List<BookShelfBookCategory> parseCategoryList(JSONArray array){
        List<BookShelfBookCategory> list = new ArrayList<>();
        if (array == null || array.length() < 1) {
            Logger.i(TAG, "parseBookCategoryList failed, illegal input param.", true);
            return list;
        }

        for (int i = array.length() - 1; i >= 0; i-- ) {
            try {
                JSONObject jsonObject = array.optJSONObject(i);
                if (jsonObject == null) {
                    continue;
                }
                long id = jsonObject.optLong("groupId");
                String name = jsonObject.optString("groupName");
                int sortIndex = jsonObject.optInt("isTop");
                long latestOperateTime = jsonObject.optLong("updateTime");

                BookShelfBookCategory bookShelfBookCategory = new BookShelfBookCategory(id);
                bookShelfBookCategory.setCategoryName(name);
                bookShelfBookCategory.setSortIndex(sortIndex);
                bookShelfBookCategory.setLatestOperateTime(latestOperateTime);
                list.add(bookShelfBookCategory);

            } catch (Exception e) {
                // An exception while building one group is printed and drops only that element;
                // the rest of the array is still parsed.
                e.printStackTrace();
            }
        }
        return list;
    }


    /**
     * Turns the response's book array into CloudTag objects, again in reverse JSON order. The
     * whole parsed list is handed to CloudTagListDBHandle.replaceAll before it is returned. Null
     * or empty input returns an empty list and never reaches that call.
     */
    public static ArrayList<CloudTag> parseCloudTagList(JSONArray jsonArray) {

        ArrayList<CloudTag> cloudTagList = new ArrayList<>();
        final String tag = "BookshelfListManager";
        if (jsonArray == null || jsonArray.length() < 1) {
            Logger.i(tag, "parseCloudTagListFromJson failed.illegal input param.", true);
            return cloudTagList;
        }
        for (int i = jsonArray.length() - 1; i >= 0; i--) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            if (jsonObject == null) {
                continue;
            }
            long bookId = jsonObject.optLong("bookid");
            String bookname = jsonObject.optString("title");
            jsonObject.optLong("updatetime");
            String author = jsonObject.optString("author");
            int resourceType = jsonObject.optInt("restype");
            int readtime = jsonObject.optInt("offset");
            long curChapterId = jsonObject.optLong("ccid");
            int permission = jsonObject.optInt("maxchapter");
            int completeState = jsonObject.optInt("isfinished");
            long opTimeMilliSeconds = jsonObject.optLong("sortTime");
            int bSortKey = jsonObject.optInt("chapterSeq");
            int sortIndex = jsonObject.optInt("isTop");
            // Defaults differ by key: a book without groupId gets -100, missing preCollect, free
            // and discount become -1, and other missing numbers become 0. updateCloudTagsToDb
            // compares these values with local ones, so changing a default changes which books get
            // updated.
            long categoryID = jsonObject.optLong("groupId", -100L);
            long addTime = jsonObject.optLong("addbookshelftime", 0L);
            int preCollection = jsonObject.optInt("preCollect", -1);
            long limitFreeEndTime = jsonObject.optLong("limitFreeEndTime", 0L);
            int free = jsonObject.optInt("free", -1);
            int discount = jsonObject.optInt("discount", -1);

            Logger.i(tag, "preCollection = " + preCollection);

            // CloudTag setters carry book fields under unrelated names, and the merge code reads
            // them back with the same mapping. chapterSeq goes to sort key, maxchapter to
            // permission, isfinished to sync status, sortTime to both last sync time and cloud id,
            // and isTop to chapter count. groupId goes to read time, addbookshelftime to server
            // time, preCollect to download state, limitFreeEndTime to modify time, discount to
            // version and free to flag.
            CloudTag cloudTag = new CloudTag(bookId, 0, resourceType);
            cloudTag.buildFilePath(bookname, "");
            cloudTag.setFileName(bookname);
            cloudTag.setDisplayName(author);
            // ccid is kept as create time and offset as add time; updateOnlineTagsFromCloud reads
            // them back as the current chapter id and the last read point.
            cloudTag.setCreateTime(curChapterId);
            cloudTag.setSortKey(bSortKey);
            cloudTag.setAddTime(readtime);
            cloudTag.setPermission(permission);
            cloudTag.setSyncStatus(completeState);
            cloudTag.setLastSyncTime(opTimeMilliSeconds);
            cloudTag.setCloudId(opTimeMilliSeconds);
            cloudTag.setChapterCount(sortIndex);
            cloudTag.setReadTime(categoryID);
            cloudTag.setServerTime(addTime);
            cloudTag.setDownloadState(preCollection);
            cloudTag.setModifyTime(limitFreeEndTime);
            cloudTag.setVersion(discount);
            cloudTag.setFlag(free);

            cloudTagList.add(cloudTag);
        }
        CloudTagListDBHandle.getInstance().replaceAll(cloudTagList);
        return cloudTagList;
    }

    /**
     * Adds new books before deleting local books missing from the cloud. The two lists never share
     * a book id: additions are cloud books with no local mark, and deletions are local marks with
     * no cloud entry.
     */
    private void mergeAddAndDelete(List<Mark> needDelList, List<CloudTag> addList){
        addCloudTagsToDb(addList);
        removeDeletedMarks(needDelList);
    }

    /**
     * 添加到本地数据库
     */
    private void addCloudTagsToDb(List<CloudTag> addList) {
        // A null list is ignored and null entries are skipped. Each remaining tag becomes one
        // LocalMark and one OnlineTag, and both are written in two batches at the end, so nothing
        // is stored if building an earlier entry throws.
        if (addList == null) {
            return;
        }

        Logger.i(TAG, "mergeAdd invoked. addList size:" + addList.size(), true);

        // Captured once before the loop, so every mark added in this call gets the same read time.
        long readTime = System.currentTimeMillis();
        List<Mark> list = new ArrayList<>();
        List<OnlineTag> onlineTags = new ArrayList<>();
        for (CloudTag cloudTag : addList) {
            if (cloudTag == null) {
                continue;
            }
            String bookId = String.valueOf(cloudTag.getBookId());
            String bookName = cloudTag.getFileName();
            String author = cloudTag.getDisplayName();
            String chapterName = cloudTag.getSummary();
            long bSortKey = cloudTag.getSortKey();
            int permission = cloudTag.getPermission();
            String bookformat = cloudTag.getDescription();
            String iconUrl = cloudTag.getDisplayKey();
            int drmflag = cloudTag.getBookType();
            int completeState = cloudTag.getSyncStatus();
            int readtime = cloudTag.getSortOrder();
            long bookSortName = cloudTag.getFileSize();
            String lastUpdateChapter = cloudTag.getExtraInfo();
            int resourceType = cloudTag.getMediaType();

            // New books start at 0.0% progress with the new-content flag off.
            String strPercent = "0.0%";
            Mark mark = new LocalMark(bookName, "", 0L, 4, false);
            mark.setFinished(completeState);
            mark.setId(bookId);
            mark.setAuthor(author);
            mark.setPercentStr(strPercent);
            mark.setHasNewContent(false);
            mark.setBookId(cloudTag.getBookId());
            mark.setmIsPrecollection(cloudTag.getDownloadState());

            OnlineTag onlineTag = new OnlineTag(bookId, "", 0L);
            onlineTag.setBookName(bookName)
                    .setBookAuthor(author)
                    .setAllUrl("")
                    .setChapterName(chapterName)
                    .setSourceType(0)
                    .setTotalChapterCount(permission)
                    .setIsRealUrl(0)
                    .setIconUrl(iconUrl)
                    .setBookFormat(bookformat)
                    .setDrmflag(drmflag)
                    .setCompleteState(completeState)
                    .setLastReadPoint(readtime)
                    .setResourceType(resourceType)
                    .setCurrentTime(System.currentTimeMillis());
            // The sort key (chapterSeq) is narrowed to int, so a value above Integer.MAX_VALUE
            // wraps.
            onlineTag.setCurChapterId((int)bSortKey);

            onlineTags.add(onlineTag);

            // When the sort key is 1 and the sort-order value read above is 0, the mark's start
            // point is set to "headpage"; any other pair keeps the default start point.
            if (bSortKey == 1 && readtime == 0) {
                mark.setStarPointStr("headpage");
            }

            mark.setCoverUrl(iconUrl);
            // Marks created from the cloud are flagged as synced (1); updateCloudTagsToDb deletes
            // a local-only mark only if it carries this flag.
            mark.setSynBook(1);
            mark.setLastUpdateTime(bookSortName);
            mark.setLastUpdateChapter(lastUpdateChapter);
            // Add time comes from the tag's server time (addbookshelftime), with negatives
            // clamped: -1 becomes 0, while 1700 stays 1700.
            mark.setAddBookShelfTime(cloudTag.getServerTime() < 0 ? 0 : cloudTag.getServerTime());
            // A null from getFileName2 is stored as an empty string.
            mark.setVipEndTime(cloudTag.getFileName2() != null?cloudTag.getFileName2():"");
            mark.setReadTime(readTime);

            // Operate time and latest operate time both come from sortTime, which
            // parseCloudTagList stored as cloud id and last sync time. The sort index comes from
            // isTop and the category id from groupId.
            mark.setOperateTime(cloudTag.getCloudId());
            mark.setLatestOperateTime(cloudTag.getLastSyncTime());
            mark.setLatestOperateTimeInCategory(cloudTag.getLocalId());
            mark.setSortIndex(cloudTag.getChapterCount());
            mark.setCategoryID(cloudTag.getReadTime());

            mark.setBindTxtBid(cloudTag.getPreviewUrl());
            mark.setBindMediaBid(cloudTag.getCoverUrl());
            mark.setDiscount(cloudTag.getVersion());
            // The limit-free end time is stored as the decimal text of the long, so 0 becomes "0";
            // updateCloudTagsToDb reads it back with Utility.parseDateTime.
            mark.setLimitFreeEndTime(String.valueOf(cloudTag.getModifyTime()));
            mark.setFree(cloudTag.getFlag());

            list.add(mark);
        }

        // Marks are written before the online tags. updateOnlineTagsFromCloud runs later in the
        // same merge and looks up the online tags saved here.
        BookmarkHandle.getInstance().addMarks(list, true);

        OnlineTagHandle.getInstance().saveOnlineTags(onlineTags);
    }

    /**
     * Skips null or empty lists, so deleteMarks is called only when there is something to remove.
     */
    private void removeDeletedMarks(List<Mark> delList) {
        if (delList != null && delList.size() != 0) {
            Logger.i(TAG, "mergeDelRecordFile invoked. needDelList size:" + delList.size());
            deleteMarks(delList, true);
        }
    }

    /**
     * Deletes the marks inline. Only if BookmarkHandle reports success does it pass
     * ReaderTaskHandler a ReaderShortTask that calls cleanDeletedMarks with the same list. The
     * task holds a reference to that list, so callers must not change it afterwards.
     */
    private void deleteMarks(final List<Mark> delList, boolean flag) {
        if (BookmarkHandle.getInstance().deleteMarks(delList)) {
            ReaderShortTask deleteTask = new ReaderShortTask() {
                @Override
                public void run() {
                    super.run();
                    BookmarkHandle.getInstance().cleanDeletedMarks(delList);
                }
            };
            ReaderTaskHandler.getInstance().addTask(deleteTask);
        }
    }

    /**
     * For each cloud tag whose name differs from the local one, renames the book mark. The
     * pre-collection argument is true only when the media type is 5. The stored online tag gets
     * the same name, but none is created if the lookup finds no tag. A null list is ignored.
     */
    private void updateBookNames(List<CloudTag> needUpdatesList) {
        if (needUpdatesList == null){
            return;
        }

        Logger.i(TAG, "needUpdateDB needUpdatesList size:" + needUpdatesList.size(), true);
        for (CloudTag cloudTag : needUpdatesList) {
            String bookId = String.valueOf(cloudTag.getBookId());
            String bookName = cloudTag.getFileName();
            boolean preCollection = false;
            if (cloudTag.getMediaType() == 5) {
                preCollection = true;
            } else {
                preCollection = false;
            }
            BookmarkHandle.getInstance().updateBookName(bookId, bookName, preCollection);
            //需要更新online表中的数据
            OnlineTag onlineTag = OnlineTagHandle.getInstance().getOnlineTag(bookId);
            if (onlineTag != null) {
                onlineTag.setBookName(bookName);
                OnlineTagHandle.getInstance().saveOnlineTag(onlineTag);
            }
        }
    }

    /**
     * Null or empty lists are ignored. Otherwise the write is wrapped in a ReaderDBTask and handed
     * to ReaderTaskHandler rather than done inline, unlike updateBookNames or updateSortIndex. The
     * task keeps the list reference, so the list must not be modified after this call.
     */
    private void updatePreCollection(final List<CloudTag> needUpdatesList) {
        if (needUpdatesList == null || needUpdatesList.size() == 0) {
            return;
        }
        ReaderTaskHandler.getInstance().addTask(new ReaderDBTask() {
            @Override
            public void run() {
                super.run();
                BookmarkHandle.getInstance().updatePreCollection(needUpdatesList);
            }
        });
    }

    /**
     * Issues one updateCategoryName call per group. The list must be non-null; mergeCategoryList
     * always passes its own list.
     */
    private void updateCategoryNames(List<BookShelfBookCategory> needUpdateNameCategoryList) {
        for (BookShelfBookCategory bookCategory : needUpdateNameCategoryList) {
            BookmarkHandle.getInstance().updateCategoryName(bookCategory.getIdLongValue(), bookCategory.getName());
        }
    }

    /**
     * Writes inline, in one batch call, the sort index (isTop) of matched books whose value
     * changed and is not -1.
     */
    private void updateSortIndex(List<CloudTag> needUpdateSortIndexList) {
        if (needUpdateSortIndexList == null || needUpdateSortIndexList.size() == 0) {
            return;
        }
        Logger.i(TAG, "needUpdateSortIndexDB needUpdatesList size:" + needUpdateSortIndexList.size());
        BookmarkHandle.getInstance().updateSortIndex(needUpdateSortIndexList);
    }

    /**
     * Queued in the same way as updatePreCollection; receives the matched groups whose cloud
     * updateTime differs from the local operate time.
     */
    private void updateCategoryOpTime(final List<BookShelfBookCategory> needUpdateOptimeCategoryList){
        if (needUpdateOptimeCategoryList == null || needUpdateOptimeCategoryList.size() == 0) {
            return;
        }

        ReaderTaskHandler.getInstance().addTask(new ReaderDBTask() {
            @Override
            public void run() {
                super.run();
                BookmarkHandle.getInstance().updateCategoryOperateTime(needUpdateOptimeCategoryList);
            }
        });
    }

    /**
     * Queued in the same way as updatePreCollection; receives the matched groups whose cloud isTop
     * differs from the local sort index.
     */
    private void updateCategorySortIndex(final List<BookShelfBookCategory> needUpdateSortIndexCategoryList){
        if (needUpdateSortIndexCategoryList == null || needUpdateSortIndexCategoryList.size() == 0) {
            return;
        }

        ReaderTaskHandler.getInstance().addTask(new ReaderDBTask() {
            @Override
            public void run() {
                super.run();
                BookmarkHandle.getInstance().updateCategorySortIndex(needUpdateSortIndexCategoryList);
            }
        });
    }

    /**
     * Inline batch update for every matched book with a positive cloud sortTime, whether or not it
     * differs locally.
     */
    private void updateOperateTimes(List<CloudTag> needUpdatesList) {
        if (needUpdatesList != null && needUpdatesList.size() != 0) {
            BookmarkHandle.getInstance().updateOperateTimes(needUpdatesList);
        }
    }

    /**
     * Queued in the same way as updatePreCollection; covers matched books whose cloud groupId
     * (stored as read time, -100 when absent) differs from the local category id.
     */
    private void updateGroupIds(final List<CloudTag> needUpdateGroupIdList) {
        if (needUpdateGroupIdList == null || needUpdateGroupIdList.size() == 0) {
            return;
        }
        Logger.i(TAG, "needUpdateGroupIdDB needUpdateGroupIdList size:" + needUpdateGroupIdList.size(), true);
        ReaderTaskHandler.getInstance().addTask(new ReaderDBTask() {
            @Override
            public void run() {
                super.run();
                BookmarkHandle.getInstance().updateGroupIds(needUpdateGroupIdList);
            }
        });
    }

    /**
     * Inline batch update for matched books whose in-group operate time, read from the tag's local
     * id, differs from the mark's.
     */
    private void updateOperateTimeInGroup(List<CloudTag> needUpdatesList) {
        if (needUpdatesList != null && needUpdatesList.size() != 0) {
            Logger.i(TAG, "needUpdateOpTimeInGroupDB needUpdatesList size:" + needUpdatesList.size(), true);
            BookmarkHandle.getInstance().updateOperateTimeInGroup(needUpdatesList);
        }
    }

    /**
     * Inline batch update for matched books whose positive addbookshelftime differs from the local
     * add time.
     */
    private void updateAddBookShelfTime(List<CloudTag> ServerTimeupdateList) {
        if (ServerTimeupdateList != null && ServerTimeupdateList.size() != 0) {
            BookmarkHandle.getInstance().updateAddBookShelfTime(ServerTimeupdateList);
        }
    }

    /**
     * Inline batch update for matched books whose limit-free end time or discount differs.
     */
    private void updateLimitFreeEndTime(List<CloudTag> updatesList) {
        if (updatesList != null && updatesList.size() != 0) {
            Logger.i(TAG, "updateLimitTimeDB updatesList size:" + updatesList.size());
            BookmarkHandle.getInstance().updateLimitFreeEndTime(updatesList);
        }
    }

    /**
     * 更新OnlineTag表数据
     */
    private void updateOnlineTagsFromCloud(List<CloudTag> addList){
        // Receives only books that were new to this device, after addCloudTagsToDb has saved an
        // online tag for them. Each one is looked up again and given its reading-position fields;
        // if the lookup returns null, a fresh tag stamped with the current time is created. Null
        // tags and book id 0 are skipped, and the list itself must be non-null.
        for (CloudTag cloudTag : addList) {
            if (cloudTag == null || cloudTag.getBookId() == 0) {
                continue;
            }

            String bookId = String.valueOf(cloudTag.getBookId());
            OnlineTag onlineTag = OnlineTagHandle.getInstance().getOnlineTag(bookId);
            if (onlineTag == null) {
                onlineTag = new OnlineTag(bookId, "", System.currentTimeMillis());
            }
            // The chapter sequence is narrowed to int, ccid comes from create time, and the read
            // point comes from the offset stored as add time.
            onlineTag.setCurChapterId((int)cloudTag.getSortKey());
            onlineTag.setCurCCID(cloudTag.getCreateTime());
            onlineTag.setChapterName(cloudTag.getSummary());
            onlineTag.setLastReadPoint(cloudTag.getAddTime());
            onlineTag.setBookAuthor(cloudTag.getDisplayName());
            OnlineTagHandle.getInstance().saveOnlineTag(onlineTag);
        }
    }

    /**
     * Compares cloud groups with local groups by id. Matching groups are set aside and checked for
     * a changed non-empty name, operate time and sort index. The remaining cloud groups are new
     * and go to deleteExcessCategories, which adds them within the group limit. Null or empty
     * input returns with no change.
     */
    private void mergeCategoryList(List<BookShelfBookCategory> newNetCloudBookCategoryList){
        if (newNetCloudBookCategoryList == null || newNetCloudBookCategoryList.size() < 1) {
            Logger.w(TAG, "doMergeDBWithBookCategoryList failed. illegal params.");
            return;
        }
        Map<Long, BookShelfBookCategory> tmpNetCategoryMap = new HashMap<>();

        for (BookShelfBookCategory netCategory : newNetCloudBookCategoryList) {
            if (null == netCategory) {
                continue;
            }

            // For duplicate ids the last entry put wins. Because parseCategoryList reversed the
            // JSON, that is the entry appearing first in the response.
            tmpNetCategoryMap.put(netCategory.getIdLongValue(), netCategory);

            Logger.i(TAG, "doMergeDBWithBookCategoryList Cloud Group id:" + netCategory.getIdLongValue() + ", name:" + netCategory.getName(), true);
        }

        List<BookShelfBookCategory> needDeleteList = new ArrayList<>();//本地已存在的分组
        List<BookShelfBookCategory> needUpdateNameCategoryList = new ArrayList<>();//name需要更新的分组
        List<BookShelfBookCategory> needUpdateOptimeCategoryList = new ArrayList<>();//optime需要更新的分组
        List<BookShelfBookCategory> needUpdateSortIndexCategoryList = new ArrayList<>();//sortIndex需要更新的分组

        List<BookShelfBookCategory> localCategoryList = BookmarkHandle.getInstance().getAllCategories();
        // Counted before any group is added, so the room for new groups is measured against the
        // state at the start of the merge.
        int groupNumber = BookShelfNodeHandler.getInstance().getCategoryCount();

        for (BookShelfBookCategory localCategory : localCategoryList) {
            if (null == localCategory) {
                continue;
            }

            long localGroupId = localCategory.getIdLongValue();
            String localName = localCategory.getName();
            Logger.i(TAG, "doMergeDBWithBookCategoryList Local Group id:" + localGroupId + ", name:" + localName, true);

            if (tmpNetCategoryMap.containsKey(localGroupId)) {
                BookShelfBookCategory tmpNetCategory = tmpNetCategoryMap.get(localGroupId);
                if (tmpNetCategory == null) {
                    continue;
                }

                // This list collects cloud groups that already exist locally; removeAll below
                // drops them, so only new groups remain in the incoming list.
                needDeleteList.add(tmpNetCategory);
                Logger.i(TAG, "doMergeDBWithBookCategoryList find same Group id:" + tmpNetCategory.getIdLongValue() + ", name:" + tmpNetCategory.getName(), true);

                String netName = tmpNetCategory.getName();
                long localOptime = localCategory.getLatestOperateTime();
                long netOptime = tmpNetCategory.getLatestOperateTime();
                int localSortIndex = localCategory.getSortIndex();
                int netSortIndex = tmpNetCategory.getSortIndex();

                if (!TextUtils.isEmpty(netName) && !netName.equals(localName)) {
                    needUpdateNameCategoryList.add(tmpNetCategory);
                }

                if (localOptime != netOptime) {
                    needUpdateOptimeCategoryList.add(tmpNetCategory);
                }

                if (localSortIndex != netSortIndex) {
                    needUpdateSortIndexCategoryList.add(tmpNetCategory);
                }
            }
        }

        newNetCloudBookCategoryList.removeAll(needDeleteList);

        // Passes on only groups with no local match, together with the count taken before the
        // loop.
        deleteExcessCategories(newNetCloudBookCategoryList, groupNumber);

        updateCategoryNames(needUpdateNameCategoryList);
        updateCategoryOpTime(needUpdateOptimeCategoryList);
        updateCategorySortIndex(needUpdateSortIndexCategoryList);
    }

    /**
     * Walks the "delete" array from the end and, for each id, deletes the book mark and the online
     * tag found for it. optLong gives 0 for an entry that is not a number, so such an entry is
     * used as id "0".
     */
    private void deleteBooks(JSONArray array){
        for (int j = array.length() - 1; j >= 0; j--){
            long bookid = array.optLong(j);
            Logger.i(TAG, "doDeleteBookList" + bookid, true);
            BookmarkHandle.getInstance().deleteMarkByBookId(String.valueOf(bookid));

            OnlineTag onlineTag = OnlineTagHandle.getInstance().getOnlineTag(String.valueOf(bookid));
            OnlineTagHandle.getInstance().deleteOnlineTag(onlineTag);
        }
    }

    /**
     * Saves new groups up to the remaining room: maxGroupLimit minus the existing count. When the
     * room is positive, groups are taken from the end of the list backwards and saved with
     * addCategory. Example: limit 50, 47 existing groups and 5 new ones gives room 3, so indices
     * 4, 3 and 2 are added. These are the first three groups in the JSON, since parseCategoryList
     * reversed it. A room of zero or less adds nothing.
     */
    private void deleteExcessCategories(List<BookShelfBookCategory> newNetCloudBookCategoryList, int groupNumber){
        int needDeleteGroupNumber = maxGroupLimit - groupNumber;
        int i = newNetCloudBookCategoryList.size();

        if (needDeleteGroupNumber <= 0) {
            return;
        }

        int deleteGroupNum = 0;
        List<BookShelfBookCategory> excessGroup = new ArrayList<>();
        // Stops when deleteGroupNum reaches the room or the list runs out, whichever comes first.
        for (int j = i - 1; j >= 0; j--) {
            excessGroup.add(newNetCloudBookCategoryList.get(j));
            deleteGroupNum++;
            if (deleteGroupNum >= needDeleteGroupNumber) {
                break;
            }
        }

        for (int l = 0 ;l<excessGroup.size();l++) {
            BookShelfBookCategory group = excessGroup.get(l);

            BookmarkHandle.getInstance().addCategory(group);
        }
    }

    /**
     * Merges cloud books with local marks, keyed by book id as text. Null or empty input returns
     * before anything is read, so an empty book list deletes nothing either. Matched books are
     * compared field by field, and each field that differs puts the book on that field's update
     * list. Local marks with no cloud entry may be deleted, and leftover cloud books are added as
     * new.
     */
    private void updateCloudTagsToDb(boolean isFullSync, List<CloudTag> newNetCloudTagList){
        if (newNetCloudTagList == null || newNetCloudTagList.size() == 0) {
            Logger.w(TAG, "doMergeDBWithNetCloudList failed. illegal params.", true);
            return;
        }

        Logger.i(TAG, "doMergeDBWithNetCloudList invoked." + "newNetCloudTagList size:" + newNetCloudTagList.size(), true);

        Map<String, CloudTag> tmpNetCloudTagMap = new HashMap<>();
        for (CloudTag netCloudTag : newNetCloudTagList) {
            if (null == netCloudTag) {
                continue;
            }
            // For duplicate book ids the last entry wins, which is the earliest in the JSON given
            // the reversed parse.
            tmpNetCloudTagMap.put(String.valueOf(netCloudTag.getBookId()), netCloudTag);
        }

        List<Mark> needDelList = new ArrayList<>();
        List<CloudTag> needUpdateGroupIdList = new ArrayList<>();
        List<CloudTag> needUpdateList = new ArrayList<>();
        List<CloudTag> needUpdatePreCollectionList = new ArrayList<>();
        List<CloudTag> needUpdateOptimeList = new ArrayList<>();
        List<CloudTag> needUpdateAddTimeList = new ArrayList<>();
        List<CloudTag> needUpdateOptimeInGroupList = new ArrayList<>();
        List<CloudTag> needUpdateSortIndexList = new ArrayList<>();
        List<CloudTag> needUpdateLimitTimeList = new ArrayList<>();

        List<CloudTag> needDeleteList = new ArrayList<>();

        // A null result from getAllMarks is treated as no local books, so every cloud book is then
        // added.
        List<Mark> localBooks = BookmarkHandle.getInstance().getAllMarks();
        if(localBooks == null){
            localBooks = new ArrayList<>();
        }
        Logger.i(TAG, "doMergeDBWithNetCloudList Local books size:" + localBooks.size(), true);

        for (Mark mark : localBooks) {
            if (null == mark) {
                continue;
            }

            String localBookId = "" + mark.getBookId();
            if (tmpNetCloudTagMap.containsKey(localBookId)) {
                CloudTag tmpNetCloudTag = tmpNetCloudTagMap.get(localBookId);
                // Recorded as matched before the null check, so removeAll below takes it out of
                // the new-book list.
                needDeleteList.add(tmpNetCloudTag);

                if (null == tmpNetCloudTag) {
                    continue;
                }
                long localOptime = mark.getLatestOperateTime();
                long netOptime = tmpNetCloudTag.getLastSyncTime();

                String localName = mark.getBookName();
                String netName = tmpNetCloudTag.getFileName();

                int localPreCollection = mark.getmIsPrecollection();
                int netPreCollection = tmpNetCloudTag.getDownloadState();

                long netGroupOpTime = tmpNetCloudTag.getLocalId();
                long localGroupOpTime = mark.getLatestOperateTimeInCategory();

                int netSortIndex = tmpNetCloudTag.getChapterCount();
                int localSortIndex = mark.getSortIndex();
                long localAddTime = mark.getAddBookShelfTime();
                long netAddTime = tmpNetCloudTag.getServerTime();

                // The operate time is rewritten whenever the cloud value is positive, even if it
                // equals the local one. A value of 0, from a missing sortTime, leaves the local
                // value alone.
                if (netOptime > 0) {
                    needUpdateOptimeList.add(tmpNetCloudTag);
                }

                if (netAddTime > 0) {
                    if (localAddTime != netAddTime) {
                        needUpdateAddTimeList.add(tmpNetCloudTag);
                    }
                }

                // An empty cloud name never overwrites a local one.
                if (!TextUtils.isEmpty(netName) && !netName.equals(localName)) {
                    needUpdateList.add(tmpNetCloudTag);
                }

                if (localPreCollection != netPreCollection) {
                    needUpdatePreCollectionList.add(tmpNetCloudTag);
                }

                // Compares the local category id with groupId, which is stored as read time; a
                // cloud book without groupId compares as -100.
                if (mark.getCategoryID() != tmpNetCloudTag.getReadTime()) {
                    needUpdateGroupIdList.add(tmpNetCloudTag);
                }

                if (netGroupOpTime != localGroupOpTime) {
                    needUpdateOptimeInGroupList.add(tmpNetCloudTag);
                }

                // -1 is treated as no cloud sort index and is never written.
                if (netSortIndex != -1 && netSortIndex != localSortIndex) {
                    needUpdateSortIndexList.add(tmpNetCloudTag);
                }

                // The local end time is text and is parsed back to a number before it is compared
                // with the cloud long. A difference in either the end time or the discount puts
                // the book on the limit-time list.
                long localLimitTime = Utility.parseDateTime(mark.getLimitFreeEndTime());
                if(tmpNetCloudTag.getModifyTime() != localLimitTime
                        || tmpNetCloudTag.getVersion() != mark.getDiscount()){
                    needUpdateLimitTimeList.add(tmpNetCloudTag);
                }
            } else {//删除
                // Local-only marks are deleted only during a non-full sync, and only when they
                // carry the synced flag 1 set by addCloudTagsToDb; during a full sync they are
                // kept.
                if (!isFullSync && mark.getSynBook() == 1) {
                    needDelList.add(mark);
                }
            }
        }

        // This changes the caller's list in place: afterwards it holds only books new to the
        // device, and both the add step and updateOnlineTagsFromCloud receive it.
        newNetCloudTagList.removeAll(needDeleteList);//删除已经同步到本地的数据项

        //添加新书，删除已经在云端被删除的书
        mergeAddAndDelete(needDelList, newNetCloudTagList);

        Logger.i(TAG, "doMergeDBWithNetCloudList needUpdateDB ", true);
        // The field updates run in this fixed order after the add and delete. Those in
        // updatePreCollection and updateGroupIds are handed to ReaderTaskHandler rather than
        // written inline.
        updateBookNames(needUpdateList);

        Logger.i(TAG, "doMergeDBWithNetCloudList needUpdatePreCollectionDB ", true);
        updatePreCollection(needUpdatePreCollectionList);

        Logger.i(TAG, "doMergeDBWithNetCloudList needUpdateGroupIdDB", true);
        updateGroupIds(needUpdateGroupIdList);

        Logger.i(TAG, "doMergeDBWithNetCloudList needUpdateOptTimeDB", true);
        updateOperateTimes(needUpdateOptimeList);

        Logger.i(TAG, "doMergeDBWithNetCloudList needUpdateOptInGroupTimeDB", true);
        updateAddBookShelfTime(needUpdateAddTimeList);


        Logger.i(TAG, "doMergeDBWithNetCloudList needUpdateAddBookShelfTimeDB", true);
        updateOperateTimeInGroup(needUpdateOptimeInGroupList);

        Logger.i(TAG, "doMergeDBWithNetCloudList needUpdateSortIndexDB", true);
        updateSortIndex(needUpdateSortIndexList);

        updateLimitFreeEndTime(needUpdateLimitTimeList);

        // Runs last, so it sees the online tags that addCloudTagsToDb saved for the new books.
        updateOnlineTagsFromCloud(newNetCloudTagList);
    }

    /**
     * 合并网络云数据（批量操作接口获取的bookshelf）和本地数据库
     * 更新 或 添加 或 移除
     * 同步的网络数据里有，本地没有，则添加到本地
     * 同步的网络数据里没有，本地有的书籍项，则移除
     * 同步的网络数据里和本地都有的书籍，针对性的更新
     */
    public void mergeNetCloudList(boolean isFullSync, List<CloudTag> newNetCloudTagList) {
        // Public entry for the book merge. The caller's list is changed in place and afterwards
        // holds only the books that were new locally.
        updateCloudTagsToDb(isFullSync, newNetCloudTagList);
    }

    /**
     * The version is kept only in memory, starting at 0; nothing in this class persists it.
     */
    public void setLatestVersion(long latestVersion){
        this.latestVersion = latestVersion;
    }

    public long getLatestVersion(){
        return latestVersion;
    }

    /**
     * 解析书架同步数据并将其入库本地
     * @param isFullSync 是否全量同步
     * @param body 书架同步数据
     */
    public boolean parseBookshelfData(boolean isFullSync, String body) {

        // Returns true only when the body parses, the code is 0 and data is present. Groups are
        // merged first, then books, then cloud deletions, and the version is stored last.
        // Malformed JSON is logged and returns false.
        Logger.i(TAG, "parseBookshelfList invoked.", true);
        try {
            JSONObject obj = new JSONObject(body);
            int logo = obj.optInt("code");

            List<BookShelfBookCategory> bookShelfBookCategoryList = null;
            long newVersion = 0;

            JSONObject object = obj.optJSONObject("data");
            if(object != null){
                // A missing groupMax resets the limit to 50 instead of keeping the previous value.
                this.maxGroupLimit = object.optInt("groupMax",50);
                Logger.i(TAG,"maxGroupLimit = " + maxGroupLimit);

                JSONArray bookArrays = object.optJSONArray("books");
                JSONArray groupsArrays = object.optJSONArray("groupInfo");
                // This local shadows the field; the field changes only through setLatestVersion
                // below.
                long latestVersion =  object.optLong("latestversion");

                // The version is saved only if the response carries at least one book or group and
                // a positive version, and only after the response was merged below.
                if(((bookArrays != null && bookArrays.length() >0) ||
                        (groupsArrays != null && groupsArrays.length() >0) ) && latestVersion >0 ){
                    newVersion = latestVersion;
                }
            }

            // Only code 0 is merged. Any other code returns false with no database change,
            // although the group limit above may already be updated.
            if (logo == 0 && object != null) {
                // Groups are merged only when the groupInfo key is present; an empty array reaches
                // mergeCategoryList and returns there.
                if(object.has("groupInfo")){
                    //解析分组信息
                    JSONArray groupArray = object.getJSONArray("groupInfo");
                    bookShelfBookCategoryList = parseCategoryList(groupArray);
                    Logger.i(TAG, "parseCloudBookshelfData merge bookShelfBookCategoryList size = " + bookShelfBookCategoryList.size(), true);

                    //合并分组信息
                    mergeCategoryList(bookShelfBookCategoryList);
                }
                //解析书籍列表信息
                ArrayList<CloudTag> cloudTagList = parseCloudTagList(object.getJSONArray("books"));
                //合并书籍信息列表数据
                mergeNetCloudList(isFullSync, cloudTagList);

                //删除被从云端删除的书籍
                deleteBooks(object.getJSONArray("delete"));
                // Reached only after groups, books and deletions were all processed. getJSONArray
                // throws JSONException when "books" or "delete" is missing; the catch then returns
                // false without storing the version, though earlier merges were already written.
                if (newVersion > 0) {
                    Logger.i(TAG,"parseBookshelfList save latestversion = " + newVersion,true);
                    this.setLatestVersion(newVersion);
                }

                Logger.i(TAG, "parseBookshelfList success", true);
                return true;
            } else {
                return false;
            }
        } catch (JSONException e) {
            Logger.w(TAG, "parseBookshelfList has exception." + e.getMessage(), true);
            return false;
        }

    }
}
