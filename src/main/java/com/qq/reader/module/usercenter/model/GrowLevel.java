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
    /** The most tiers, and the stars of a full tier. */
    private static final int MAX_LEVEL = 6;
    private static final int STARS_PER_LEVEL = 5;

    /** The tier reached (1 to 6). */
    public int getLevel() {
        return level;
    }

    /** The stars of the tier reached (1 to 5). */
    public int getStars() {
        return stars;
    }

    /** All the stars gained: five for each tier passed, and the stars of this one. */
    public int getTotalStars() {
        return Math.max(0, level - 1) * STARS_PER_LEVEL + stars;
    }

    /** The stars still missing to the next tier; none at the last star of the last tier. */
    public int getGapStars() {
        if (level >= MAX_LEVEL && stars >= STARS_PER_LEVEL) {
            return 0;
        }
        return STARS_PER_LEVEL - stars + 1;
    }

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
