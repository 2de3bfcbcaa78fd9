package com.ixlefen.reader.login.server.api;

/**
 * Outcome of a phone bind: bound, cancelled, failed, or the one-key (automatic) bind steps.
 * Each has an empty default so a caller overrides only the outcomes it handles.
 */
public interface IPhoneBindCallback {
    default void onSuccess() {
    }

    default void onCancel(int code, String msg) {
    }

    default void onError(int code, String msg) {
    }

    /** The one-key bind went through. */
    default void onPhoneAutoBind() {
    }

    /** The one-key bind was left by the user. */
    default void onPhoneAutoBindCancel(int code, String msg) {
    }
}
