package com.qq.reader.cservice.download.audio;

/**
 * The request of one split download: the url whose body is written to the task's file.
 */
public class RequestMsg {

    private final String url;

    public RequestMsg(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
