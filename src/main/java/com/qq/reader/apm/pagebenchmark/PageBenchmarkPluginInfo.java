/*
 * Declares a class with no fields or methods.
 */
package com.qq.reader.apm.pagebenchmark;

public class PageBenchmarkPluginInfo {
}
