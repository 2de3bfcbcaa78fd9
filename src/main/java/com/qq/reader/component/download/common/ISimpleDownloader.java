package com.qq.reader.component.download.common;

import androidx.annotation.Nullable;

import com.qq.reader.component.download.common.task.IDownloadListener;
import com.qq.reader.component.download.common.task.IDownloadTask;

/**
 * Entry point for plain URL-to-file downloads. SimpleDownloader returns the common module's
 * delegate cast to this type.
 */
public interface ISimpleDownloader
{

    /**
     * 资源下载接口
     * 
     * @param url   下载地址
     * @param path  保存地址的真实文件路径
     * @param autoStart  是否自动开始
     * @param listener  状态回调接口
     * @return 下载任务
     */
    IDownloadTask download(String url, String path, boolean autoStart, @Nullable IDownloadListener listener);

}
