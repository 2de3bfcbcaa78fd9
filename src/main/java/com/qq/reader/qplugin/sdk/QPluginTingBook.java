/*
 * A concrete subclass of QPluginBaseBook that adds no fields or methods.
 */
package com.qq.reader.qplugin.sdk;

public class QPluginTingBook extends QPluginBaseBook {
}
