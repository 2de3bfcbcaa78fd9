/*
 * Re-paginates the chapters held by a page adapter through the presenter and writes the new pages
 * back. For repageAt, the chapter named by the location is split at its page index into earlier
 * and later pages, and each other chapter is sent whole as later pages. hasSpecialPages scans the
 * same chapter map for special pages.
 */
package com.ixlefen.reader.framework.formatter;

import com.ixlefen.reader.framework.contract.IReaderContract;
import com.ixlefen.reader.framework.controller.BasePresenter;
import com.ixlefen.reader.framework.entity.SpecialReadPageInfo;
import com.ixlefen.reader.framework.entity.reader.PageItemBundles;
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;
import com.ixlefen.reader.framework.view.pageflip.PageLocation;
import com.ixlefen.reader.framework.view.pageflip.SimpleReadPageAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RePageStrategy {

    private final SimpleReadPageAdapter pageAdapter;
    private final BasePresenter presenter;

    /**
     * The presenter must be a BasePresenter; any other implementation throws ClassCastException
     * here.
     */
    public RePageStrategy(SimpleReadPageAdapter pageAdapter, IReaderContract.Presenter presenter) {
        this.pageAdapter = pageAdapter;
        this.presenter = (BasePresenter) presenter;
    }

    /**
     * 是否存在特殊页
     */
    public boolean hasSpecialPages() {
        // Returns true at the first page that has ex kind 1 or is a SpecialReadPageInfo; an empty
        // map gives false.
        Map<Long, List<ReadPageInfo>> map = pageAdapter.getChapterPages();
        Set<Map.Entry<Long, List<ReadPageInfo>>> entrySet = map.entrySet();
        for (Map.Entry<Long, List<ReadPageInfo>> entry : entrySet) {
            List<ReadPageInfo> pageInfos = entry.getValue();
            for (ReadPageInfo pageInfo : pageInfos) {
                if (pageInfo.getPageInfoExKind() == 1) {
                    return true;
                }

                if (pageInfo instanceof SpecialReadPageInfo) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * A null location does nothing. Otherwise the presenter's cache is cleared before any chapter
     * is requested, and every chapter in the adapter is repaged, not only the located one.
     */
    public void repageAt(PageLocation location) {
        if (location == null) {
            return;
        }

        presenter.clearCache();
        Map<Long, List<ReadPageInfo>> map = pageAdapter.getChapterPages();
        final long chapterId = location.getId();
        final int pageIndex = location.getPageIndex();
        Set<Map.Entry<Long, List<ReadPageInfo>>> entrySet = map.entrySet();
        for (Map.Entry<Long, List<ReadPageInfo>> entry : entrySet) {
            PageItemBundles pageItemBundles = null;
            Long currChapterId = entry.getKey();
            List<ReadPageInfo> value = entry.getValue();
            // currChapterId is unboxed here, so this compares values, not Long identity.
            if (currChapterId == chapterId) {
                List<ReadPageInfo> preChapterPages = new ArrayList<>();
                List<ReadPageInfo> curChapterPages = new ArrayList<>();
                // With pageIndex 3 and five pages, pages 0 to 2 go to the earlier list and pages 3
                // to 4 go to the later one; pageIndex 0 leaves the earlier list empty.
                for (int index = 0; index < value.size(); index++) {
                    ReadPageInfo readPageInfo = value.get(index);
                    if (index < pageIndex) {
                        preChapterPages.add(readPageInfo);
                    } else {
                        curChapterPages.add(readPageInfo);
                    }
                }
                pageItemBundles = presenter.getPageBundles(currChapterId, preChapterPages,
                        curChapterPages);
            } else {
                // Other chapters get an empty earlier list, so their whole page list is treated as
                // later pages.
                pageItemBundles = presenter.getPageBundles(currChapterId, new ArrayList<>(), value);
            }
            pageAdapter.updateChapterPages(currChapterId, pageItemBundles.getPages());
        }
    }
}
