package com.ixlefen.reader.framework.manager;

/**
 * 书籍管理者，或者章节管理者基类
 */
public interface IYWBookManager {
    /**
     * 开始打开或者开始下载
     */
    public interface OnPrepareOpenBookListener {
    }
}
