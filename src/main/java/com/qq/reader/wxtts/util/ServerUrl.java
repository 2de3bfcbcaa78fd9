/*
 * Holds the base address of the text-to-speech service. setEnvironment picks one of four addresses
 * from the overseas and debug flags. The starting value matches the domestic release choice.
 */
package com.qq.reader.wxtts.util;

public class ServerUrl {
    public static String baseUrl = "https://tts.domestic.example";

    public static void setEnvironment(boolean isOverseas, boolean isDebug) {
        if (isOverseas) {
            if (isDebug) {
                baseUrl = "https://devtts.overseas.example";
            } else {
                baseUrl = "https://tts.overseas.example";
            }
        } else {
            if (isDebug) {
                baseUrl = "https://test-ttsplatform.domestic.example/tts";
            } else {
                baseUrl = "https://tts.domestic.example";
            }
        }
    }
}
