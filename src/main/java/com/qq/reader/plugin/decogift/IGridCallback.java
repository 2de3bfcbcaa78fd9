/*
 * Binds a header view, receiving the count stored on its header.
 */
package com.qq.reader.plugin.decogift;

import android.view.View;

public interface IGridCallback {
    void onBind(View view, int count);
}
