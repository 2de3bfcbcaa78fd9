/*
 * Gson model for a book entry that shows progress toward a goal, the remaining time, button text
 * and a link.
 */
package com.qq.reader.module.findpage.entity;

import com.google.gson.annotations.SerializedName;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.view.IComponentData;

public class FindPageFundItem implements IComponentData {
    @SerializedName("bookName")
    private String bookName;
    @SerializedName("bookCover")
    private String bookCover;
    @SerializedName("progress")
    private String progress;
    /**
     * An integer read from the key "radio", while the other progress values are strings.
     */
    @SerializedName("radio")
    private int radio;
    @SerializedName("qurl")
    private String qurl;
    @SerializedName("goal")
    private String goal;
    @SerializedName("remainingTime")
    private String remainingTime;
    /**
     * Filled from the JSON key "button", not "buttonText".
     */
    @SerializedName("button")
    private String buttonText;

    public String getBookCover() {
        return bookCover;
    }

    public String getBookName() {
        return bookName;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getGoal() {
        return goal;
    }

    public String getProgress() {
        return progress;
    }

    public String getQurl() {
        return qurl;
    }

    public int getRadio() {
        return radio;
    }

    public String getRemainingTime() {
        return remainingTime;
    }

    /**
     * Adds nothing to the data set, so this item contributes no statistics fields.
     */
    @Override
    public void collect(DataSet dataSet) {

    }

}
