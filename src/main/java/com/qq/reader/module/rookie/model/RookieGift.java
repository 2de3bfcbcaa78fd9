/*
 * Gift record for new users whose isNeedLogin decides, from id, position and login switch, whether
 * claiming requires login.
 */
package com.qq.reader.module.rookie.model;

import com.qq.reader.common.log.QRLogger;

import org.json.JSONObject;

public class RookieGift {

  public String title;
  public String desc = "";
  public int type;
  public String position = "p2";
  public String extra = "";
  /** The icon of the gift's entrance (the free tab's floating entrance shows it). */
  public String iconUrl = "";
  public DelayGift delayGift;
  public int loginSwitch;
  public int count = 0;
  public int giftId;
  public JSONObject extraJson;


  /**
   * Returns false only for gift 43 at p1 or p6, or gift 48 at p1, when loginSwitch is 1; for
   * example, gift 48 at p6 still needs login.
   */
  public boolean isNeedLogin() {
    QRLogger.log(
        "rookie*isNeedLogin*id*" + giftId + "*pos*" + position + "*loginswitch" + "*" + loginSwitch);
    //pos=p1或p6, id=43的新人礼
    if (giftId == 43 && ("p1".equals(position) || "p6".equals(position)) && loginSwitch == 1) {
      return false;
    }
    //pos=p1, id=48的新人礼
    if (giftId == 48 && "p1".equals(position) && loginSwitch == 1) {
      return false;
    }
    return true;
  }

}
