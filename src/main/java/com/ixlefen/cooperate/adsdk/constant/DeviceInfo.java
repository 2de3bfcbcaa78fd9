package com.ixlefen.cooperate.adsdk.constant;

import com.ixlefen.cooperate.adsdk.model.Location;

/***
 * 手机相关信息
 */
public class DeviceInfo {

    /***
     * 屏幕的宽度
     */
    public static int screenWidth;

    /***
     * 屏幕的高度
     */
    public static int screenHeight;

    /***
     * 屏幕的密度
     */
    public static int screenDensity;

    /***
     * 位置信息
     */
    public static Location location;
}
