/*
 * Encrypts a string with Triple DES in CBC mode with PKCS5 padding, using a built-in key and a
 * fixed IV. The ciphertext is returned through this package's Base64 encoder, which inserts a
 * space after every 15 four-character groups. Any failure is printed and the original plaintext is
 * returned instead.
 */
package com.qq.reader.wxtts.util;

import com.tencent.qmethod.pandoraex.monitor.DataTraceMonitor;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class TripleDesCipher {
    public static String encrypt(String content) {
        try {
            byte[] key = "<DESEDE_KEY_PLACEHOLDER>".getBytes(StandardCharsets.UTF_8);
            // A 16-byte key is widened to the 24 bytes DESede expects by appending its first 8
            // bytes again, which gives the key1-key2-key1 layout. Keys of any other length are
            // passed on unchanged.
            if (key.length == 16) {
                byte[] newkey = new byte[24];
                System.arraycopy(key, 0, newkey, 0, key.length);
                System.arraycopy(key, 0, newkey, key.length, newkey.length - key.length);
                key = newkey;
            }
            byte[] iv = "01234567".getBytes(StandardCharsets.UTF_8);
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            SecretKeySpec keySpec = new SecretKeySpec(key, "DESede");

            Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            if (null == cipher) {
                return "";
            }
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            byte[] data = DataTraceMonitor.cipherDoFinal(cipher, content.getBytes(StandardCharsets.UTF_8));
            return Base64.encode(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }
}
