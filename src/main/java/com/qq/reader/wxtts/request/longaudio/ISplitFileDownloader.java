/*
 * Declares a downloader for one slice of a remote file, the slice description it is given, and the
 * listener that receives its data, end-of-data signal and errors.
 */
package com.qq.reader.wxtts.request.longaudio;

//定义下载的抽象接口
public interface ISplitFileDownloader {
    //下载信息
    class DownloadInfo {
        public String url;
        /**
         * Slice start in bytes; the last byte requested is offset + length - 1.
         */
        public long offset;
        public long length;
        public IDownloadListener listener;
    }

    //下载事件回调
    interface IDownloadListener {
        //数据
        void onData(byte[] data, long offset, boolean eof, ISplitFileDownloader task);
        //错误
        void onError(ISplitFileDownloader task,String err);
    }

    void stop();
    boolean isStopped();
}
