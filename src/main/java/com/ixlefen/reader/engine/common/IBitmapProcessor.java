/*
 * Pluggable image decoding from a stream with BitmapFactory options, plus a hook to release cached
 * memory.
 */
package com.ixlefen.reader.engine.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public interface IBitmapProcessor {
    Bitmap decode(InputStream is, BitmapFactory.Options options);

    void clearMemory();

}
