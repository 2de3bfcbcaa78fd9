// Stand-in for the maker's native data lock (com.ixlefen.fock), whose library can't be had: it seals and opens data in
// its own form (URL-safe Base64, no cipher, no key pool), the form the servers' stand-in writes; addKeypool stays native.
package com.ixlefen.fock;

/**
 * The maker's data lock: it seals request extras and opens downloaded data with key pools fetched
 * from the server (one pool per version, tied to the device's user key). Its cipher lives in
 * native code that is not part of this source tree: {@link #addKeypool} is declared native and
 * fails with UnsatisfiedLinkError. {@link #currentUserKey}, {@link #lock} and {@link #unlockData}
 * are stand-ins in Java: the user key is the device id, and the sealed form is the stand-in's
 * own, URL-safe Base64, in which the servers' stand-in reads request extras and seals the
 * chapters it serves; only that form is opened.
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

    /** The key that names this device and user to the key-pool server (stand-in: the device id). */
    public static String currentUserKey() {
        return com.qq.reader.common.config.CommonConfig.SysConfig.getQimei(
                com.xx.reader.ReaderApplication.getApplicationImp());
    }

    /** Seals a text for sending (stand-in: its UTF-8 bytes in URL-safe Base64, without padding or line breaks). */
    public static String lock(String data) {
        return android.util.Base64.encodeToString(data.getBytes(java.nio.charset.StandardCharsets.UTF_8),
                android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP | android.util.Base64.NO_PADDING);
    }

    /** Adds a key pool fetched from the server under its version. */
    public static native void addKeypool(String keyPool, String version);

    /**
     * Opens data sealed with the key pool of the given version (stand-in: data in the stand-in's
     * form, as {@link #lock} writes it; the version names no pool). Data not in that form fails
     * with status -1 and no bytes.
     */
    public static FockResult unlockData(byte[] data, String version) {
        try {
            return new FockResult(FockResult.STATUS_SUCCESS, android.util.Base64.decode(data, android.util.Base64.URL_SAFE));
        } catch (IllegalArgumentException e) {
            return new FockResult(-1, new byte[0]);
        }
    }
}
