package com.qq.reader.common.utils.crypto;

/**
 * Holder of the login sign salt. The real salt is hidden by the app and is not decoded here: the
 * placeholder keeps the sign's layout, and the server does not accept a sign made with it.
 */
public final class EasyEncrypt {

    private static final String SALT_PLACEHOLDER = "LOGIN_SALT_PLACEHOLDER";

    private EasyEncrypt() {
    }

    public static String getSalt() {
        return SALT_PLACEHOLDER;
    }
}
