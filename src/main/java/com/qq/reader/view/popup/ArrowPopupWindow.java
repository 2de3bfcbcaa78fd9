/*
 * Popup window type that adds nothing to HookPopupWindow.
 */
package com.qq.reader.view.popup;

import com.qq.reader.statistics.hook.view.HookPopupWindow;

public class ArrowPopupWindow extends HookPopupWindow {
}
