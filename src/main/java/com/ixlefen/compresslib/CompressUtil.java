/*
 * Builds one set of zip4j parameters from a CompressConfig and adds a file, or the top-level
 * entries of a folder, to the zip at dest. The level and encryption keys are first mapped to zip4j
 * enums, and encryption is switched on only when both a method and a password are present. The
 * ZipFile is opened with the password when encrypting and is closed by try-with-resources.
 */
package com.ixlefen.compresslib;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import java.io.File;
import java.io.IOException;

/**
 * Packs a file or the files of a folder into a zip with zip4j, as a CompressConfig says.
 */
public class CompressUtil {

    /**
     * Packs src (a file, or every entry of a folder) into the zip at dest; a non-empty password
     * encrypts the entries when the config names an encryption.
     */
    public static void doFileCompress(CompressConfig config, String src, String dest, String password) throws IOException {
        ZipParameters parameters = new ZipParameters();
        parameters.setCompressionLevel(level(config.getCompressLevel()));
        EncryptionMethod method = encryption(config.getZip4jEncryptType());
        // Example: "zip4j_aes" with password "" gives AES but encrypt false, so the zip is written
        // unencrypted and opened without a password.
        boolean encrypt = method != EncryptionMethod.NONE && password != null && !password.isEmpty();
        if (encrypt) {
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(method);
            if (method == EncryptionMethod.AES) {
                // AES entries use a 256-bit key; ZIP_STANDARD needs no key strength.
                parameters.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);
            }
        }
        try (ZipFile zipFile = encrypt ? new ZipFile(dest, password.toCharArray()) : new ZipFile(dest)) {
            File source = new File(src);
            if (source.isDirectory()) {
                // listFiles returns null when the folder cannot be listed, and then no entry is
                // added.
                File[] children = source.listFiles();
                if (children != null) {
                    for (File child : children) {
                        // Subfolders go in whole through addFolder, so they keep their own name in
                        // the zip, while src's own folder name does not appear, only its children.
                        if (child.isDirectory()) {
                            zipFile.addFolder(child, parameters);
                        } else {
                            zipFile.addFile(child, parameters);
                        }
                    }
                }
            } else {
                zipFile.addFile(source, parameters);
            }
        }
    }

    /**
     * null and any key not listed, such as "zip4j_normal" or a misspelling, give NORMAL.
     */
    private static CompressionLevel level(String level) {
        if (level == null) {
            return CompressionLevel.NORMAL;
        }
        switch (level) {
            case "zip4j_fastest":
                return CompressionLevel.FASTEST;
            case "zip4j_fast":
                return CompressionLevel.FAST;
            case "zip4j_maximum":
                return CompressionLevel.MAXIMUM;
            case "zip4j_ultra":
                return CompressionLevel.ULTRA;
            default:
                return CompressionLevel.NORMAL;
        }
    }

    /**
     * Calling equals on the constant lets a null type fall through to NONE without a check; any
     * other string also gives NONE.
     */
    private static EncryptionMethod encryption(String type) {
        if ("zip4j_standard".equals(type)) {
            return EncryptionMethod.ZIP_STANDARD;
        }
        if ("zip4j_aes".equals(type)) {
            return EncryptionMethod.AES;
        }
        return EncryptionMethod.NONE;
    }
}
