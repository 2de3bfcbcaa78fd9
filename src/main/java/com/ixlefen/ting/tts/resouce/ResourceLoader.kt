package com.ixlefen.ting.tts.resouce

import android.content.Context

/**
 * description ： 资源加载器接口定义
 */
interface ResourceLoader {

    /**
     *是否具备指定资源
     */
    fun isResourceExists(fileDir: String, offlineResource: OfflineResource): Boolean


    /**
     *进行合成资源的加载
     * @param offlineResources 离线资源列表
     */
    fun loadResources(
        context: Context,
        offlineResources: List<OfflineResource>,
        listener: ResourceLoadListener?
    )


}
