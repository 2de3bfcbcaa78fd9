package com.ixlefen.fock;

/**
 * The maker's data lock: it seals request extras and opens downloaded data with key pools fetched
 * from the server (one pool per version, tied to the device's user key). Its cipher lives in
 * native code that is not part of this source tree: the methods are declared native and fail with
 * UnsatisfiedLinkError when no native library provides them. Nothing is sealed or opened in Java.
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

    /** Seals a text for sending. */
    public static native String lock(String data);

    /** Adds a key pool fetched from the server under its version. */
    public static native void addKeypool(String keyPool, String version);

    /** Opens data sealed with the key pool of the given version. */
    public static native FockResult unlockData(byte[] data, String version);
}
