/*
 * Holds one source's URL, its length in bytes (-1 when the server gave none) and its mime type, as
 * the proxy stores them.
 */
package com.qq.reader.androidvideocache;

/**
 * Url, length and mime type of a cached source.
 */
public class SourceInfo {

    public final String url;
    public final long length;
    public final String mime;

    public SourceInfo(String url, long length, String mime) {
        this.url = url;
        this.length = length;
        this.mime = mime;
    }

    @Override
    public String toString() {
        return "SourceInfo{url='" + url + "', length=" + length + ", mime='" + mime + "'}";
    }
}
