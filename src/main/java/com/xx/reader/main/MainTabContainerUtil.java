/*
 * Static hooks that the tab container's default methods call: the create, resume and pause hooks
 * have empty bodies, and onKeyDown always returns false, so no key is consumed here.
 */
package com.xx.reader.main;

import android.os.Bundle;
import android.view.KeyEvent;

public final class MainTabContainerUtil {

    public static void onCreate(IMainTabContainer container, Bundle saveInstanceState) {

    }

    public static void onResume(IMainTabContainer container) {

    }

    public static void onPause(IMainTabContainer container) {

    }

    public static boolean onKeyDown(IMainTabContainer container, int keyCode, KeyEvent event) {
        return false;
    }
}
