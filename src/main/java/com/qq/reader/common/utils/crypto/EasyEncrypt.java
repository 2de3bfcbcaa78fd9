package com.qq.reader.common.utils.crypto;

/**
 * The app's content cipher and signing secrets, which live in native code that is not part of
 * this source tree: the methods are declared native and fail with UnsatisfiedLinkError when no
 * native library provides them. Nothing is decoded or signed in Java.
 */
public class EasyEncrypt {
    public static native byte[] Encrypt(byte[] data);

    public static native byte[] Decrypt(byte[] data);

    public static native byte[] decrypt(byte[] data);

    public static native String getSalt();

    public static native String getSignKey();
}
