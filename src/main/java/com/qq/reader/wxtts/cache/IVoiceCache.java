/*
 * Contract for saving voice bytes by key, stream type and type, then locating the saved file.
 */
package com.qq.reader.wxtts.cache;

public interface IVoiceCache {
    void setCacheRoot(String cacheRoot);

    String saveVoice(byte[] voiceData, String cacheKey , int streamType , String type );

    String findVoiceFile(String cacheKey  ,   int stream ,String type);

    void stop();
}
