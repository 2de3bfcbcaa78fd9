/*
 * Keeps launch-time flags and the latest agreement in the xx_launch_config store of KVStorage.
 * Each setter commits a single key, and each getter returns a fixed default when that key was
 * never written: false for both flags, an empty string for the content and -1 for the version. All
 * members live in the companion object, so callers use them without an instance. Only the Charles
 * pair carries @JvmStatic, so Java code reaches the other members through Companion.
 */
package com.xx.reader.launch

import com.ixlefen.component.kvstorage.KVStorage

class LaunchConfig : KVStorage() {

    companion object {
        private const val XX_LAUNCH_CONFIG = "xx_launch_config"

        // 是否开启 Charles 抓包
        private const val XX_CAN_CHARLES_CAPTURE_NET = "xx_can_charles_capture_net"

        // 归因 deeplink 是否已获取
        private const val XX_ATTRIBUTION_HAS_GET_DEEPLINK = "xx_attribution_has_get_deeplink"

        // 云端最新的协议版本内容
        private const val XX_LATEST_AGREEMENT_CONTENT = "xx_latest_agreement_content"

        // 云端最新的协议版本号
        private const val XX_LATEST_AGREEMENT_VERSION = "xx_latest_agreement_version"

        @JvmStatic
        fun setCharlesCaptureNet(canCapture: Boolean) {
            commitEditor(getEditor(XX_LAUNCH_CONFIG).putBoolean(XX_CAN_CHARLES_CAPTURE_NET, canCapture))
        }

        fun setAttributionDeeplinkFetched(fetched: Boolean) {
            commitEditor(getEditor(XX_LAUNCH_CONFIG).putBoolean(XX_ATTRIBUTION_HAS_GET_DEEPLINK, fetched))
        }

        /**
         * Written together with setAgreementVersion by SplashViewModel, which stores the version
         * first and the content second.
         */
        fun setAgreementContent(content: String) {
            commitEditor(getEditor(XX_LAUNCH_CONFIG).putString(XX_LATEST_AGREEMENT_CONTENT, content))
        }

        fun setAgreementVersion(version: Int) {
            commitEditor(getEditor(XX_LAUNCH_CONFIG).putInt(XX_LATEST_AGREEMENT_VERSION, version))
        }

        @JvmStatic
        fun isCharlesCaptureNet(): Boolean {
            return getPreferences(XX_LAUNCH_CONFIG).getBoolean(XX_CAN_CHARLES_CAPTURE_NET, false)
        }

        fun isAttributionDeeplinkFetched(): Boolean {
            return getPreferences(XX_LAUNCH_CONFIG).getBoolean(XX_ATTRIBUTION_HAS_GET_DEEPLINK, false)
        }

        fun getAgreementContent(): String? {
            return getPreferences(XX_LAUNCH_CONFIG).getString(XX_LATEST_AGREEMENT_CONTENT, "")
        }

        /**
         * SplashViewModel writes this only when versionNo is above 0, so the -1 default never
         * matches a version it has stored.
         */
        fun getAgreementVersion(): Int {
            return getPreferences(XX_LAUNCH_CONFIG).getInt(XX_LATEST_AGREEMENT_VERSION, -1)
        }
    }
}
