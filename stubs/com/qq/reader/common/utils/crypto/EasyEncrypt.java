// Stand-in for the app's native cipher library (EasyEncrypt), which is not in this tree: it holds no key. The signing
// key and the login salt answer an empty string (nothing is decoded, no key is made); the content cipher stays native.
package com.qq.reader.common.utils.crypto;

/**
 * The app's content cipher and signing secrets, which live in native code that is not part of
 * this source tree. The cipher methods are declared native and fail with UnsatisfiedLinkError
 * when no native library provides them; the signing key and salt are empty, so the requests'
 * signatures are made without a secret.
 */
public class EasyEncrypt {
    public static native byte[] Encrypt(byte[] data);

    public static native byte[] Decrypt(byte[] data);

    public static native byte[] decrypt(byte[] data);

    public static String getSalt() {
        return "";
    }

    public static String getSignKey() {
        return "";
    }
}
