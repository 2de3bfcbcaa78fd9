package com.qq.reader.common.push;

public class PushConstant {

    /**
     * Shared and mutable; its platform stays NONE until someone replaces it.
     */
    public static PushCertificate certificate = new PushCertificate();

}
