package com.ixlefen.ywlogin.login;

/** Answers an image captcha: the code the user typed, or cancel. */
public interface ImgValidateInterface {

    void onValidate(String code);

    void onCancel();
}
