package com.ixlefen.cooperate.adsdk.model;

/**
 * The reader's preferred channel, sent to the ad server as "sex".
 */
public enum UserLike {
    BOY(1), GIRL(2), PUBLISH(3);

    private final int value;

    UserLike(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
