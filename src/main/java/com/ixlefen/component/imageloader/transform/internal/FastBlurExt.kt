/*
 * Copies the bitmap's pixels into an int array and passes two buffers through boxPass in turn. A
 * horizontal pass reads src into tmp, and a vertical pass reads tmp back into src, so src holds
 * the result after each of the three rounds.
 */
package com.ixlefen.component.imageloader.transform.internal

import android.graphics.Bitmap

/**
 * Blurs a mutable ARGB bitmap in place with three passes of a separable box blur (close to a
 * Gaussian of the given radius) and returns it.
 */
fun FastBlur.Companion.blur(bitmap: Bitmap, radius: Int): Bitmap {
    if (radius < 1) return bitmap
    val w = bitmap.width
    val h = bitmap.height
    val src = IntArray(w * h)
    bitmap.getPixels(src, 0, w, 0, 0, w, h)
    val tmp = IntArray(w * h)
    // Three box passes of radius r spread about like one pass of radius 3r. Radius 9 gives r = 3,
    // a 7-pixel window; radius 2 would give 0, so r is at least 1.
    val r = maxOf(1, radius / 3)
    repeat(3) {
        boxPass(src, tmp, w, h, r, true)
        boxPass(tmp, src, w, h, r, false)
    }
    bitmap.setPixels(src, 0, w, 0, 0, w, h)
    return bitmap
}

private fun boxPass(input: IntArray, out: IntArray, w: Int, h: Int, r: Int, horizontal: Boolean) {
    val lines = if (horizontal) h else w
    val len = if (horizontal) w else h
    for (line in 0 until lines) {
        var a = 0; var rr = 0; var g = 0; var b = 0
        fun idx(i: Int): Int {
            val p = i.coerceIn(0, len - 1)
            return if (horizontal) line * w + p else p * w + line
        }
        // Primes the sums with the window around position 0. Clamped indices repeat the edge
        // pixel, so with r = 2 pixel 0 is counted three times.
        for (i in -r..r) {
            val c = input[idx(i)]
            a += c ushr 24; rr += (c shr 16) and 0xff; g += (c shr 8) and 0xff; b += c and 0xff
        }
        val n = 2 * r + 1
        for (i in 0 until len) {
            // Writes the truncated average for i, then slides the window by adding pixel i+r+1 and
            // dropping pixel i-r, so each step costs the same for any r.
            out[idx(i)] = ((a / n) shl 24) or ((rr / n) shl 16) or ((g / n) shl 8) or (b / n)
            val add = input[idx(i + r + 1)]
            val sub = input[idx(i - r)]
            a += (add ushr 24) - (sub ushr 24)
            rr += ((add shr 16) and 0xff) - ((sub shr 16) and 0xff)
            g += ((add shr 8) and 0xff) - ((sub shr 8) and 0xff)
            b += (add and 0xff) - (sub and 0xff)
        }
    }
}
