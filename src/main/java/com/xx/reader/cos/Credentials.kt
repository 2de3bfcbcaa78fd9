package com.xx.reader.cos

import java.io.Serializable

/**
 * 腾讯云 COS SDK 临时密钥凭证
 *
 * 对应服务端返回的 `credentials` 字段，包含临时安全凭证（STS）。
 *
 * @property tmpSecretId 临时密钥 SecretId
 * @property tmpSecretKey 临时密钥 SecretKey
 * @property sessionToken Session Token（传递给 [com.tencent.qcloud.core.auth.SessionQCloudCredentials]）
 *
 * @see CosTempKey
 * @see CosCredentialProvider
 */
class Credentials : Serializable {
    /**
     * Each field stays null when the response omits it, and CosServiceFactory then skips setting
     * it.
     */
    var tmpSecretId: String? = null
    var tmpSecretKey: String? = null
    var sessionToken: String? = null
}
