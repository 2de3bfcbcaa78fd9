/*
 * Holds the temporary key fields that CosServiceFactory sets, and gives them to the COS SDK as
 * session credentials. The setters only store values. fetchNewCredentials reads whatever is stored
 * at the moment it is called and wraps all five values into one SessionQCloudCredentials, so every
 * setter must run before the service first asks for credentials.
 */
package com.xx.reader.cos

import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials
import com.tencent.qcloud.core.auth.SessionQCloudCredentials

/**
 * 腾讯云 COS SDK 凭证提供者
 *
 * 实现 [BasicLifecycleCredentialProvider]，提供服务端下发的临时密钥。
 *
 * ## 支持的凭证类型
 * - **SessionQCloudCredentials**：临时安全凭证（SessionSecretKey + SessionToken），通过 [setExpiredTime]、[setStartTime] 等方法设置
 *
 * ## 使用方式
 * 由 [CosServiceFactory.createService] 创建和配置，一般不需要直接使用。
 *
 * @see CosServiceFactory
 * @see com.xx.reader.cos.CosManager
 */
class CosCredentialProvider : BasicLifecycleCredentialProvider() {

    /**
     * These keep their defaults of null, and 0 for the two times, whenever CosServiceFactory
     * receives no value for them, and the defaults are passed on unchanged.
     */
    private var secretId: String? = null
    private var secretKey: String? = null
    private var token: String? = null
    private var startTime: Long = 0
    private var expiredTime: Long = 0

    fun setExpiredTime(expiredTime: Long) {

        this.expiredTime = expiredTime
    }

    fun setSecretId(secretId: String?) {
        this.secretId = secretId
    }

    fun setSecretKey(secretKey: String?) {
        this.secretKey = secretKey
    }

    fun setToken(token: String?) {
        this.token = token
    }

    fun setStartTime(startTime: Long) {
        this.startTime = startTime
    }

    /**
     * 实现 BasicLifecycleCredentialProvider 接口，返回当前设置的凭证。
     * 返回 SessionQCloudCredentials：STS 临时密钥（secretId, secretKey, sessionToken）及其生效、过期时间。
     */
    override fun fetchNewCredentials(): QCloudLifecycleCredentials {
        return SessionQCloudCredentials(secretId, secretKey, token, startTime, expiredTime)
    }
}
