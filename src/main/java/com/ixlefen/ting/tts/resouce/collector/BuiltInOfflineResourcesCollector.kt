/*
 * Builds the fixed set of offline TTS resources that ship with the app. The companion holds
 * prebuilt descriptors: one foundation package, two pairs of voice entries and one native-library
 * package per ABI, each pointing at a downloadable archive with an expected size and hash. collect
 * assembles a single SDKOfflineResource from the foundation package, the two newer voices and
 * whichever library package matches the device, as decided by CpuUtils.isArm64. A new list is
 * built on each call, but the descriptors inside it are the same shared companion instances.
 */
package com.ixlefen.ting.tts.resouce.collector

import com.ixlefen.reader.framework.utils.log.Logger
import com.ixlefen.ting.tts.resouce.SDKOfflineResource
import com.ixlefen.ting.tts.resouce.model.FoundationPackage
import com.ixlefen.ting.tts.resouce.model.SDKSo
import com.ixlefen.ting.tts.utils.CpuUtils
import com.ixlefen.ting.tts.voice.OfflineVoiceType

class BuiltInOfflineResourcesCollector:OfflineResourcesCollector {

    companion object {

        /**
         * fileName front is the folder that checkExists looks for under the target directory. The
         * three dictionary paths are the files whose combined hash is compared against the md5
         * argument.
         */
        private val frontPackage = FoundationPackage(
            "搜狗基础包",
            1,
            "front",
            15203510,
            "b30912c2bff98aeb60f85633a19cd72c",
            arrayListOf("front/zh/dict.dat","front/zh/engdict.dat","front/en/dict.dat"),
            "https://files.example/common_file/front_android_1.0.zip.zip"
        )

        private val maleVoiceLegacy = OfflineVoiceType(
            -100,
            "普通男声",
            "",
            0.9f,
            250,
            1,
            "backend.amu-pro.bin",
            5879484,
            "95c69469c31b8994d6f929ac417c559e",
            "https://files.example/common_file/backend_male_android_1.0.zip.zip"
        )

        private val maleVoiceLatest = OfflineVoiceType(
            -100,
            "普通男声",
            "",
            0.9f,
            250,
            1,
            "kangge.backend.bin",
            5884790,
            "6946ddf7bd88726037a3289dc0344c53",
            "https://files.example/common_file/backend_male_android_1.1.1.zip"
        )

        private val femaleVoiceLegacy = OfflineVoiceType(
            -200,
            "普通女声",
            "",
            0.9f,
            250,
            1,
            "backend.yaxin-pro.bin",
            5880271,
            "34b30397ceb5c177444b6556c48401ac",
            "https://files.example/common_file/backend_female_android_1.0.zip.zip"
        )

        private val femaleVoiceLatest = OfflineVoiceType(
            -200,
            "普通女声",
            "",
            0.9f,
            250,
            1,
            "yaxin.backend.bin",
            5878386,
            "76f4f2bfa7bfe4a217b76b39dc10e16b",
            "https://files.example/common_file/backend_female_android_1.1.zip"
        )

        /**
         * Paths are relative to the resources directory and begin with the ABI folder, which
         * matches the fileName of arm64So. checkExists therefore requires that folder first and
         * then hashes these five libraries in this order.
         */
        private val arm64FileList = arrayListOf(
            "arm64-v8a/libevalite_uapi.so" ,
            "arm64-v8a/libomp.so" ,
            "arm64-v8a/libsgproxy_lib.so" ,
            "arm64-v8a/libsgtts_lib.so" ,
            "arm64-v8a/libsgtts.so"
        )

        private val armeabiFileList = arrayListOf(
            "armeabi-v7a/libevalite_uapi.so",
            "armeabi-v7a/libomp.so",
            "armeabi-v7a/libsgproxy_lib.so",
            "armeabi-v7a/libsgtts_lib.so",
            "armeabi-v7a/libsgtts.so"
        )

        private val armeabiSo = SDKSo(
            "so",
            1,
            "armeabi-v7a",
            2283805,
            "41b71b717777f2540ef181d773e56797",
            armeabiFileList,
            "https://files.example/common_file/armeabi_v7a_1.0.9.zip"
        )

        private val arm64So = SDKSo(
            "so",
            1,
            "arm64-v8a",
            2635566,
            "aa4c43c2fc1ff9536edec0ea35e8f4f4",
            arm64FileList,
            "https://files.example/common_file/arm64_v8a_1.0.9.zip"
        )

    }

    override fun collect(): List<SDKOfflineResource> {
        val soSdkResources = mutableListOf<SDKOfflineResource>()
        val packages = arrayListOf(
            frontPackage
        )

        val defaultVoices = arrayListOf(
            maleVoiceLatest,
            femaleVoiceLatest
        )

        val so = mutableListOf<SDKSo>()

        // Exactly one library package goes into the result: arm64-v8a when CpuUtils reports a
        // 64-bit ARM CPU, and armeabi-v7a for every other answer.
        if(CpuUtils.isArm64()){
            Logger.debug("BuiltInORCollector","collect V8A")
            so.add(arm64So)
        }else{
            Logger.debug("BuiltInORCollector","collect V7A")
            so.add(armeabiSo)
        }

        // The returned list always holds this single entry.
        val sdkResource = SDKOfflineResource(1, packages,so, defaultVoices)
        soSdkResources.add(sdkResource)

        return soSdkResources
    }

}
