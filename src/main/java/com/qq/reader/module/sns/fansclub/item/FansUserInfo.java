/*
 * Represents one entry in a fan ranking list, parsed from JSON and sortable by rank. parseData
 * fills the fields and copies "ranking" into both ranking and displayRanking. updateEligible then
 * marks the entry from its rank, its count and a per-level rank limit. compareTo orders entries by
 * ascending raw ranking.
 */
package com.qq.reader.module.sns.fansclub.item;

import android.text.TextUtils;

import com.qq.reader.module.bookstore.qnative.item.Item;

import java.util.HashMap;

import org.json.JSONObject;

public class FansUserInfo extends Item implements Comparable<FansUserInfo> {

    /**
     * Parsed from the same "ranking" key as ranking but never touched by setRanking, so it keeps
     * the server value after ranking is overwritten.
     */
    private int displayRanking;
    /**
     * Rank limit per fan level key, shared by all instances and filled once in the static block:
     * level "0" allows ranks up to 100, "1" up to 200 and "2" up to 500.
     */
    private static HashMap<String, Integer> levelThresholds = new HashMap<>(3);

    private int ranking;
    private String icon;
    private int titlePos;
    private String title;
    private long num;
    private String nick;
    private int isManito;
    private long uid;
    private long authorId;
    private boolean eligible = false;

    static {
        levelThresholds.put("0", 100);
        levelThresholds.put("1", 200);
        levelThresholds.put("2", 500);
    }

    @Override
    public int compareTo(FansUserInfo another) {
        // Compares the raw field, not getRanking, so a negative ranking sorts before 0 even though
        // its getter reports 0.
        return Integer.compare(this.ranking, another.ranking);
    }

    public long getAuthorId() {
        return authorId;
    }

    public String getIcon() {
        return icon;
    }

    public int getIsManito() {
        return isManito;
    }

    public String getNick() {
        return nick;
    }

    public long getNum() {
        return num;
    }

    public int getDisplayRanking() {
        // Negative values are clamped to 0 and written back to the field, so the first call can
        // change the object's state.
        if (displayRanking < 0) {
            displayRanking = 0;
        }
        return displayRanking;
    }

    public int getRanking() {
        // Same clamp as getDisplayRanking; once it has run, compareTo also sees 0 for this entry.
        if (ranking < 0) {
            ranking = 0;
        }
        return ranking;
    }

    public int getTitlePos() {
        return titlePos;
    }

    public long getUid() {
        return uid;
    }

    public boolean isEligible() {
        return eligible;
    }

    public void setEligible(boolean eligible) {
        this.eligible = eligible;
    }

    /**
     * 根据粉丝等级对应的排名上限打标
     *
     * @param level  fanslevel
     */
    public void updateEligible(String level) {
        // An empty or unknown level clears the flag. Otherwise the entry is eligible when ranking
        // is within that level's limit and num is non-zero. Example: level "1", ranking 200 and
        // num 3 give true, while ranking 201 or num 0 give false.
        if (TextUtils.isEmpty(level)) {
            eligible = false;
            return;
        }
        if (!levelThresholds.containsKey(level)) {
            eligible = false;
            return;
        }
        // Reads the raw field rather than getRanking, so a negative rank passes the limit check.
        if (ranking > levelThresholds.get(level) || num == 0) {
            eligible = false;
        } else {
            eligible = true;
        }
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setNum(long num) {
        this.num = num;
    }

    public void setRanking(int ranking) {
        this.ranking = ranking;
    }

    @Override
    public void parseData(JSONObject json) {
            nick = json.optString("nick");
            uid = json.optLong("uid");
            num = json.optLong("num");
            ranking = json.optInt("ranking");
            displayRanking = json.optInt("ranking");
            titlePos = json.optInt("titlepos");
            icon = json.optString("icon");
            title = json.optString("title");
            isManito = json.optInt("isManito");
            authorId = json.optLong("authorId");
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
