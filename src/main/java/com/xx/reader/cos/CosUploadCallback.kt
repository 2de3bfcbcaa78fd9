package com.xx.reader.cos

/**
 * 腾讯云 COS 文件上传回调接口
 *
 * @see CosManager.uploadToCos
 */
interface CosUploadCallback {
    /**
     * 上传成功回调
     *
     * @param cdnUrls 上传成功后拼接的 CDN 访问地址列表（`https://{cdnHost}/{cosPath}`）
     */
    fun onSuccess(cdnUrls: List<String>)
    /**
     * May be called more than once for one upload: once per failed file.
     */
    fun onError(msg: String)
}
