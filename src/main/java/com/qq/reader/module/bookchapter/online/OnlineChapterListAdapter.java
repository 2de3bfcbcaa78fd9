/*
 * Adapter for a book's online table of contents. addChapters splits incoming ChapterInfo items
 * into volume entries, kept in a map by volume id, and ordinary chapters, which become the rows.
 * getView binds each chapter to a recycled BaseChapterAdapterItem: current-chapter highlight by
 * ccid, downloaded colour, lock, recent and episode icons, and the volume title on the first row
 * of each volume. reverseChapters flips the rows in place.
 */
package com.qq.reader.module.bookchapter.online;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qq.reader.common.stat.spider.AppStaticUtils;
import com.qq.reader.module.bookchapter.BaseChapterAdapterItem;
import com.qq.reader.module.bookchapter.ChapterListSortWrapperAdapter;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.xx.reader.api.bean.ChapterInfo;
import com.xx.reader.bookreader.BookFileParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网络书阅读--目录列表分页加载用adapter
 */
public class OnlineChapterListAdapter extends ChapterListSortWrapperAdapter {

    /**
     * Only non-volume chapters, in the order given or reversed by reverseChapters; row positions
     * index into this list.
     */
    private List<ChapterInfo> chapters = new ArrayList<>();

    private int selectedIndex = -1;

    private boolean fromReadPage = false;

    /**
     * 当前阅读的章节的id
     */
    private long curChapterCcid = -1;

    private long bookId = 0;


    /**
     * Volume entries keyed by cvid; each row looks up its volume title here through its own cvid.
     */
    private Map<Long, ChapterInfo> volumeMap = new HashMap<>();

    public OnlineChapterListAdapter(long bookId) {
        this.bookId = bookId;
    }

    /**
     * pdid names the read-page catalog or the book-detail catalog depending on fromReadPage; x5
     * carries the book id as JSON built by AppStaticUtils.
     */
    private void addStatParams(DataSet set) {
        set.put("dt", "button");
        set.put("did", "chapter");
        if (fromReadPage) {
            set.put("pdid", "new_read_page_menu_catalog_window");
        } else {
            set.put("pdid", "book_detail_page_catalog_window");
        }
        set.put("x2", "3");
        set.put("x5", AppStaticUtils.buildBidJson(String.valueOf(bookId)));
    }

    /**
     * A row starts a volume when it is the first row or its cvid differs from the previous row's.
     * For example, cvids 5,5,7 give false at position 1 and true at 2. A missing item or a null
     * cvid counts as no start. The check runs on the current order, so after reverseChapters it
     * marks the first row of each volume as shown.
     */
    private boolean isVolumeStart(int position) {
        if (position == 0) {
            return true;
        }

        Object currentItem = getItem(position);
        Object prevItem = getItem(position - 1);
        if (!(prevItem instanceof ChapterInfo) || !(currentItem instanceof ChapterInfo)) {
            return false;
        }

        Long prevCvid = ((ChapterInfo) prevItem).getCvid();
        Long curCvid = ((ChapterInfo) currentItem).getCvid();

        if (prevCvid == null || curCvid == null) {
            return false;
        }

        return !prevCvid.equals(curCvid);
    }

    /**
     * Replaces all content. It clears both collections first, skips anything that is not a
     * ChapterInfo or has a null type, and does not notify observers itself.
     */
    public void addChapters(Collection<?> chapters) {
        clear();
        for (Object chapter : chapters) {
            if (!(chapter instanceof ChapterInfo)) {
                continue;
            }

            ChapterInfo chapterInfo = (ChapterInfo) chapter;
            Integer type = chapterInfo.getType();
            if (type == null) {
                continue;
            }
            // Volume entries never become rows; a later volume with the same cvid replaces the
            // earlier one in the map.
            if (type == ChapterInfo.Type.VOLUME.getValue()) {
                volumeMap.put(chapterInfo.getCvid(), chapterInfo);
            } else {
                this.chapters.add(chapterInfo);
            }
        }
    }

    public void clear() {
        volumeMap.clear();
        chapters.clear();
    }


    /**
     * Linear search by ccid that skips null chapters and null ccids. A miss returns 0, the same as
     * a match on the first row.
     */
    public int findChapterPosition(long ccid) {
        if (chapters == null) return 0;

        for (int i = 0; i < chapters.size(); i++) {

            ChapterInfo chapter = chapters.get(i);

            if (chapter == null || chapter.getCcid() == null) continue;

            if (chapter.getCcid() == ccid) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getCount() {
        if (chapters == null) return 0;

        return chapters.size();
    }

    @Override
    public Object getItem(int position) {
        if (chapters == null) return null;

        if (position < getCount() && position >= 0) {
            return chapters.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {

        // The position serves as the id, so ids follow the rows through reverseChapters.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        ChapterInfo chapter = (ChapterInfo) getItem(position);

        BaseChapterAdapterItem layout = null;

        //inflate view
        if (convertView == null) {
            // layoutId must inflate a BaseChapterAdapterItem. init runs only on fresh inflation,
            // since a recycled row already holds its child views.
            layout = (BaseChapterAdapterItem) LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            layout.init();
        } else {
            layout = (BaseChapterAdapterItem) convertView;
        }

        //每一章节都不显示分割线
        layout.setShowDivider(false);

        //显示Episode
        if (null != chapter.getChapterType() && chapter.getChapterType() == 6) {
            layout.setEpisode(true);
        } else {
            layout.setEpisode(false);
        }

        //显示最新章节图标
        if (Boolean.TRUE.equals(chapter.getPublish48hourChapter())) {
            layout.setLatestChapter(true);
        } else {
            layout.setLatestChapter(false);
        }

        // A null status becomes -1, which matches neither FREE nor PAYED, so the row shows the
        // lock.
        int status = -1;
        if (chapter.getUserChapterStatus() != null) {
            status = chapter.getUserChapterStatus();
        }
        //免费或已购买的章节都显示为免费章节
        boolean isFree = (status == ChapterInfo.UserChapterStatus.FREE.getValue() || status == ChapterInfo.UserChapterStatus.PAYED.getValue());
        String chapterName = chapter.getTitle();

        layout.setText(chapterName);

        // Asks BookFileParser whether files exist for this chapter, on every bind.
        boolean isDownloaded = BookFileParser.INSTANCE.hasChapterFiles(bookId, chapter.getCcid());

        boolean isCur = chapter.getCcid() == curChapterCcid;
        // The current chapter gets only the highlight colour and the downloaded colour goes to
        // every other row, so one of the two always sets the title colour on each bind.
        if (isCur) {
            layout.setCurChapter(true);
        } else {
            layout.setIsDownloaded(isDownloaded);
        }
        layout.setIsFree(isFree);

        // 绑定统计信息
        StatisticsBinder.bindStatistical(layout, dataSet -> addStatParams(dataSet));

        // 默认隐藏分卷名，分卷首章再显示
        layout.hideBooklet();
        // hideBooklet above resets recycled rows. The volume title shows only on a volume's first
        // row, and only when that volume is in the map and has a non-empty title.
        if (isVolumeStart(position)) {
            ChapterInfo volume = volumeMap.get(chapter.getCvid());
            if (volume != null && !TextUtils.isEmpty(volume.getTitle())) {
                layout.showBooklet();
                layout.setmBookletName(volume.getTitle());
            } else {
                layout.hideBooklet();
            }
        }

        return layout;
    }

    /**
     * Takes effect on the next bind and does not refresh the list by itself.
     */
    public void setCurChapterCcid(long curChapterCcid) {
        this.curChapterCcid = curChapterCcid;
    }


    /**
     * Reverses in place and refreshes. sortDescending is set separately through setSortDescending;
     * neither method changes the other's state.
     */
    public void reverseChapters() {
        if (chapters != null) {
            Collections.reverse(chapters);
            notifyDataSetChanged();
        }
    }

    public void setSortDescending(boolean isDesc) {
        sortDescending = isDesc;
    }

    public void setFromReadPage(boolean fromReadPage) {
        this.fromReadPage = fromReadPage;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
