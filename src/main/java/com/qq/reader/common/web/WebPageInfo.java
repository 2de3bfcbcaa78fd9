/*
 * Declares a class with no fields or methods.
 */
package com.qq.reader.common.web;

public class WebPageInfo{
}
