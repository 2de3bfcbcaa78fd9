package com.ixlefen.ywlogin.model;

/** The token a carrier one-tap sign-in hands back, to exchange with the sign-in server. */
public interface IOperatorLogin {

    int getOperatorType();

    String getToken();

    String getAccessCode();

    String getAuthCode();
}
