package com.qq.reader.module.readpage.readerui.theme;

/**
 * Told when the read page's ui changes; type 1 is a theme change.
 */
public interface ReaderUiListener {
    void onUiChanged(int type, ThemeManager.State state);
}
