package com.ixlefen.pay.core.utils;

import android.content.ContentValues;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/** Request signing of the pay SDK, with the keys YWPayCore.init was given. */
public class SignUtils {

    /** MD5 (hex) of "k=v&..." over the named keys in the given order, "t", then the md5 key. */
    public static String getSign(ContentValues values, String... keys) {
        StringBuilder text = new StringBuilder();
        for (String key : keys) {
            text.append(key).append('=').append(values.get(key)).append('&');
        }
        text.append("t=").append(values.get("t")).append("&key=").append(AppContext.KEY1);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** DES (ECB, PKCS5) with the first 8 bytes of the app key, Base64 without wrapping. */
    public static String encryptDES(String text) throws Exception {
        byte[] key = Arrays.copyOf(AppContext.KEY.getBytes(StandardCharsets.UTF_8), 8);
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
        return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
