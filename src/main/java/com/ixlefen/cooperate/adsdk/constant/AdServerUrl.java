/*
 * Builds ad endpoint URLs by appending paths to ServerUrl.baseUrl, which is read once when this
 * class initializes; adDetailUrl keeps a trailing slash.
 */
package com.ixlefen.cooperate.adsdk.constant;

public class AdServerUrl {

    public static String configUrl = ServerUrl.baseUrl + "com-ad/config";

    public static String mplusUrl = ServerUrl.baseUrl + "com-ad/mplus";

    public static String adUrl = ServerUrl.baseUrl + "com-ad/ad";

    public static String eventUrl = ServerUrl.baseUrl + "com-ad/event"; // 广告事件上报

    public static String adDetailUrl = ServerUrl.baseUrl + "com-ad/ad/";
}
