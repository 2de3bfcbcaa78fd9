package com.qq.reader.module.usercenter.imp;

import com.qq.reader.module.usercenter.model.UserCenterGridItem;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Builds the entries of one grid card of the user centre (the four social tags, the function
 * centre, the more-functions grid) from the page's answer and carries out a tap on one.
 */
public interface IUserCenterGridItemBuilder {

    /**
     * The card's entries, in the card's order, from the answer's list of this card; without one,
     * the entries built before (or the built-in entries the first time).
     */
    ArrayList<UserCenterGridItem> buildItems(JSONObject json);

    /** The card's title; empty for a card that shows none. */
    String getTitle();

    /** Whether the card has entries that change while it is shown (a red dot), so a refresh fills it again. */
    boolean hasMore();

    /** Opens what the entry stands for: its link, else the screen of its kind. */
    void handleClick(UserCenterGridItem item);
}
