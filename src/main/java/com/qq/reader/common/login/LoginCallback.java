package com.qq.reader.common.login;

/**
 * What to run once a sign-in started from a screen has ended; the code is the login result
 * (1 signed in). Callers override onLoginResult, or its older name onResult.
 */
public interface LoginCallback extends ILoginNextTask {
    @Override
    default void onNextStep(int returnCode) {
        onLoginResult(returnCode);
    }

    default void onLoginResult(int type) {
        onResult(type);
    }

    default void onResult(int type) {
    }
}
