/*
 * Pluggable file access: it says which file names are supported, gives a root directory, and opens
 * a file as a stream.
 */
package com.ixlefen.reader.engine.common;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public interface IFileProcessor {
    boolean isSupported(@NonNull String fileName);

    String getRootDir();

    InputStream openStream(@NonNull File file) throws IOException;
}
