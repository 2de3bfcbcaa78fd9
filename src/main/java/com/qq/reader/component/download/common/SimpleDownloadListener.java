/*
 * Listener with empty callbacks, so callers override only the ones they need; every void callback
 * does nothing.
 */
package com.qq.reader.component.download.common;

import com.qq.reader.component.download.common.task.IDownloadListener;
import com.qq.reader.component.download.common.task.IDownloadTask;

public class SimpleDownloadListener implements IDownloadListener
{

    /**
     * 下载任务已被删除
     */
    @Override
    public void onRemoved(IDownloadTask task)
    {
        
    }

    /**
     * 任务开始下载
     */
    @Override
    public void onPrepared(IDownloadTask task)
    {
        
    }

    /**
     * @param task
     *            下载任务对象
     * @param progress
     *            进度（当前值 / 总值）
     */
    @Override
    public void onProgress(IDownloadTask task, long currentSize, long totalSize, float progress)
    {
        
    }

    /**
     * 下载失败
     */
    @Override
    public boolean onFailed(IDownloadTask task, String msg)
    {
        // Both boolean callbacks, onFailed and onFinished, return true without doing any work;
        // subclasses that override them choose their own result.
        return true;
    }

    /**
     * 下载完毕
     */
    @Override
    public boolean onFinished(IDownloadTask task, long size)
    {
        return true;
    }

    /**
     * 下载暂停或恢复
     *
     * @param isPaused
     *            true:暂停
     */
    @Override
    public void onPaused(IDownloadTask task, boolean isPaused)
    {
        
    }

}
