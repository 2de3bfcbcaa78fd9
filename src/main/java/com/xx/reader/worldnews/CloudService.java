package com.xx.reader.worldnews;

/**
 * 服务接口
 */
public interface CloudService<T> {
    /**
     * 提交请求
     *
     * @param url      路由信息
     * @param param    提交参数
     * @param callback 请求任务结果回调
     */
    void request(String url, String param, TaskCallback<T> callback);

    /**
     * 提交结果回调
     *
     * @param <T> 返回类型
     */
    interface TaskCallback<T> {
        /**
         * 请求成功
         *
         * @param response 解析后的返回结果
         */
        void onSuccess(T response);

        /**
         * 请求失败
         *
         * @param code    错误码
         * @param message 错误信息
         */
        void onError(String code, String message);
    }
}
