/*
 * An empty public class that holds no fields, methods or state.
 */
package com.qq.reader.qplugin.local;

public class PluginDemoTest {
}
