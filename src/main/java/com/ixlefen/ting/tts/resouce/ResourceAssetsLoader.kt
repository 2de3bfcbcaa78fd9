/*
 * ResourceLoader that looks for resources in the app's assets. The existence check passes the
 * given directory to the resource's own checkExists.
 */
package com.ixlefen.ting.tts.resouce

import android.content.Context

/**
 * 尝试从assets文件夹中加载资源
 */
class ResourceAssetsLoader : ResourceLoader {
    override fun loadResources(
        context: Context,
        offlineResources: List<OfflineResource>,
        listener: ResourceLoadListener?
    ) {
        // TOOD:从Assets文件中加载资源
    }

    override fun isResourceExists(
        fileDir: String,
        offlineResource: OfflineResource
    ): Boolean {
        return offlineResource.checkExists(fileDir)
    }

    companion object
}
