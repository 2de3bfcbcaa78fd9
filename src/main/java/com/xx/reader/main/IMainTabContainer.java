package com.xx.reader.main;

import android.os.Bundle;
import android.view.KeyEvent;

/**
 * Tab容器需要实现的接口
 */
public interface IMainTabContainer {

    /**
     * The main activity passes key events to the shown tab first; true means consumed.
     */
    default boolean onKeyDown(int keyCode, KeyEvent event) {
        return MainTabContainerUtil.onKeyDown(this, keyCode, event);
    }

    /**
     * Called when this tab is switched to, with the data the switch carries (may be null).
     */
    default void onTabClicked(Bundle bundle) {
        MainTabContainerUtil.onCreate(this, bundle);
    }

    /**
     * Called when the tab that is already shown is clicked again.
     */
    default void onSameMainTabTabClick() {
    }
}
