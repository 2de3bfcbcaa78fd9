/*
 * An empty public class with no fields, constructors or methods declared.
 */
package com.qq.reader.qplugin.sdk;

public class QPluginBookTask {
}
