package com.ixlefen.reader.engine.common;

/**
 * 行拦截器
 */
public interface ILineInterceptor {

    /**
     * 拦截修改首行
     *
     * @param lineText 原本可见的文本描述
     * @return 修改后的文本内容
     */
    String interceptFirstLine(String lineText);

    /**
     * 拦截修改尾行
     *
     * @param lineText 原本可见的文本描述
     * @return 修改后的文本内容
     */
    String interceptLastLine(String lineText);

}
