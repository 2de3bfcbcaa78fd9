package com.ixlefen.reader.engine.repage;

import com.ixlefen.reader.engine.QPage;
import com.ixlefen.reader.engine.repage.insert.QTextSpecialLineInfo;

import java.util.List;

/**
 * breakSpecialLine implementations here return sub-lines whose rebreak flag is already cleared.
 */
public interface IRePager<T extends QPage> {

    /**
     * 重新分页
     *
     * @param pages      原来的页面数据
     * @param layoutMode 1 代表自上而下重分页，2 代表底对齐重分页
     * @return 重分页结果
     */
    InsertResult<T> repageLines(List<T> pages, int layoutMode);

    /**
     * 对齐当前页内容
     *
     * @param pages 当前重分页的一组页面
     * @return 对齐后的页面
     */
    InsertResult<T> justifyPages(List<T> pages);

    /**
     * 断句
     *
     * @param info 行信息
     * @return 断句后的行
     */
    List<QTextSpecialLineInfo> breakSpecialLine(QTextSpecialLineInfo info);

}
