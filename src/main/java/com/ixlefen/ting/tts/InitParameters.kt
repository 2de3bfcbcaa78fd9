/*
 * Mutable holder for initialization values: paths, platform ids and keys, offline flags and the
 * offline volume. Callers assign the public fields directly. toString formats most of the fields
 * for logging but leaves out forceUpdate, offlineEnabled and ywKey.
 */
package com.ixlefen.ting.tts

/**
 * 初始化参数
 *
 */
class InitParameters {
    var  cacheDir: String?=null                 //缓存目录
    var  offlineResPath: String?=null           //离线包下载路径
    var  ywGuid: String="" //服务端用户id  guid <br>
    var  appId: String="" //当前app的id   appId <br>
    var  areaId: String="" //大区域id   areaId <br>
    var  clientVersion: String="" //当前app的版本号  cIver <br>
    var  qimei: String="" // qimei <br>
    var  soDir: String="" ///so文件安装目录 <br>
    /**
     * A val fixed at 1f, so callers cannot change it.
     */
    val  offlineVolume: Float = 1f

    var hashKey: String? = null
    var forceUpdate = false           //是否强制更新资源
    var offlineEnabled = false
    var ywKey: String = "" //用户token

    /**
     * hashKey and the two paths may be null, and string concatenation prints them as "null".
     */
    override fun toString(): String {
        return "InitParameters{" +
                " cacheDir:" + cacheDir +
                " offlineResPath:" + offlineResPath +
                " yWGuid:" + ywGuid +
                " appId:" + appId +
                " areaId:" + areaId +
                "  clientVersion:" + clientVersion +
                " qimei:" + qimei +
                " soDir:" + soDir +
                " offlineVolume:" + offlineVolume +
                " hashKey:" + hashKey +
                "}"
    }
}
