/*
 * Removes EPUB pages that hold a single EpubSpecialLineWrapper whose origin line matches a removal
 * action, either by line type or by instance. The given list and its pages' line lists are changed
 * in place and returned. Pages with more than one line are left as they are.
 */
package com.ixlefen.reader.engine.repage.remove;

import com.ixlefen.reader.engine.QTextLineInfo;
import com.ixlefen.reader.engine.epublib.EpubSpecialLineWrapper;
import com.ixlefen.reader.engine.epublib.QEPubPage;
import com.ixlefen.reader.engine.repage.BaseRePager;
import com.ixlefen.reader.engine.repage.insert.PageSize;

import format.epub.view.ZLTextLineInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Epub 行级别删除机制，&lt;QEPubPage&gt; 并不完全有QLineInfo组成，有使用QTextSpecialLineInfo进行填充，
 * 通过遍历每页的单独行进行判断，符合规则的就进行删除
 */
public class EpubLineInfoRemover extends BaseRePager<QEPubPage> implements ILineRemover<QEPubPage> {

    /**
     * No line break parameters are passed to the base class.
     */
    public EpubLineInfoRemover(PageSize pageSize) {
        super(null, pageSize);
    }

    public RemoveResult<QEPubPage> removeLines(List<QEPubPage> pages, List<RemoveAction> actions) {
        List<Integer> removedPageIndexes = new ArrayList<>();
        Iterator<QEPubPage> iterator = pages.iterator();
        while (iterator.hasNext()) {
            QEPubPage page = iterator.next();
            List<ZLTextLineInfo> lineInfos = page.getLineInfos();
            // Only single-line pages are examined, so removing index 0 empties the page.
            if(lineInfos.size() == 1) {
                ZLTextLineInfo infoLineInfo = lineInfos.get(0);
                if(infoLineInfo instanceof EpubSpecialLineWrapper) {
                    EpubSpecialLineWrapper lineWrapper = (EpubSpecialLineWrapper) infoLineInfo;
                    QTextLineInfo originLineInfo = lineWrapper.getSpecialLineInfo().getOrigin();
                    for (RemoveAction action : actions) {
                        // Once one action has removed the line, the remaining actions are skipped.
                        if(lineInfos.isEmpty()) break;
                        if(action.actionType == RemoveAction.TYPE_LINE){
                            LineTypeRemoveAction typeRemoveAction = (LineTypeRemoveAction) action;
                            if(originLineInfo.getLineType() ==  typeRemoveAction.lineType) {
                                lineInfos.remove(0);
                            }
                        } else if(action.actionType == RemoveAction.TYPE_INSTANCE){
                            LineInstanceRemoveAction instanceAction = (LineInstanceRemoveAction) action;
                            // The match is by reference to the origin line, not by content.
                            if(originLineInfo ==  instanceAction.lineInfo) {
                                lineInfos.remove(0);
                            }
                        }
                    }
                }
            }
            // Any page left with no lines, including one that had none to start with, is dropped;
            // each drop adds 0 to the index list.
            if(lineInfos.isEmpty()){
                iterator.remove();
                removedPageIndexes.add(0);
            }
        }
        RemoveResult<QEPubPage> removeResult = new RemoveResult<>();
        removeResult.removedIndexes = removedPageIndexes;
        removeResult.pages = pages;
        return removeResult;
    }
}
