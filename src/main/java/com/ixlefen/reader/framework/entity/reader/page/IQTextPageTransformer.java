/*
 * Declares the callback contract that page transformers use to report progress while turning an
 * engine page into a ReadPageInfo: page start, each line's creation and completion, paragraph
 * boundaries and page end. The outer interface declares no methods of its own; in the shown
 * transformers onPageStart always comes first and onPageEnd last.
 */
package com.ixlefen.reader.framework.entity.reader.page;

import com.ixlefen.reader.engine.QTextLine;
import com.ixlefen.reader.engine.QTextPage;
import com.ixlefen.reader.framework.entity.reader.line.ReadLineInfo;
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;

import java.util.List;

public interface IQTextPageTransformer<Page extends QTextPage> {

    interface TransformerCallback<Page extends QTextPage> {

        void onPageStart(ReadPageInfo<Page> pageInfo, int pageNext, int pageCount);

        void onLineCreated(ReadLineInfo line, QTextLine qTextLine, int lineIdx, int lineCount);

        void onLineEnd(ReadLineInfo line, boolean isFirstLine, boolean isLastLine, int lineIdx,
            int lineCount);

        void onParaStart(int paraIdx, int paraStart, ReadLineInfo readLineInfo);

        void onParaEnd(int paraIdx, int paraStart, int paraEnd, List<ReadLineInfo> readLines);

        void onPageEnd(ReadPageInfo<Page> pageInfo, int pageNext, int pageCount);
    }

}
