/*
 * Removes lines from TXT pages by line type or by special-line instance, and re-lays out each page
 * that lost lines. Scanning starts at the smallest startIndex among the actions, and earlier pages
 * are copied into the result as they are. Later pages have their line lists edited in place;
 * emptied pages are dropped with their position recorded, and the rest are re-paged one at a time
 * by a TxtRePager.
 */
package com.ixlefen.reader.engine.repage.remove;

import com.ixlefen.reader.engine.QTextLineInfo;
import com.ixlefen.reader.engine.qtxt.QTxtPage;
import com.ixlefen.reader.engine.repage.BaseRePager;
import com.ixlefen.reader.engine.repage.TxtRePager;
import com.ixlefen.reader.engine.repage.insert.PageSize;
import com.ixlefen.reader.engine.repage.insert.QTextSpecialLineInfo;

import format.txt.layout.LineBreakParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Qtxt 行级别删除机制，&lt;QTxtPage&gt; 由 QTextLineInfo 组成，直接进行遍历每页的行数组进行判断，符合规则的就进行删除
 */
public class TxtLineInfoRemover extends BaseRePager<QTxtPage> implements ILineRemover<QTxtPage> {

    /**
     * Built with an empty break parameter map and used to re-lay out single pages.
     */
    private TxtRePager rePager;

    public TxtLineInfoRemover(PageSize pageSize) {
        super(null, pageSize);
        Map<Integer, LineBreakParams> breakParamsMap = new HashMap<>();
        rePager = new TxtRePager(breakParamsMap, pageSize);
    }

    public RemoveResult<QTxtPage> removeLines(List<QTxtPage> pages, List<RemoveAction> actions) {
        List<Integer> lineTypes = new ArrayList<>();
        List<QTextSpecialLineInfo> instances = new ArrayList<>();
        // Stays at Integer.MAX_VALUE when there are no actions, which the clamp below turns into
        // the last page.
        int startIndex = Integer.MAX_VALUE;
        for (RemoveAction action : actions) {
            if(action.actionType == RemoveAction.TYPE_LINE){
                LineTypeRemoveAction typeRemoveAction = (LineTypeRemoveAction) action;
                lineTypes.add(typeRemoveAction.lineType);
            } else if(action.actionType == RemoveAction.TYPE_INSTANCE){
                LineInstanceRemoveAction instanceAction = (LineInstanceRemoveAction) action;
                instances.add(instanceAction.lineInfo);
            }
            startIndex = Math.min(startIndex, action.startIndex);
        }
        List<Integer> removedPageIndexes = new ArrayList<>();
        // Clamps the start to a valid page. Example: startIndex 7 with 5 pages gives 4; an empty
        // list gives 0.
        int pageIndex = Math.max(0, Math.min(startIndex, pages.size() - 1));
        // The page lists are subList views. newPages copies the leading pages, while removals
        // through the iterator also remove pages from the caller's list.
        List<QTxtPage> pageList = pages.subList(0, pageIndex);
        List<QTxtPage> newPages = new ArrayList<>(pageList);
        List<QTxtPage> txtPages = pages.subList(pageIndex, pages.size());
        Iterator<QTxtPage> iterator = txtPages.iterator();
        while (iterator.hasNext()) {
            QTxtPage page = iterator.next();
            List<QTextLineInfo> lineInfos = page.getLineInfos();
            Iterator<QTextLineInfo> itor = lineInfos.iterator();
            int removeCount = 0;
            while (itor.hasNext()) {
                QTextLineInfo lineInfo = itor.next();
                // Type matches are checked first and remove the line without checking instances.
                if(lineTypes.contains(lineInfo.getLineType())) {
                    itor.remove();
                    removeCount ++;
                    continue;
                }
                for (QTextSpecialLineInfo info : instances) {
                    // A line matches an instance if it is that instance, or a special line whose
                    // origin is that instance. The first match removes the line and stops the
                    // inner loop.
                    if (lineInfo instanceof QTextSpecialLineInfo && info == ((QTextSpecialLineInfo) lineInfo).getOrigin()) {
                        itor.remove();
                        removeCount ++;
                        break;
                    }
                    if (info == lineInfo) {
                        itor.remove();
                        removeCount ++;
                        break;
                    }
                }
            }
            if(page.getLineInfos() == null || page.getLineInfos().size() == 0) {
                iterator.remove();
                // pageIndex advances for every scanned page, so recorded indexes are positions in
                // the original list. Example: with startIndex 2, an emptied third scanned page
                // records 4.
                removedPageIndexes.add(pageIndex);
            } else{
                if(removeCount > 0) {
                    // A page that lost lines is re-laid out alone, and the first page of the
                    // result replaces it.
                    page = rePager.repageLines(Arrays.asList(page), 1).pages.get(0);
                }
                newPages.add(page);
            }
            pageIndex ++;
        }
        RemoveResult<QTxtPage> removeResult = new RemoveResult<>();
        removeResult.pages = newPages;
        removeResult.removedIndexes = removedPageIndexes;
        return removeResult;
    }
}
