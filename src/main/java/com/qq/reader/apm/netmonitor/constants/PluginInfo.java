/*
 * Declares an empty public class that has no fields or methods.
 */
package com.qq.reader.apm.netmonitor.constants;

public class PluginInfo {
}
