package com.ixlefen.reader.framework.view.pageflip;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LongSparseArray;

import com.ixlefen.reader.framework.controller.buff.ISlidingWindow;
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The flip view's pages, kept per buff (chapter): buffIdList holds the buff ids in reading order,
 * buffIdSparseArray each buff's pages, and pageInfoList all pages joined in that order (the adapter's
 * data). Changes are told to the flip view as item ranges. Buffs outside the sliding window are
 * dropped by {@link #syncSlidingWindow()}.
 */
public class SimpleReadPageAdapter extends BaseFlipView.Adapter<ReadPageInfo> {

    @NonNull
    protected final IBuffIdComparator comparator;
    protected final List<Long> buffIdList = new ArrayList<>();
    protected final LongSparseArray<List<ReadPageInfo>> buffIdSparseArray = new LongSparseArray<>();
    protected final List<ReadPageInfo> pageInfoList = new ArrayList<>();
    @Nullable
    protected ISlidingWindow<Long> slidingWindow;

    public SimpleReadPageAdapter(@NonNull IBuffIdComparator comparator) {
        this.comparator = comparator;
    }

    @SuppressWarnings("unchecked")
    public void setSlidingWindow(@Nullable ISlidingWindow slidingWindow) {
        this.slidingWindow = slidingWindow;
    }

    // ---- per-buff data; subclasses keep the three structures in step ----

    public ReadPageInfo getReadPageInfo(@NonNull PageLocation pageLocation) {
        List<ReadPageInfo> list = buffIdSparseArray.get(pageLocation.getId());
        if (list != null && pageLocation.getPageIndex() >= 0 && pageLocation.getPageIndex() < list.size()) {
            return list.get(pageLocation.getPageIndex());
        }
        return null;
    }

    public int getPageCount(long buffId) {
        List<ReadPageInfo> list = buffIdSparseArray.get(buffId);
        return list == null ? 0 : list.size();
    }

    public List<ReadPageInfo> getPageInfoList(long buffId) {
        return buffIdSparseArray.get(buffId);
    }

    /** Puts the pages of a buff in place of its old ones (or adds the buff in order) and tells the flip view. */
    public void onNewBuffComing(long buffId, @NonNull List<? extends ReadPageInfo> list) {
        beforeBuffInsert(buffId);
        List<ReadPageInfo> newList = new ArrayList<>(list);
        List<ReadPageInfo> old = buffIdSparseArray.get(buffId);
        if (old != null && buffIdList.contains(buffId)) {
            int start = startOf(buffId);
            pageInfoList.subList(start, start + old.size()).clear();
            pageInfoList.addAll(start, newList);
            buffIdSparseArray.put(buffId, newList);
            dispatchDataSetChanged();
            return;
        }
        int i = 0;
        while (i < buffIdList.size() && comparator.compare(buffIdList.get(i), buffId) < 0) {
            i++;
        }
        buffIdList.add(i, buffId);
        buffIdSparseArray.put(buffId, newList);
        int start = startOf(buffId);
        pageInfoList.addAll(start, newList);
        dispatchItemRangeInserted(start, newList.size());
    }

    /** Drops the buffs that are out of the sliding window. */
    public void trim2() {
        if (slidingWindow == null || !slidingWindow.isEnabled()) {
            return;
        }
        List<Long> window = slidingWindow.getPageBuff();
        if (window == null || window.isEmpty()) {
            return;
        }
        for (Long id : new ArrayList<>(buffIdList)) {
            if (!window.contains(id)) {
                int start = startOf(id);
                int count = getPageCount(id);
                pageInfoList.subList(start, start + count).clear();
                buffIdSparseArray.remove(id);
                buffIdList.remove(id);
                if (count > 0) {
                    dispatchItemRangeRemoved(start, count);
                }
            }
        }
    }

    /** A new adapter with the same pages and window (the old one keeps its observers). */
    public SimpleReadPageAdapter copy() {
        SimpleReadPageAdapter adapter = new SimpleReadPageAdapter(comparator);
        adapter.pageInfoList.addAll(pageInfoList);
        for (int i = 0; i < buffIdSparseArray.size(); i++) {
            adapter.buffIdSparseArray.put(buffIdSparseArray.keyAt(i), buffIdSparseArray.valueAt(i));
        }
        adapter.buffIdList.addAll(buffIdList);
        adapter.slidingWindow = slidingWindow;
        return adapter;
    }

    /** Called before the pages of a buff go in. */
    protected void beforeBuffInsert(long buffId) {
    }

    private int startOf(long buffId) {
        int offset = 0;
        for (Long id : buffIdList) {
            if (id == buffId) {
                break;
            }
            offset += getPageCount(id);
        }
        return offset;
    }

    protected void dispatchDataSetChanged() {
        notifyChanged();
    }

    protected void dispatchItemRangeInserted(int positionStart, int itemCount) {
        notifyItemRangeInserted(positionStart, itemCount);
    }

    protected void dispatchItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
        notifyItemRangeChanged(positionStart, itemCount, payload);
    }

    protected void dispatchItemRangeRemoved(int positionStart, int itemCount) {
        notifyItemRangeRemoved(positionStart, itemCount);
    }

    // ---- what the engine view asks ----

    public List<ReadPageInfo> getBuffPages(long buffId) {
        return getPageInfoList(buffId);
    }

    public void setBuffPages(long buffId, List<ReadPageInfo> pages) {
        if (pages != null) {
            onNewBuffComing(buffId, pages);
        }
    }

    public void updateChapterPages(long chapterId, List<ReadPageInfo> pages) {
        setBuffPages(chapterId, pages);
    }

    /** Every buff's pages, in reading order. */
    public Map<Long, List<ReadPageInfo>> getAllBuffPages() {
        Map<Long, List<ReadPageInfo>> map = new LinkedHashMap<>();
        for (Long id : buffIdList) {
            List<ReadPageInfo> list = buffIdSparseArray.get(id);
            if (list != null) {
                map.put(id, list);
            }
        }
        return map;
    }

    public Map<Long, List<ReadPageInfo>> getChapterPages() {
        return getAllBuffPages();
    }

    public Map<Long, List<ReadPageInfo>> getPageGroups() {
        return getAllBuffPages();
    }

    public List<Long> getBuffIds() {
        return new ArrayList<>(buffIdList);
    }

    public List<ReadPageInfo> getPageList() {
        return new ArrayList<>(pageInfoList);
    }

    public ReadPageInfo getPage(PageLocation location) {
        return location == null ? null : getReadPageInfo(location);
    }

    public void syncSlidingWindow() {
        trim2();
    }

    public SimpleReadPageAdapter rebuild() {
        return copy();
    }

    public void clear() {
        buffIdList.clear();
        buffIdSparseArray.clear();
        pageInfoList.clear();
    }

    public void notifyDataChanged() {
        notifyChanged();
    }

    // ---- BaseFlipView.Adapter ----

    @Override
    public void refresh() {
        notifyChanged();
    }

    @Override
    public ReadPageInfo getItem(int index) {
        return index >= 0 && index < pageInfoList.size() ? pageInfoList.get(index) : null;
    }

    @Override
    public ReadPageInfo findPage(@NonNull PageLocation pageLocation) {
        return getReadPageInfo(pageLocation);
    }

    @Override
    public int getChapterSize(long pageId) {
        return getPageCount(pageId);
    }

    @NonNull
    @Override
    public List<ReadPageInfo> getData() {
        return pageInfoList;
    }

    @Nullable
    @Override
    public PageLocation getLocation(ReadPageInfo page) {
        if (page == null) {
            return null;
        }
        for (Long id : buffIdList) {
            List<ReadPageInfo> list = getPageInfoList(id);
            int index = list == null ? -1 : list.indexOf(page);
            if (index >= 0) {
                return new PageLocation(id, index);
            }
        }
        return null;
    }
}
