/*
 * Checks a book's older chapter list against a newer one on a background IO task and deletes
 * cached files of chapters that were dropped, whose remark changed or that went from free to paid.
 * Each such old chapter, and any whose sequence differs from the new chapter at the same position,
 * goes into a result map keyed by sequence. When that map is non-empty, the saved reading tag is
 * moved onto the new list and saved before a local broadcast carries the result. A separate
 * database task sends feedback on at most two type-4 bookmarks.
 */
package com.qq.reader.module.bookchapter.online;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.LongSparseArray;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.xx.reader.bookshelf.db.BookmarkHandle;
import com.xx.reader.bookshelf.db.OnlineTagHandle;
import com.qq.reader.common.define.Constant;
import com.qq.reader.common.readertask.protocol.ChapterUserFeedBackTask;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.framework.mark.Mark;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderDBTask;
import com.ixlefen.component.task.ordinal.ReaderIOTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineChapterCacheVerifyer {

    public OnlineChapterCacheVerifyer(OnlineChapterHandle onlineBookChapter) {

    }


    /**
     * Moves the tag's current chapter onto the new list and returns whether the reader should
     * jump. It does nothing and returns false unless that chapter id is in the result map. The old
     * chapter's end offset is looked up in the new offset-to-index map. A hit gives the new index,
     * capped at the max index, and returns the result of isChapterChanged; for example, tag 12
     * with an old end offset of 5000 mapped to 14 and a max of 20 gives tag 14. A miss keeps the
     * id, capped, and returns true. Any exception is printed and false is returned.
     */
    public static boolean checkAndAdjustTag(OnlineBookOperator onlineBookOperator, OnlineTag onlineTag, OnlineCacheVerifyResult result) {
        boolean canJumpToHot = false;
        try {
            int tagCurChapterId = onlineTag.getCurChapterId();
            // The map is keyed by old chapter sequences as strings, so the tag's chapter id is
            // matched against a sequence.
            OnlineChapter oldChapter = result.oldNeedDelChapterMap.get(String.valueOf(tagCurChapterId));
            int chapterCount = onlineBookOperator.getChapterHandle().getMaxChapterIndex();
            if (oldChapter != null) {
                long oldChapterStartOffset = oldChapter.getEndOffset();
                LongSparseArray<Integer> offsetIndexSparseArray = onlineBookOperator.getChapterHandle().getOffsetIndexMap();
                boolean flag = false;
                if (offsetIndexSparseArray != null) {
                    flag = offsetIndexSparseArray.get(oldChapterStartOffset) != null;
                    if (flag) {
                        tagCurChapterId = offsetIndexSparseArray.get(oldChapterStartOffset);
                    }
                }
                if (flag) {
                    tagCurChapterId = Math.min(tagCurChapterId, chapterCount);
                    OnlineChapter changeNewChapter = onlineBookOperator.getChapterHandle().getChapterByIndex(tagCurChapterId);
                    canJumpToHot = isChapterChanged(oldChapter, changeNewChapter);
                } else {
                    // With no matching offset, for example tag 30 and max 25, the tag becomes 25
                    // and a jump is always reported.
                    if (tagCurChapterId > chapterCount) {
                        tagCurChapterId = chapterCount;
                    }
                    canJumpToHot = true;
                }
                // The tag is saved whenever its chapter was in the map, even if its id did not
                // change.
                onlineTag.setCurChapterId(tagCurChapterId);
                OnlineTagHandle.getInstance().save(onlineTag);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return canJumpToHot;
    }

    /**
     * Counts a chapter as changed when both remarks are non-empty and differ, or when the old
     * price is exactly zero and the new price is positive. An empty remark on either side never
     * counts. Both arguments must be non-null.
     */
    public static boolean isChapterChanged(OnlineChapter oldChapter, OnlineChapter newChapter) {
        if (!TextUtils.isEmpty(oldChapter.getRemark()) && !TextUtils.isEmpty(newChapter.getRemark()) && !oldChapter.getRemark().equals(newChapter.getRemark())) {
            return true;
        }
        if (oldChapter.getPrice() == 0f && newChapter.getPrice() > 0f) {
            return true;
        }
        return false;
    }

    /**
     * 上传章节反馈
     */
    public static void uploadChapterFeedback() {
        // The work is queued as a database task rather than run inline.
        ReaderDBTask readerDBTask = new ReaderDBTask() {
            @Override
            public void run() {
                super.run();
                try {
                    List<Mark> marks = BookmarkHandle.getInstance().getMarks();
                    int maxCount =2;
                    int count = 0;
                    JSONObject jsonParam = new JSONObject();
                    JSONArray array = new JSONArray();
                    for (Mark mark : marks) {
                        // The count rises for every type-4 mark even if it has no tag, so at most
                        // two type-4 marks are examined and fewer than two entries may be sent.
                        if(count >= maxCount) {
                            break;
                        }
                        int type = mark.getType();
                        if (type == 4 ) {
                            count++;
                            OnlineTag onlineTag = OnlineTagHandle.getInstance().getTagByBookId(String.valueOf(mark.getBookId()));
                            if (onlineTag != null) {
                                long bookId = mark.getBookId();
                                int lc = onlineTag.getCurChapterId();
                                int mc = onlineTag.getTotalChapterCount();
                                OnlineBookOperator onlineBookOperator = new OnlineBookOperator(onlineTag);
                                onlineBookOperator.loadChapters();
                                long cts = onlineBookOperator.getChapterListTime();
                                // Each entry carries the book id, the tag's current chapter id as
                                // lc, its total chapter count as mc, the chapter list time as cts
                                // and the last read chapter name.
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("bid", bookId);
                                jsonObject.put("lc", lc);
                                jsonObject.put("mc", mc);
                                jsonObject.put("cts", cts);
                                jsonObject.put("lastcname", mark.getLastReadChapterName());
                                array.put(jsonObject);
                            }
                        }
                    }
                    // The upload is queued even when no entry was added, sending an empty data
                    // array.
                    jsonParam.put("data", array);
                    ChapterUserFeedBackTask task = new ChapterUserFeedBackTask(null, jsonParam);
                    ReaderTaskHandler.getInstance().addTask(task);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        ReaderTaskHandler.getInstance().addTask(readerDBTask);
    }

    /**
     * Queues the comparison on an IO task and returns at once; old and new chapters are paired by
     * list position, not by id.
     */
    public void compareChapterList(final OnlineBookOperator onlineBookOperator,
                                         final List<OnlineChapter> oldChapterList, final List<OnlineChapter> newChapterList, @Nullable final Handler mdlHandler) {
        ReaderIOTask readerIOTask = new ReaderIOTask() {
            @Override
            public void run() {
                try {
                    int oldCount = oldChapterList.size();
                    int NewCount = newChapterList.size();
                    OnlineCacheVerifyResult result = new OnlineCacheVerifyResult();
                    result.mChapterListTimeStamp = onlineBookOperator.getChapterHandle().getChapterListTimeStamp();
                    result.oldNeedDelChapterMap = new HashMap(oldCount);
                    result.newUUIDSparseArray = onlineBookOperator.getChapterHandle().getOffsetIndexMap();

                    Logger.w("ChapterSync", "compareChapter ChapterListTimeStamp : " + result.mChapterListTimeStamp);
                    StringBuilder delListBuilder = new StringBuilder();
                    List<String> delList = new ArrayList<>();
                    String bookId = onlineBookOperator.getBookId();
                    int maxChapterIndex = onlineBookOperator.getChapterHandle().getMaxChapterIndex();
                    delListBuilder.append("cid:");
                    for (int i = 0; i < oldCount; i++) {
                        OnlineChapter oldChapter = oldChapterList.get(i);
                        // Past the end of the new list the paired chapter is null, and the branch
                        // below then treats the old chapter as dropped.
                        OnlineChapter newChapter = i < NewCount ? newChapterList.get(i) : null;
                        String id = String.valueOf(oldChapter.getSequence());
                        // A sequence mismatch only records the old chapter; its cache file is kept
                        // unless a later branch matches.
                        if (newChapter != null && newChapter.getSequence() != oldChapter.getSequence()) {
                            result.oldNeedDelChapterMap.put(id, oldChapter);
                        }
                        // A chapter past the new list or above the handle's max index is dropped.
                        // Its id is queued for deletion only if a cache file exists, but it is
                        // recorded in the map either way.
                        if (i >= NewCount || oldChapter.getIndex() > maxChapterIndex) {
                            String cachePath = OnlineTagHandle.getChapterCachePath(bookId, id);
                            File file = new File(cachePath);
                            if (file.exists()) {
                                delList.add(id);
                                delListBuilder.append(id).append(",");
                            }
                            result.oldNeedDelChapterMap.put(id, oldChapter);
                        } else if (!TextUtils.isEmpty(newChapterList.get(i).getRemark()) && !oldChapter.getRemark().equals(newChapterList.get(i).getRemark())) {
                            String cachePath = OnlineTagHandle.getChapterCachePath(bookId, id);
                            File file = new File(cachePath);
                            if (file.exists()) {
                                delList.add(id);
                                delListBuilder.append(id).append(",");
                            }
                            result.oldNeedDelChapterMap.put(id, oldChapter);
                        } else if (oldChapter.getPrice() == 0f && newChapterList.get(i).getPrice() > 0f) {
                            String cachePath = OnlineTagHandle.getChapterCachePath(bookId, id);
                            File file = new File(cachePath);
                            if (file.exists()) {
                                delList.add(id);
                                delListBuilder.append(id).append(",");
                            }
                            result.oldNeedDelChapterMap.put(id, oldChapter);
                        }
                    }
                    // Deletion is requested even for an empty list; the ids are the sequence
                    // strings collected above.
                    OnlineTagHandle.getInstance().clearChapterCache(onlineBookOperator.getBookId(), delList);
                    // The tag is fetched by book id, skipped if none is stored, and adjusted and
                    // saved before the broadcast below is sent.
                    if (result.oldNeedDelChapterMap.size() > 0) {
                        OnlineTag onlineTag = OnlineTagHandle.getInstance().getTag(bookId);
                        if (onlineTag != null) {
                            checkAndAdjustTag(onlineBookOperator, onlineTag, result);
                        }
                    }
                    // The result is broadcast only when at least one old chapter was recorded, so
                    // an unchanged list sends nothing.
                    if (result.oldNeedDelChapterMap.size() > 0) {
                        Intent intent = new Intent();
                        intent.setAction(Constant.actionSyncChapter);
                        intent.putExtra("syncresult", result);
                        Logger.w("ChapterSync", "send sync_chapter broadcast : del [" + delListBuilder + "]");
                        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(ReaderApplication.getApplicationImp());
                        localBroadcastManager.sendBroadcast(intent);
                    }

                    // The stat is sent with false and the book id when any cache file was deleted,
                    // and with true and no data otherwise.
                    if(delList.size() > 0) {//有同步章节
                        Map<String, String> dataMap = new HashMap<>();
                        if (onlineBookOperator != null) {
                            dataMap.put("bid", onlineBookOperator.getBookId());
                        }
                        RDM.stat("event_chapter_sync_clean_cache", false, 0, 0, dataMap, ReaderApplication.getApplicationImp());
                    } else {
                        RDM.stat("event_chapter_sync_clean_cache", true, 0, 0, null, ReaderApplication.getApplicationImp());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        ReaderTaskHandler.getInstance().addTask(readerIOTask);
    }
}
