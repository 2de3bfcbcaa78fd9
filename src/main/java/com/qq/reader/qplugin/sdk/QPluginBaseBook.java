/*
 * An empty abstract class that QPluginTingBook extends, adding no members.
 */
package com.qq.reader.qplugin.sdk;

public abstract class QPluginBaseBook {
}
