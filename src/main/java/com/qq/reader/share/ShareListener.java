/*
 * Parcelable callback with one method for share failure and one for success.
 */
package com.qq.reader.share;

import android.os.Parcelable;

public interface ShareListener extends Parcelable {
    void onFailure();

    void onSuccess();
}
