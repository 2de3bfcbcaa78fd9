/*
 * Resolves special lines anchored to a paragraph index and position into line anchors, then hands
 * them to LineInfoInsertLineInsert to do the insertion. Infos are grouped by a
 * "paraIndex_charOffset" key, and content lines are scanned from the smallest action index with a
 * counter that counts lines within a paragraph. A matched info gets a LineInfoAnchorInsertAction
 * naming the page index and the matched line, with its original action kept as nextAction.
 */
package com.ixlefen.reader.engine.repage.insert.type.impl;

import com.ixlefen.reader.engine.QTextLineInfo;
import com.ixlefen.reader.engine.qtxt.QTxtPage;
import com.ixlefen.reader.engine.repage.InsertResult;
import com.ixlefen.reader.engine.repage.insert.PageSize;
import com.ixlefen.reader.engine.repage.insert.QTextSpecialLineInfo;
import com.ixlefen.reader.engine.repage.insert.type.InsertAction;
import com.ixlefen.reader.engine.repage.insert.type.LineInfoAnchorInsertAction;
import com.ixlefen.reader.engine.repage.insert.type.ParaIndexAnchorInsertAction;

import format.txt.layout.LineBreakParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParaIndexInsertLineInsert extends BaseTxtLineInsert<QTextSpecialLineInfo> {
    public ParaIndexInsertLineInsert(Map<Integer, LineBreakParams> breakParams, PageSize pageSize) {
        super(breakParams, pageSize);
    }

    /**
     * Every info must carry a ParaIndexAnchorInsertAction, since each is cast without a check.
     * pageIndex becomes the smallest action index, capped at the page count.
     */
    @Override
    public InsertResult<QTxtPage> insertSpecialLines(List<QTxtPage> pages, List<QTextSpecialLineInfo> infos, boolean checkSpecialLineAdded) {
        int pageIndex = pages.size();
        Map<String, List<QTextSpecialLineInfo>> indexPointLineInfos = new HashMap<>();
        for(QTextSpecialLineInfo info: infos) {
            ParaIndexAnchorInsertAction insertAction = (ParaIndexAnchorInsertAction) info.getInsertAction();
            int index = insertAction.index;
            pageIndex = Math.min(pageIndex, index);
            // Example: paragraph 12 at position 2 gives the key "12_2"; infos on the same key keep
            // their order.
            String key = insertAction.paraIndex +"_"+ insertAction.charOffset;
            List<QTextSpecialLineInfo> values = indexPointLineInfos.get(key);
            if(values == null) {
                values = new ArrayList<>();
                indexPointLineInfos.put(key, values);
            }
            values.add(info);
        }
        // Infos whose key matched, in match order; only these are passed on.
        List<QTextSpecialLineInfo> beakList = new ArrayList<>();
        // Not reset between pages, so a paragraph running onto the next page keeps counting. It
        // starts at 0 at the first scanned line.
        int charOffset = 0;
        pageLoop:
        for (int i = pageIndex; i < pages.size(); i++) {
            final QTxtPage txtPage = pages.get(i);
            List<QTextLineInfo> lineInfos = txtPage.getLineInfos();
            for (int j = 0; j < lineInfos.size(); j++) {
                QTextLineInfo lineInfo = lineInfos.get(j);
                // 没有实际内容行，直接跳过，不参与索引计算
                if(!lineInfo.getTextLine().isContentLine()) continue;
                // 特殊行不参与索引计算
                if(lineInfo instanceof QTextSpecialLineInfo) continue;
                boolean isNewPara = lineInfo.getTextLine().isParagraphEnd();
                boolean isSameParaLine = lineInfo.getTextLine().isParagraphStart();
                // A paragraph's first line is position 0, because the increment comes after the
                // lookups.
                if(isSameParaLine) charOffset = 0;
                String key = lineInfo.getTextLine().getParagraphIndex() + "_" + charOffset;
                // Removing the key lets each group match once and lets the scan stop early below.
                List<QTextSpecialLineInfo> lineInfoList = indexPointLineInfos.remove(key);
                if(lineInfoList != null) {
                    // 查询到了同一个paragraph偏移的LineInfo记录
                    for (QTextSpecialLineInfo linInfo : lineInfoList) {
                        final InsertAction insertAction = linInfo.getInsertAction();
                        final ParaIndexAnchorInsertAction paraIndexAction = (ParaIndexAnchorInsertAction) insertAction;
                        // i is the index of the page holding the matched line.
                        final LineInfoAnchorInsertAction anchorInsertAction = new LineInfoAnchorInsertAction(paraIndexAction.type, i, lineInfo);
                        anchorInsertAction.nextAction = paraIndexAction;
                        linInfo.setInsertAction(anchorInsertAction);
                        beakList.add(linInfo);
                    }
                }
                // 查询是否等于NoIndex值
                if(isNewPara) {
                    lineInfoList = indexPointLineInfos.remove(lineInfo.getTextLine().getParagraphIndex() + "_" + ParaIndexAnchorInsertAction.NO_INDEX);
                    if(lineInfoList != null) {
                        // 查询到了同一个paragraph偏移的LineInfo记录
                        for (QTextSpecialLineInfo linInfo : lineInfoList) {
                            final InsertAction insertAction = linInfo.getInsertAction();
                            final ParaIndexAnchorInsertAction paraIndexAction = (ParaIndexAnchorInsertAction) insertAction;
                            final LineInfoAnchorInsertAction anchorInsertAction = new LineInfoAnchorInsertAction(paraIndexAction.type, i, lineInfo);
                            anchorInsertAction.nextAction = paraIndexAction;
                            linInfo.setInsertAction(anchorInsertAction);
                            beakList.add(linInfo);
                        }
                    }
                    charOffset = 0;
                }
                charOffset ++;
                // Scanning stops once every key has matched; keys never matched leave their infos
                // out of beakList.
                if(indexPointLineInfos.isEmpty()){
                    break pageLoop;
                }
            }
        }
        // The original page list and only the rewritten infos go to a fresh
        // LineInfoInsertLineInsert with the same break parameters and page size.
        return new LineInfoInsertLineInsert(this.lineBreakParams, this.pageSize).insertSpecialLines(pages, beakList, checkSpecialLineAdded);
    }
}
