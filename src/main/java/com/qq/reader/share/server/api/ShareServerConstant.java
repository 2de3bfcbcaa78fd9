package com.qq.reader.share.server.api;

public class ShareServerConstant {

    public class RDMEvent {
    }
}
