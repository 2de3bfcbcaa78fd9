package com.ixlefen.reader.framework.formatter;

import com.ixlefen.reader.engine.QTextPosition;

import java.util.ArrayList;
import java.util.List;

/**
 * In the EPUB builder, buffs holds every paragraph of the chapter. startIndex and startOffset
 * point into it at the reading position, and stay 0 if that position is never reached.
 */
public class ContentBuffHolder {
    /**
     * holder 的起始位置
     */
    public QTextPosition position = new QTextPosition();

    /**
     * 需要扫描的 ContentBuff 的数组开始位置
     */
    public int startIndex;

    /**
     * 首个 ContentBuff 中开始扫描的偏移位置（相对于 ContentBuff 中的文本扫描）
     */
    public int startOffset;

    /**
     * 剩下待扫描的  ContentBuff 数组，起始位置为 startIndex
     */
    public List<ContentBuff> buffs = new ArrayList<>();
}
