/*
 * Builds a CosXmlService for one region from temporary key fields. It pairs an HTTPS configuration
 * with a CosCredentialProvider that is filled from the arguments.
 */
package com.xx.reader.cos

import android.content.Context
import com.tencent.cos.xml.CosXmlService
import com.tencent.cos.xml.CosXmlServiceConfig

/**
 * 腾讯云 COS SDK [CosXmlService] 工厂类
 *
 * 封装 COS SDK 的初始化逻辑，将 [CosXmlServiceConfig] 配置和
 * [CosCredentialProvider] 凭证提供者组装为可用的 [CosXmlService] 实例。
 *
 * ## 使用方式
 * 由 [CosManager.uploadToCos] 创建，并交给 [com.tencent.cos.xml.transfer.TransferManager] 使用。
 *
 * @see CosCredentialProvider
 * @see CosManager
 */
class CosServiceFactory {

    companion object {

        /**
         * Turns on HTTPS and debug mode, and sets connection and socket timeouts of 10000 and
         * 30000 ms. A null region is passed to the builder as is.
         */
        private fun createConfig(region: String?): CosXmlServiceConfig {
            return CosXmlServiceConfig.Builder()
                .setRegion(region)
                .setDebuggable(true)
                .isHttps(true)
                .setConnectionTimeout(10000)
                .setSocketTimeout(30000)
                .builder()
        }

        fun createService(
            context: Context,
            region: String?,
            secretId: String?,
            secretKey: String?,
            token: String?,
            startTime: Long?,
            expiredTime: Long?
        ): CosXmlService {
            val config = createConfig(region)

            // 通用凭证提供者
            val credentialProvider = CosCredentialProvider()
            // A null argument skips its setter, so the provider keeps null for that string or 0
            // for that time. CosManager passes such nulls when the key reply could not be parsed.
            secretId?.let { credentialProvider.setSecretId(it) }
            secretKey?.let { credentialProvider.setSecretKey(it) }
            token?.let { credentialProvider.setToken(it) }
            startTime?.let { credentialProvider.setStartTime(it) }
            expiredTime?.let { credentialProvider.setExpiredTime(it) }

            return CosXmlService(context, config, credentialProvider)
        }
    }
}
