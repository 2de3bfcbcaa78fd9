package com.qq.reader.module.sns.question.data;

import java.util.ArrayList;
import java.util.List;

/**
 * What the answer reward dialog offers: the reward amounts to choose from and the qurl its link
 * opens.
 */
public class AnswerRewardData {

    /** One reward the user can give; rewardValue is what the reward message carries. */
    public static class Reward {
        public int rewardValue;
    }

    public List<Reward> rewardList = new ArrayList<>();
    public String jumpUrl;
}
