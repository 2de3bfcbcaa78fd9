/*
 * Adds a reward count and an activity level to UserNode, both parsed after the base fields and
 * both 0 when their key is absent.
 */
package com.qq.reader.module.sns.fansclub.item;

import com.qq.reader.module.bookstore.qnative.item.UserNode;

import org.json.JSONObject;

public class FansUserRewardItem extends UserNode {
    private int rewardCount;
    private int activityLevel;


    public int getActivityLevel() {
        return activityLevel;
    }

    public int getRewardCount() {
        return rewardCount;
    }

    @Override
    public void parseData(JSONObject json) {
        super.parseData(json);
        rewardCount = json.optInt("rewardCount");
        // The JSON key is "activelevel", not "activityLevel", so the two spellings must stay as
        // they are for the value to be found.
        activityLevel = json.optInt("activelevel");
    }

    public void setActivityLevel(int activityLevel) {
        this.activityLevel = activityLevel;
    }

    public void setRewardCount(int rewardCount) {
        this.rewardCount = rewardCount;
    }

}
