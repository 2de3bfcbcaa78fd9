package com.qq.reader.module.usercenter.model;

import org.json.JSONObject;

public class GrowLevel {

    private int level;

    private int nextScore;
    private int rank;
    private int score;

    private int stars;

    /**
     * A null object leaves every field at zero. Otherwise a missing or zero level or stars becomes
     * 1.
     */
    public void parseJson(JSONObject json) {
        if (json != null) {
            level = json.optInt("level");
            if (level == 0) {
                level = 1;
            }
            nextScore = json.optInt("nextScore");
            rank = json.optInt("rank");
            score = json.optInt("score");
            stars = json.optInt("stars");
            if (stars == 0) {
                stars = 1;
            }
        }
    }
}
