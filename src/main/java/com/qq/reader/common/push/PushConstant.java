package com.qq.reader.common.push;

public class PushConstant {

    /**
     * Shared and mutable; its platform stays NONE until someone replaces it.
     */
    public static PushCertificate certificate = new PushCertificate();

    /** What the push registration reported: the same certificate, read under the name the callers use. */
    public static PushCertificate pushInfo = certificate;

}
