/*
 * Holds four static hooks that pair a page transformer callback with layout inputs: a single line,
 * a whole page, a batch of line infos located by chapter, paragraph and offset, or a line with its
 * following line. Each body is empty, so calls leave the callback and the arguments untouched.
 */
package com.ixlefen.reader.framework.entity.reader.page;

import com.ixlefen.reader.engine.QTextLine;
import com.ixlefen.reader.framework.entity.reader.line.ReadLineInfo;
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;

import java.util.List;

/**
 * No-op transformations for an {@link IQTextPageTransformer.TransformerCallback}.
 */
public final class PageTransformHelper {

    public static void transformLineInfo(IQTextPageTransformer.TransformerCallback callback, int fontSize,
            int letterSpacing, ReadLineInfo lastInfo) {

    }

    public static void transformPage(IQTextPageTransformer.TransformerCallback callback, ReadPageInfo readPageInfo,
            int fontSize, int letterSpacing) {

    }

    public static void transformBatch(IQTextPageTransformer.TransformerCallback callback, int chapterIndex,
            int paragraphIndex, int offsetIndex, List lineInfos) {

    }

    public static void transformLine(IQTextPageTransformer.TransformerCallback callback, ReadLineInfo lineInfo,
            QTextLine nextLine, int fontSize, int letterSpacing) {

    }
}
