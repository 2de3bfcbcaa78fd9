package com.qq.reader.module.readpage;

/**
 * A view shown on a reading page that follows the page's state: shown or hidden, night mode on or
 * off, the page selected (turned to) or not.
 */
public interface ReadPageStateListener {

    void onVisibilityChanged(boolean visible);

    void onNightModeChanged(boolean night);

    void onSelectedChanged(boolean selected);
}
