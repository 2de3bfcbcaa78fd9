// Stand-in for the maker's native data lock (com.ixlefen.fock), whose library can't be had: only lock works, in Java.
package com.ixlefen.fock;

/**
 * The maker's data lock: it seals request extras and opens downloaded data with key pools fetched
 * from the server (one pool per version, tied to the device's user key). Its cipher lives in
 * native code that is not part of this source tree: the methods are declared native and fail with
 * UnsatisfiedLinkError when no native library provides them. Only {@link #lock} is a stand-in in
 * Java (the sealed form is the text's URL-safe Base64, which the servers' stand-in reads as is);
 * nothing is opened in Java.
 */
public class Fock {

    /** Outcome of {@link #unlockData}: a status and, on success, the opened bytes. */
    public static class FockResult {
        public static final int STATUS_SUCCESS = 0;
        /** No key pool of the data's version has been added yet: fetch it and try again. */
        public static final int STATUS_MISSING_KEY_POOL = 1;

        public int status;
        public byte[] data;

        public FockResult(int status, byte[] data) {
            this.status = status;
            this.data = data;
        }
    }

    /** The key that names this device and user to the key-pool server. */
    public static native String currentUserKey();

    /** Seals a text for sending (stand-in: its UTF-8 bytes in URL-safe Base64, without padding or line breaks). */
    public static String lock(String data) {
        return android.util.Base64.encodeToString(data.getBytes(java.nio.charset.StandardCharsets.UTF_8),
                android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP | android.util.Base64.NO_PADDING);
    }

    /** Adds a key pool fetched from the server under its version. */
    public static native void addKeypool(String keyPool, String version);

    /** Opens data sealed with the key pool of the given version. */
    public static native FockResult unlockData(byte[] data, String version);
}
