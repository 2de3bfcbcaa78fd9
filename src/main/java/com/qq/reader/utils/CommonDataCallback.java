package com.qq.reader.utils;

/**
 * 通用数据回调
 *
 */
public interface CommonDataCallback<T> {

    /**
     * 数据加载完成回调
     * @param data 数据
     * @param totalCount 数量
     */
    void onDataLoaded(T data, int totalCount);

    /**
     * 加载错误回调
     * @param errorMsg 错误信息
     * @param errorCode 错误码
     */
    void onError(String errorMsg, int errorCode);
}
