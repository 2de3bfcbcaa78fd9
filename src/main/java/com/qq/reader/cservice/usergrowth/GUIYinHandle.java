/*
 * Holds one process-wide switch, off by default and volatile across threads.
 */
package com.qq.reader.cservice.usergrowth;

public class GUIYinHandle {

    public static volatile boolean guiYinEnabled = false;
}
