/*
 * Mutable holder for channel id, version name and token exchange URL, filled in through
 * OstarParamsBuilder.
 */
package com.qq.reader.common.utils

class OstarParams {
    var channelId: String = ""
    var versionName: String = ""
    var tokenExchangeUrl: String = ""
    private var appId: String = ""

    override fun toString(): String {
        return "channeld: $channelId | versionName $versionName | tokenExchangeUrl $tokenExchangeUrl"
    }
}
