package com.ixlefen.cooperate.adsdk.interf;

/**
 * 特殊化 splash的跳过功能
 */
public interface ISplashSkipCallback {
    /**
     * 跳过事件回调
     */
    void onSkip();

    /**
     * 倒计时回调 <br>
     *
     * @param millisUntilFinished 剩余毫秒数
     */
    void onCountdown(long millisUntilFinished);
}
