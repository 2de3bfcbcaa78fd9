/*
 * Plain holder for the gt, challenge, captcha URL and new-captcha values that GT3GeeCaptchaUtils
 * copies into the JSON it hands to the Geetest SDK.
 */
package com.xx.reader.captcha;

public class GT3GeeCaptchaModel {
    private String gt;

    private String challenge;

    private String captchaUrl;

    private boolean newCaptcha;

    public String getCaptchaUrl() {
        return  captchaUrl;
    }

    public String getChallenge() {
        return  challenge;
    }

    public String getGt() {
        return  gt;
    }

    public boolean isNewCaptcha() {
        return newCaptcha;
    }

    public void setCaptchaUrl(String captchaUrl) {
        this.captchaUrl = captchaUrl;
    }

    public void setChallenge(String challenge) {
        this.challenge = challenge;
    }

    public void setGt(String gt) {
        this.gt = gt;
    }

    public void setNewCaptcha(boolean newCaptcha) {
        this.newCaptcha = newCaptcha;
    }
}
