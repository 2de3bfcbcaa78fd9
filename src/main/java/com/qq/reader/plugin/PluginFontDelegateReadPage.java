package com.qq.reader.plugin;

import android.os.Bundle;
import android.os.Handler;

import com.qq.reader.activity.ReaderBaseFragment;

/**
 * The font list of the reading page's font panel: as {@link PluginFontDelegate}, and it tells the reading
 * page when another font was put to use.
 */
public class PluginFontDelegateReadPage extends PluginFontDelegate {

    /** Told after the reader's font changed. */
    public interface OnFontChangeListener {
        void onFontChange();
    }

    private OnFontChangeListener onFontChangeListener;

    public PluginFontDelegateReadPage(Bundle savedData, Handler handler, ReaderBaseFragment fragment) {
        super(savedData, handler, fragment);
    }

    public void setOnFontChangeListener(OnFontChangeListener listener) {
        this.onFontChangeListener = listener;
    }

    @Override
    protected void useFont(PluginData data) {
        super.useFont(data);
        if (onFontChangeListener != null) {
            onFontChangeListener.onFontChange();
        }
    }
}
