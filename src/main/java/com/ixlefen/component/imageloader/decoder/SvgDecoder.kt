/*
 * Parses a raw input stream into an AndroidSVG document so Glide can decode SVG images, and wraps
 * the result in a plain resource. Parse failures are rethrown as IOException, so Glide reports
 * them like any other failed decode.
 */
package com.ixlefen.component.imageloader.decoder

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceDecoder
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.SimpleResource
import com.caverock.androidsvg.SVG
import com.caverock.androidsvg.SVGParseException
import java.io.IOException
import java.io.InputStream

/**
 * Decodes an SVG internal representation from an {@link InputStream}.
 */
class SvgDecoder : ResourceDecoder<InputStream, SVG> {

    @Throws(IOException::class)
    override fun decode(
        source: InputStream,
        width: Int,
        height: Int,
        options: Options
    ): Resource<SVG>? {
        try {
            // Width, height and options are not used, so the document is parsed at its own
            // declared size.
            val svg = SVG.getFromInputStream(source)
            return SimpleResource(svg)
        } catch (ex: SVGParseException) {
            // The parse exception is kept as the cause, so the original error still appears in
            // logs.
            throw IOException("Cannot load SVG from stream", ex)
        }
    }

    /**
     * Returns true for every stream without reading it, so any stream routed to this decoder gets
     * an SVG parse.
     */
    override fun handles(source: InputStream, options: Options): Boolean {
        return true
    }
}
