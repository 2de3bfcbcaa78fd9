/*
 * Parses a delayed gift from JSON and derives its day count from the prize id.
 */
package com.qq.reader.module.rookie.model;

import org.json.JSONObject;

public class DelayGift {

  public String content;
  public String adContent;
  public String vipContent;
  public long countDownTime;
  public int prizeId;
  public int prizePopTimes;
  public int days;

  public void parseFromJson(JSONObject json) {
    this.content = json.optString("content");
    this.adContent = json.optString("contentAd");
    this.vipContent = json.optString("contentVip");
    // countDownTime arrives as a string; a missing key parses "0", but a non-numeric value throws
    // NumberFormatException.
    this.countDownTime = Long.parseLong(json.optString("countDownTime", "0"));
    this.prizeId = json.optInt("prizeId");
    this.prizePopTimes = json.optInt("prizePopTimes");
    this.days = getDaysForPrize(prizeId);
  }

  /**
   * Maps prize ids 51, 52 and 53 to 1, 3 and 7 days; any other id, including a missing prizeId
   * read as 0, gives 0.
   */
  private int getDaysForPrize(int prizeId) {
    switch (prizeId) {
      case 51:
        return 1;
      case 52:
        return 3;
      case 53:
        return 7;
      default:
        return 0;
    }
  }
}
