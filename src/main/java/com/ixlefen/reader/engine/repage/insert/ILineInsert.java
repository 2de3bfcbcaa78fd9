package com.ixlefen.reader.engine.repage.insert;

import com.ixlefen.reader.engine.QPage;
import com.ixlefen.reader.engine.repage.InsertResult;

import java.util.List;

/**
 * Description: 特殊行插入的处理接口
 */
public interface ILineInsert<T extends QPage, M extends QTextSpecialLineInfo> {


    /**
     * 插入行
     *
     * @param pages          原来的页面数据
     * @param lines          要插入的特殊行
     * @param allowNewInsert 允许新插入
     * @return 插入结果
     */
    InsertResult<T> insertSpecialLines(List<T> pages, List<M> lines, boolean allowNewInsert);
}
