/*
 * Extends UserNode with a fan count and a fan rank, read after the base class parses its own
 * fields; a missing key leaves 0.
 */
package com.qq.reader.module.sns.fansclub.item;

import com.qq.reader.module.bookstore.qnative.item.UserNode;

import org.json.JSONObject;

public class FansUserNode extends UserNode {
    private int fansnum;
    private int fansrank;

    public int getFansnum() {
        return fansnum;
    }

    public int getFansrank() {
        return fansrank;
    }

    @Override
    public void parseData(JSONObject json) {
        super.parseData(json);
        fansnum = json.optInt("fansnum");
        fansrank = json.optInt("fansrank");
        // activitylevel is not declared in this class, so it is a field inherited from UserNode;
        // it is overwritten with this JSON's value after super.parseData runs.
        activitylevel = json.optInt("activitylevel");
    }

    public void setFansnum(int fansnum) {
        this.fansnum = fansnum;
    }

    public void setFansrank(int fansrank) {
        this.fansrank = fansrank;
    }
}
