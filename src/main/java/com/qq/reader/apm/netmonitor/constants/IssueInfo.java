/*
 * Declares an empty public class with no fields or methods.
 */
package com.qq.reader.apm.netmonitor.constants;

public class IssueInfo {
}
