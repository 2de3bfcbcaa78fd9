/*
 * Turns encrypted bytes into plain bytes, and may return null.
 */
package com.ixlefen.reader.engine.fileparse;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface IOnlineFileDecrypt {

    @Nullable
    byte[] decode(@NonNull byte[] cipher);

}
