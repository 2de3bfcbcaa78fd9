package com.qq.reader.common.ostar;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5 decryption of the Base64 text the Ostar exchange returns, with the key and iv
 * given as UTF-8 text.
 */
public class AesUtils {
    public static String decrypt(String base64Data, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        byte[] plain = cipher.doFinal(Base64.decode(base64Data, Base64.DEFAULT));
        return new String(plain, StandardCharsets.UTF_8);
    }
}
