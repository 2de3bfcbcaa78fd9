/*
 * Starts a preload of the thumbnail URL, using the application context, when the bean is an image
 * bean; other bean types do nothing.
 */
package com.xx.reader.read.media

import com.qq.reader.common.Init
import com.xx.reader.api.bean.medialine.MediaTextBaseBean
import com.xx.reader.api.bean.medialine.MediaTextImageBean
import com.ixlefen.component.imageloader.YWImageLoader

fun MediaTextBaseBean.loadThumbnail() {
    if (this is MediaTextImageBean) {
        YWImageLoader.preloadImage(Init.applicationContext, thumbNailUrl, null, null)
    }
}
