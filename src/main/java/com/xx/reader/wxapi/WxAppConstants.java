/*
 * Declares a class in the WeChat package that has no fields or methods.
 */
package com.xx.reader.wxapi;

public class WxAppConstants {
}
