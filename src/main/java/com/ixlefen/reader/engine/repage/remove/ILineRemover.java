package com.ixlefen.reader.engine.repage.remove;

import com.ixlefen.reader.engine.QTextPage;

/**
 * 行删除工具方法
 */
public interface ILineRemover<T extends QTextPage> {
}
