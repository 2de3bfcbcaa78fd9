/*
 * Turns the payment result info into rows for the amount list and answers lookups on it, all
 * through one shared instance. setCurChannelId must run before setData, because setData finds the
 * selected channel with the id stored at that moment. setData also stores the info that
 * getAmountItem and getChannelIdList read later. setPayResultInfo replaces that info without
 * rebuilding the selected channel.
 */
package com.xx.pay.model;

import android.text.TextUtils;

import com.xx.pay.debug.YWPayLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 等级金额数据处理器
 */
public class PayLevelDataHandler {
  private static final String           TAG = "PayLevelDataHandler";
  private              PayChannelItemWithTag curPayChannelItem; //当前选中的渠道
  private static PayLevelDataHandler        instance;
  /**
   * Defaults to 0, so calling setData without setCurChannelId first matches only a channel whose
   * id is 0.
   */
  private int                              curChannelId; //当前渠道id

  //按渠道id查找支付渠道
  private PayChannelItemWithTag findChannelItem(ArrayList<PayChannelItemWithTag> payChannelItems, int curChannelId) {
    // Returns the first non-null channel with the id, or null for a null or empty list or no
    // match; null entries are skipped.
    PayChannelItemWithTag ret = null;
    if (payChannelItems == null || payChannelItems.isEmpty()) {
      YWPayLogger.logWarning(TAG, "getCurChannelItem payChannelItems is null!");
      return null;
    }

    for (PayChannelItemWithTag item : payChannelItems) {
      if (item == null) {
        continue;
      }
      if (item.getID() == curChannelId) {
        ret = item;
        break;
      }
    }
    return ret;
  }

  private PayResultInfo payResultInfo; //当前支付信息

  public static PayLevelDataHandler getInstance() {
    if (instance == null) {
      synchronized (PayLevelDataHandler.class) {
        if (instance == null) {
          instance = new PayLevelDataHandler();
        }
      }
    }
    return instance;
  }

  /**
   * Returns null if no info is stored, the amount is not positive, the channel is absent or has no
   * amounts, or no entry matches.
   */
  public PayAmountWithTagItem getAmountItem(int channelId, float amount) {
    if (payResultInfo == null) {
      YWPayLogger.logWarning(TAG, "getAmountItem mPayResultInfo is null!");
      return null;
    }
    if (amount <= 0) {
      YWPayLogger.logWarning(TAG, "getAmountItem amount <= 0");
      return null;
    }
    PayChannelItemWithTag payChannelItem = findChannelItem(payResultInfo.getChannels(), channelId);
    if (payChannelItem == null) {
      YWPayLogger.logWarning(TAG, "getAmountItem payChannelItem is null");
      return null;
    }
    ArrayList<PayAmountWithTagItem> payAmountWithTagItems = payChannelItem.getPayAmountWithTagItemArrayList();
    if (payAmountWithTagItems == null || payAmountWithTagItems.isEmpty()) {
      YWPayLogger.logWarning(TAG, "getAmountItem payAmountWithTagItems is null");
      return null;
    }
    PayAmountWithTagItem amountWithTagItem = null;
    for (PayAmountWithTagItem item : payAmountWithTagItems) {
      if (item == null) {
        continue;
      }
      if (TextUtils.isEmpty(item.getAmount())) {
        continue;
      }
      // Compares the parsed string by exact float equality, so "6" and "6.00" both match 6f; the
      // first matching entry wins.
      if (amount == Float.parseFloat(item.getAmount())) {
        amountWithTagItem = item;
        break;
      }
    }
    return amountWithTagItem;
  }

  /**
   * Collects the ids of the non-null channels in list order; never returns null, giving an empty
   * list when the info or its channels are missing.
   */
  public List<Integer> getChannelIdList() {
    List<Integer> channelIdList = new ArrayList<>();
    if (payResultInfo == null) {
      YWPayLogger.logWarning(TAG, "getChannelIdList mPayResultInfo is null");
      return channelIdList;
    }
    ArrayList<PayChannelItemWithTag> payChannelItems = payResultInfo.getChannels();
    if (payChannelItems == null) {
      YWPayLogger.logWarning(TAG, "getChannelIdList payChannelItems is null");
      return channelIdList;
    }
    for (PayChannelItemWithTag item : payChannelItems) {
      if (item == null) {
        continue;
      }
      channelIdList.add(item.getID());
    }
    return channelIdList;
  }

  public int getCurChannelId() {
    return curChannelId;
  }

  public PayResultInfo getPayResultInfo() {
    return payResultInfo;
  }

  public void setCurChannelId(int curChannelId) {
    this.curChannelId = curChannelId;
  }


  /**
   * payResultInfo must not be null, since getChannels is called on it directly; it is stored even
   * when no rows are built. Each non-null amount becomes a type 0 row tied to the selected
   * channel, then one type 1 row closes the list, e.g. three amounts with one null give two rows
   * plus the custom row. A missing channel or empty amount list returns an empty list without the
   * custom row.
   */
  public List<PayItem> setData(PayResultInfo payResultInfo) {
    List<PayItem> payItems = new ArrayList<>();
    this.payResultInfo = payResultInfo;
    curPayChannelItem = findChannelItem(payResultInfo.getChannels(), curChannelId);
    if (curPayChannelItem == null) {
      YWPayLogger.logWarning(TAG, "setData mCurPayChannelItem is not find!");
      return payItems;
    }
    ArrayList<PayAmountWithTagItem> payAmountWithTagItems = this.curPayChannelItem.getPayAmountWithTagItemArrayList();
    if (payAmountWithTagItems == null || payAmountWithTagItems.isEmpty()) {
      YWPayLogger.logWarning(TAG, "setData payAmountWithTagItems is null");
      return payItems;
    }

    for (PayAmountWithTagItem item : payAmountWithTagItems) {
      if (item == null) {
        continue;
      }
      PayItem payItem = new PayItem(0);
      payItem.setAmountItem(item);
      payItem.setChannelItem(curPayChannelItem);
      payItems.add(payItem);
    }
    //末尾追加自定义金额条目
    payItems.add(new PayItem(1));
    return payItems;
  }

  public void setPayResultInfo(PayResultInfo payResultInfo) {
    this.payResultInfo = payResultInfo;
  }
}
