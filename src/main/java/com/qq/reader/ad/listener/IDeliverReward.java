package com.qq.reader.ad.listener;

/**
 * Outcome of handing out a reward video's reward: the success text, or the failure text.
 */
public interface IDeliverReward {
    void onSuccess(String message);

    void onFail(String message);
}
