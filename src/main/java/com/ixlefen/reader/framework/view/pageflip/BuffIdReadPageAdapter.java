/*
 * Keeps a flat list of reader pages that is grouped into buffers by a long id, and keeps those
 * buffers ordered by the comparator. onNewBuffComing merges one buffer's pages into the flat list.
 * The new buffer can fill an empty list, be appended, be prepended, be inserted between buffers,
 * or replace an existing buffer whose page count may have changed. After each edit it sends the
 * matching range notification. Three structures are kept in step: pageInfoList, buffIdList, and
 * the per-id page lists in buffIdSparseArray. trim2 drops buffers outside the sliding window, and
 * copy builds a second adapter over the same page objects.
 */
package com.ixlefen.reader.framework.view.pageflip;

import androidx.annotation.NonNull;

import com.ixlefen.reader.framework.manager.IChapterManager;
import com.ixlefen.reader.framework.pageinfo.PageInfoUtil;
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;
import com.ixlefen.reader.framework.utils.log.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BuffIdReadPageAdapter extends SimpleReadPageAdapter {

    @NonNull
    private final IScreenChapterIdGetter screenChapterIdGetter;

    public BuffIdReadPageAdapter(@NonNull IBuffIdComparator comparator,
                                 @NonNull IScreenChapterIdGetter screenChapterIdGetter) {
        super(comparator);
        this.screenChapterIdGetter = screenChapterIdGetter;
    }

    // 没有buffId，或排在第一个buffId之前
    private boolean isBeforeFirst(long buffId) {
        int size = this.buffIdList.size();
        return size <= 0 || comparator.compare(buffId, this.buffIdList.get(0)) < 0;
    }

    // 没有buffId，或排在最后一个buffId之后
    private boolean isAfterLast(long buffId) {
        int size = this.buffIdList.size();
        return size <= 0 || comparator.compare(this.buffIdList.get(this.buffIdList.size() - 1), buffId) < 0;
    }

    @Override
    public ReadPageInfo getReadPageInfo(@NonNull PageLocation pageLocation) {
        List<ReadPageInfo> list = this.buffIdSparseArray.get(pageLocation.getId());
        // Returns null if the buffer is unknown or empty, or if the page index is past the end of
        // that buffer.
        if (list != null && list.size() > 0 && pageLocation.getPageIndex() < list.size()) {
            return list.get(pageLocation.getPageIndex());
        }
        return null;
    }

    @Override
    public int getPageCount(long buffId) {
        if (this.buffIdSparseArray.get(buffId) != null) {
            return this.buffIdSparseArray.get(buffId).size();
        }
        return 0;
    }

    @Override
    public List<ReadPageInfo> getPageInfoList(long buffId) {
        // Returns the stored per-buffer list itself, or null if the id is unknown, so edits by a
        // caller change the adapter's data.
        return this.buffIdSparseArray.get(buffId);
    }

    @Override
    public void onNewBuffComing(long buffId, @NonNull List<? extends ReadPageInfo> list) {
        // An empty buffer changes nothing and sends no notification.
        if (list.isEmpty()) {
            return;
        }
        // Page heights are adjusted in the caller's list before it is copied, so the caller sees
        // the adjusted pages too.
        PageInfoUtil.adjustPageHeights((List) list);
        // The adapter stores its own list so that later edits to it do not change the caller's
        // list.
        List<ReadPageInfo> newList = new ArrayList<>();
        newList.addAll(list);
        Logger.info("BuffIdReadPageAdapter", "onNewBuffComing,buffId:" + buffId + ",size:" + newList.size());
        // Called before any of the lists are changed.
        beforeBuffInsert(buffId);
        // Uses the flat page list, not buffIdList, to decide that there is no data, and sends a
        // full data-set change instead of a range insert.
        if (this.pageInfoList.isEmpty()) {
            Logger.info("BuffIdReadPageAdapter", "源数据为空，DataSetChanged，buffId：" + buffId);
            //1、源数据为空，全部插入pageInfoList
            this.pageInfoList.addAll(newList);
            this.buffIdList.add(buffId);
            this.buffIdSparseArray.put(buffId, newList);
            dispatchDataSetChanged();
            // Returns before the consistency log below, which only runs after range edits.
            return;
        } else if (isAfterLast(buffId)) {
            Logger.info("BuffIdReadPageAdapter", "插到尾部，buffId：" + buffId);
            //2、插到尾部
            this.buffIdList.add(buffId);
            int size = this.pageInfoList.size();
            this.pageInfoList.addAll(newList);
            this.buffIdSparseArray.put(buffId, newList);
            // The new pages start where the old list ended. For example, 12 existing pages put a
            // 4-page buffer at 12–15.
            dispatchItemRangeInserted(size, newList.size());
        } else if (isBeforeFirst(buffId)) {
            Logger.info("BuffIdReadPageAdapter", "插到头部，buffId：" + buffId);
            //3、插到头部
            this.buffIdList.add(0, buffId);
            this.pageInfoList.addAll(0, newList);
            this.buffIdSparseArray.put(buffId, newList);
            dispatchItemRangeInserted(0, newList.size());
        } else {
            List<ReadPageInfo> oldList = this.buffIdSparseArray.get(buffId);
            if (!this.buffIdList.contains(buffId) || oldList == null || oldList.size() <= 0) {
                Logger.info("BuffIdReadPageAdapter", "插到中间，没有旧数据，buffId：" + buffId + ",buffIdList.contains():" + this.buffIdList.contains(buffId) + ",buffIdSparseArray.size():" + this.buffIdSparseArray.size());
                //4、插到中间，没有旧数据
                int offset = 0;
                int i = 0;
                for (int index = 0; index < this.buffIdList.size(); index++) {
                    long id = this.buffIdList.get(index);
                    if (comparator.compare(id, buffId) >= 0) {
                        break;
                    }
                    offset += this.buffIdSparseArray.get(id).size();
                    i = index;
                }
                this.buffIdList.add(i + 1, buffId);
                this.pageInfoList.addAll(offset, newList);
                this.buffIdSparseArray.put(buffId, newList);
                dispatchItemRangeInserted(offset, newList.size());
            } else {//5、插到中间，有旧数据
                int oldCount = oldList.size();
                int newCount = newList.size();
                // The position of the buffer's first old page gives the start of every range
                // notification below, which assumes the buffer's pages are contiguous.
                int indexOf = this.pageInfoList.indexOf(oldList.get(0));
                Logger.info("BuffIdReadPageAdapter", "插到中间，替换旧数据，buffId：" + buffId + ",mPageInfoList.size():" + this.pageInfoList.size() + ",startIndex:" + indexOf + ",oldCount:" + oldCount + ",newCount:" + newCount);
                if (indexOf < 0) {
                    Logger.error("BuffIdReadPageAdapter", "onNewBuffComing,startIndex < 0!!!,buffId:" + buffId + ",oldList.get(0):" + oldList.get(0) + ",mPageInfoList:" + this.pageInfoList);
                }
                // Same size: each old page is swapped for the new page at the same index, found by
                // value in the flat list, and one change covers the whole block.
                if (oldCount == newCount) {
                    for (int i = 0; i < oldCount; i++) {
                        ReadPageInfo oldReadPageInfo = oldList.get(i);
                        ReadPageInfo newReadPageInfo = newList.get(i);
                        int position = this.pageInfoList.indexOf(oldReadPageInfo);
                        if (position >= 0) {
                            this.pageInfoList.set(position, newReadPageInfo);
                        }
                    }
                    this.buffIdSparseArray.put(buffId, newList);
                    dispatchItemRangeChanged(indexOf, oldCount, "payload");
                } else if (oldCount < newCount) {
                    ArrayList<ReadPageInfo> remainList = new ArrayList<>();
                    remainList.addAll(newList);
                    ArrayList<ReadPageInfo> replacedOldList = new ArrayList<>();
                    ArrayList<ReadPageInfo> replacedNewList = new ArrayList<>();
                    long firstVisibleChapterId = screenChapterIdGetter.getFirstVisibleChapterId();
                    // Extra pages go after the old ones when there is no visible chapter, or when
                    // this buffer is at or after the first visible one. Example: old 3, new 5,
                    // start 10. Positions 10–12 change and 2 pages are inserted at 13.
                    if (firstVisibleChapterId == IChapterManager.NO_CHAPTER_ID || comparator.compare(buffId, firstVisibleChapterId) >= 0) {
                        // 旧页替换为新列表开头的页，多出的页追加在后面
                        for (int i = 0; i < oldCount; i++) {
                            ReadPageInfo oldReadPageInfo = oldList.get(i);
                            ReadPageInfo newReadPageInfo = remainList.get(i);
                            replacedOldList.add(oldReadPageInfo);
                            replacedNewList.add(newReadPageInfo);
                            int position = this.pageInfoList.indexOf(oldReadPageInfo);
                            if (position >= 0) {
                                this.pageInfoList.set(position, newReadPageInfo);
                            }
                        }
                        // For the change notification, the map briefly holds only the replaced
                        // pages, which matches pageInfoList at that moment. The full list is
                        // stored before the insert is sent.
                        this.buffIdSparseArray.put(buffId, replacedNewList);
                        dispatchItemRangeChanged(indexOf, oldCount, "payload");
                        for (ReadPageInfo info : replacedNewList) {
                            // Removal is by equals and takes the first match, leaving only the new
                            // pages that were not swapped in.
                            remainList.remove(info);
                        }
                        this.pageInfoList.addAll(indexOf + oldCount, remainList);
                        this.buffIdSparseArray.put(buffId, newList);
                        dispatchItemRangeInserted(indexOf + oldCount, newCount - oldCount);
                    } else {
                        Logger.info("BuffIdReadPageAdapter", "onNewBuffComing screenFirstChapterId:" + firstVisibleChapterId + ",buffId:" + buffId);

                        // 章节在屏幕首个可见章节之前：旧页替换为新列表末尾的页，多出的页插在前面
                        long firstChapterId = screenChapterIdGetter.getFirstChapterId();
                        for (int i = 0; i < oldCount; i++) {
                            ReadPageInfo oldReadPageInfo = oldList.get(i);
                            ReadPageInfo newReadPageInfo = remainList.get(newCount - oldCount + i);
                            // When the old page's ex kind is 1 and it belongs to the getter's
                            // first chapter, the new page keeps the old page's line count.
                            if (oldReadPageInfo.getPageInfoExKind() == 1 && firstChapterId == oldReadPageInfo.getChapterId()) {
                                newReadPageInfo.setLineCount(oldReadPageInfo.getLineCount());
                            }
                            replacedOldList.add(oldReadPageInfo);
                            replacedNewList.add(newReadPageInfo);
                            int position = this.pageInfoList.indexOf(oldReadPageInfo);
                            if (position >= 0) {
                                this.pageInfoList.set(position, newReadPageInfo);
                            }
                        }
                        this.buffIdSparseArray.put(buffId, replacedNewList);
                        dispatchItemRangeChanged(indexOf, oldCount, "payload");
                        for (ReadPageInfo info : replacedNewList) {
                            remainList.remove(info);
                        }
                        this.pageInfoList.addAll(indexOf, remainList);
                        this.buffIdSparseArray.put(buffId, newList);
                        dispatchItemRangeInserted(indexOf, newCount - oldCount);
                    }
                } else {
                    // Shrinking: the first newCount old pages are replaced and the rest are
                    // removed. Example: old 5, new 3, start 10. Positions 10–12 change and 13–14
                    // are removed.
                    ArrayList<ReadPageInfo> replacedOldList = new ArrayList<>();
                    ArrayList<ReadPageInfo> replacedNewList = new ArrayList<>();
                    for (int i = 0; i < newCount; i++) {
                        ReadPageInfo oldReadPageInfo = oldList.get(i);
                        ReadPageInfo newReadPageInfo = newList.get(i);
                        replacedOldList.add(oldReadPageInfo);
                        replacedNewList.add(newReadPageInfo);
                        int position = this.pageInfoList.indexOf(oldReadPageInfo);
                        if (position >= 0) {
                            this.pageInfoList.set(position, newReadPageInfo);
                        }
                    }
                    ArrayList<ReadPageInfo> removedList = new ArrayList<>();
                    // Edits a copy of the stored list, which copies made by copy() share.
                    oldList = new ArrayList<>(oldList);
                    // Leaves only the old pages that were not replaced. These are the ones to
                    // remove from the flat list.
                    oldList.removeAll(replacedOldList);
                    removedList.addAll(oldList);
                    oldList.addAll(0, replacedNewList);
                    // During the change notification the map holds the new pages followed by the
                    // old pages still present, which matches pageInfoList at that point.
                    this.buffIdSparseArray.put(buffId, oldList);
                    dispatchItemRangeChanged(indexOf, newCount, "payload");
                    this.pageInfoList.removeAll(removedList);
                    // The buffer's final content, the newCount new pages, is stored before the
                    // removal is sent.
                    this.buffIdSparseArray.put(buffId, replacedNewList);
                    dispatchItemRangeRemoved(indexOf + newCount, oldCount - newCount);
                }
            }
        }
        // Checks after each merge that every listed id still has a non-empty page list, and dumps
        // the whole map to the error log if one does not.
        for (Long tempBuffId : this.buffIdList) {
            List<ReadPageInfo> temp = this.buffIdSparseArray.get(tempBuffId);
            if (temp != null && temp.size() > 0) {
                Logger.info("BuffIdReadPageAdapter", "tempBuffId:" + tempBuffId + ",size:" + temp.size() + ",firstPageViewType:" + temp.get(0).getPageInfoEx().getPageId());
            } else {
                int sparseSize = this.buffIdSparseArray.size();
                Logger.error("BuffIdReadPageAdapter", "tempBuffId:" + tempBuffId + ",readPageInfoList is empty ! buffIdSparseArray.size():" + sparseSize);
                for (int i = 0; i < sparseSize; i++) {
                    Logger.error("BuffIdReadPageAdapter", "j:" + i + ",readPageInfoList :" + this.buffIdSparseArray.get(this.buffIdSparseArray.keyAt(i)));
                }
            }
        }
        Logger.info("BuffIdReadPageAdapter", "all data size:" + this.pageInfoList.size());
    }


    @Override
    public void trim2() {
        // Does nothing when there is no sliding window or it is disabled. An empty or null window
        // id list also leaves everything in place.
        if (this.slidingWindow == null || !this.slidingWindow.isEnabled()) {
            return;
        }
        List<Long> windowBuffIds = this.slidingWindow.getPageBuff();
        Logger.info("BuffIdReadPageAdapter", "trim(),buffIdWindow:" + windowBuffIds);
        if (windowBuffIds != null && windowBuffIds.size() > 0) {
            // Uses an explicit iterator so ids can be removed from buffIdList while it is being
            // walked.
            Iterator<Long> it = this.buffIdList.iterator();
            while (it.hasNext()) {
                Long next = it.next();
                if (!windowBuffIds.contains(next)) {
                    Logger.info("BuffIdReadPageAdapter", "trim(),移除id:" + next);
                    List<ReadPageInfo> list = this.buffIdSparseArray.get(next);
                    if (list != null) {
                        int size = list.size();
                        int indexOf = -1;
                        // The first page's position is taken before removal, because after
                        // removeAll it can no longer be found.
                        if (size > 0) {
                            indexOf =
                                    this.pageInfoList.indexOf(list.get(0));
                        }
                        this.pageInfoList.removeAll(list);
                        this.buffIdSparseArray.remove(next);
                        it.remove();
                        // A buffer whose pages are not in the flat list is dropped without a
                        // notification. Otherwise one contiguous range of its size is reported.
                        if (indexOf >= 0) {
                            dispatchItemRangeRemoved(indexOf, size);
                        }
                    } else {
                        // An id with no page list is still removed from buffIdList, so the two
                        // structures agree again.
                        it.remove();
                        Logger.error("BuffIdReadPageAdapter", "id:" + next + ",readPageInfoList is empty ! buffIdList.size():" + this.buffIdList.size());

                        Iterator<Long> logIterator = this.buffIdList.iterator();
                        while (logIterator.hasNext()) {
                            Logger.error("BuffIdReadPageAdapter", "buffId :" + logIterator.next());
                        }
                        int sparseSize = this.buffIdSparseArray.size();
                        Logger.error("BuffIdReadPageAdapter", "id:" + next + ",readPageInfoList is empty ! buffIdSparseArray.size():" + sparseSize);
                        for (int i = 0; i < sparseSize; i++) {
                            Logger.error("BuffIdReadPageAdapter", "j:" + i + ",readPageInfoList :" + this.buffIdSparseArray.get(this.buffIdSparseArray.keyAt(i)));
                        }
                        Logger.info("BuffIdReadPageAdapter", "trim(),all data size:" + this.pageInfoList.size());
                    }
                }
            }
        }
    }

    @Override
    public BuffIdReadPageAdapter copy() {
        // The comparator and the chapter id getter are shared with the copy, not rebuilt.
        BuffIdReadPageAdapter BuffIdReadPageAdapter = new BuffIdReadPageAdapter(comparator, screenChapterIdGetter);
        BuffIdReadPageAdapter.pageInfoList.addAll(pageInfoList);
        for (int i = 0; i < buffIdSparseArray.size(); i++) {
            long id = buffIdSparseArray.keyAt(i);
            // The same per-buffer list object goes into both adapters. Replacing a buffer with put
            // in one adapter leaves the other alone, but editing a stored list in place affects
            // both.
            BuffIdReadPageAdapter.buffIdSparseArray.put(id, buffIdSparseArray.get(id));
        }
        BuffIdReadPageAdapter.buffIdList.addAll(buffIdList);
        // The sliding window object is shared, so trimming either adapter uses the same window.
        BuffIdReadPageAdapter.slidingWindow = slidingWindow;
        return BuffIdReadPageAdapter;
    }
}
