package com.ixlefen.ting.tts.resouce

import com.ixlefen.ting.tts.resouce.model.FoundationPackage
import com.ixlefen.ting.tts.resouce.model.SDKSo
import com.ixlefen.ting.tts.voice.OfflineVoiceType

/**
 * SDK离线资源。
 */
class SDKOfflineResource(
    val sdkType: Int,
    val foundationPackages: List<FoundationPackage>,
    val sdkSoList: List<SDKSo>,
    val offlineVoiceTypes: List<OfflineVoiceType>
)
