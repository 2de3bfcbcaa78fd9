/*
 * Fills one OstarParams instance through chained setters that each return this builder; every call
 * mutates params in place, and the result is read from that field.
 */
package com.qq.reader.common.utils

class OstarParamsBuilder {
    val params = OstarParams()

    fun withChannelId(channelId: String): OstarParamsBuilder {
        params.channelId = channelId
        return this
    }

    fun withTokenExchangeUrl(url: String): OstarParamsBuilder {
        params.tokenExchangeUrl = url
        return this
    }

    fun withVersionName(versionName: String): OstarParamsBuilder {
        params.versionName = versionName
        return this
    }
}
