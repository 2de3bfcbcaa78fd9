/*
 * Chooses the server base URL once, in a static initializer, from the Environment checks; later
 * reads of baseUrl see that choice unless it is reassigned.
 */
package com.ixlefen.cooperate.adsdk.constant;

import com.ixlefen.cooperate.adsdk.protocal.Environment;

/***
 * 服务器地址
 */
public class ServerUrl {

    /**
     * Stays null if none of the three Environment checks is true.
     */
    public static String baseUrl;

    static {
        /***
         * 测试地址
         */
        if (Environment.isEnvironmentTwo()) {

            baseUrl  = "https://ptcomapi.example/";

        } else if (Environment.isEnvironmentThree()) {
            /***
             * 预发地址
             */
            baseUrl = "https://simcomapi.example/";

        } else if (Environment.isEnvironmentOne()) {
            /***
             * 正式地址
             */
            baseUrl  = "https://comapi.example/";
        }
    }
}
