package com.qq.reader.module.feed.ad

import com.ixlefen.cooperate.adsdk.interf.MantleAd

/**
 * Has no body, so it compiles only while every member of the interface has a default.
 */
class MantleAdBannerInteractionListener : MantleAd.AdInteractionListener {
}
