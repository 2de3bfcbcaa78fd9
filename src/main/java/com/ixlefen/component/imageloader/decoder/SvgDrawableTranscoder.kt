/*
 * Converts a decoded SVG resource into a PictureDrawable by rendering it to a Picture once, which
 * follows the stream-to-SVG step done by SvgDecoder.
 */
package com.ixlefen.component.imageloader.decoder

import android.graphics.drawable.PictureDrawable
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.SimpleResource
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder
import com.caverock.androidsvg.SVG

class SvgDrawableTranscoder : ResourceTranscoder<SVG, PictureDrawable> {
    override fun transcode(
        toTranscode: Resource<SVG>,
        options: Options
    ): Resource<PictureDrawable>? {
        val svg = toTranscode.get()
        // No size arguments are passed and options are ignored, so the document itself sets the
        // picture's dimensions.
        val picture = svg.renderToPicture()
        val drawable = PictureDrawable(picture)
        return SimpleResource(drawable)
    }
}
