/*
 * Holds the one IRewardVoteBridge set by init. Because bridge is lateinit, reading it before init
 * throws an exception.
 */
package com.qq.reader.rewardvote.inject

import kotlin.jvm.JvmStatic

object RewardVoteRuntime {

    /**
     * 这是一个框架所需的方法集合，
     * 理论上这是统计打赏月票框架和阅读器之间所需要的功能集合
     */

    lateinit var bridge: IRewardVoteBridge

    private var initialized = false

    @JvmStatic
    fun init(voteBridge: IRewardVoteBridge) {
        // Repeat calls are ignored, so the first bridge passed stays in place.
        if (initialized) {
            return
        }
        this.bridge = voteBridge
        initialized = true
    }

    val isInitialized: Boolean
        get() = initialized
}
