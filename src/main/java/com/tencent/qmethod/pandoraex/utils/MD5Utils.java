/*
 * Computes the MD5 of a file's contents as lowercase hex. It returns an empty string for a null
 * file or when opening, reading or hashing fails.
 */
package com.tencent.qmethod.pandoraex.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    public static String getFileMD5(File file) {
        if (file == null) return "";

        String hashValue = "";
        // The 256 KiB buffer's contents are thrown away, because DigestInputStream feeds every
        // byte it reads into the digest.
        int fileLen = 256 * 1024;
        DigestInputStream digestInputStream = null;
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            digestInputStream = new DigestInputStream(fileInputStream, messageDigest);
            byte[] buffer = new byte[fileLen];
            while (digestInputStream.read(buffer) > 0) ;
            messageDigest = digestInputStream.getMessageDigest();
            // digest() yields 16 bytes, so a successful result is 32 hex characters.
            hashValue = StringUtils.bytes2HexString(messageDigest.digest());

        } catch (NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (digestInputStream != null) {
                    // Closing the digest stream also closes the FileInputStream it wraps.
                    digestInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return hashValue;
    }
}
