package com.qq.reader.view.dialog;

/**
 * The popup that asks a user whose VIP has lapsed to renew it (the user config keeps its show time
 * and close count). Nothing in the app shows it, so its last show time stays 0: never shown.
 */
public class DetainLostVipDialog {
    /**
     * When the popup was last shown, in milliseconds; 0 means never. Shared by the whole process,
     * as RemindOpenVipDialog's.
     */
    public static long lastShowTime = 0;
}
