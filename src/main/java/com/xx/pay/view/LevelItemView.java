/*
 * Draws one row of the amount list from a PayItem: either the custom-amount entry or a priced
 * entry with coin count, price and gift tag. setData first hides every child view, then shows only
 * those with data, and replaces the row's click listener and statistics binding. Clicks on priced
 * rows reach the listener as a LevelAmountInfo holding price, coin count and channel id; clicks on
 * the custom row call onItemClick with just the view.
 */
package com.xx.pay.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;
import com.xx.pay.R;
import com.xx.pay.YWPayBridge;
import com.xx.pay.debug.YWPayLogger;
import com.xx.pay.model.LevelAmountInfo;
import com.xx.pay.model.PayAmountWithTagItem;
import com.xx.pay.model.PayItem;
import com.ixlefen.pay.core.entity.PayChannelItem;

import org.jetbrains.annotations.NotNull;

/**
 * @Description: 金额档位条目
 */
public class LevelItemView extends BaseItemView<PayItem> {
  private LinearLayout itemLayout;
  private TextView     tagView;
  private TextView     coinNumView;
  private TextView     coinUnitView;
  private TextView     realNumView;
  private TextView     customView;
  /**
   * Set through setCustomClickListener; while it is null, clicks still reach event tracking but no
   * listener.
   */
  private LevelRecycleViewAdapter.ICustomItemClickListener clickListener;

  public LevelItemView(@NonNull @NotNull Context context) {
    super(context);
  }

  public LevelItemView(@NonNull @NotNull Context context, @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public LevelItemView(@NonNull @NotNull Context context, @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * 把赠送信息合并为一个用于展示的字符串。
   *
   * @param item 当前金额的数据对象
   * @return 拼装好的赠送文案；没有赠送时返回空字符串
   */
  private String buildGiftText(PayAmountWithTagItem item) {
    // Builds the tag text from the gift fields; an empty result keeps the tag hidden in setData.
    if (item == null) {
      return "";
    }
    int siftType = item.getSiftType();
    String validStr = item.getValidStr();
    int giftType = item.getGiftType();
    int giftCoin = item.getGiftCoin();
    StringBuilder giftTextBuilder = new StringBuilder();

    // siftType 3 prefixes 首充赠 and appends validStr as is; other values prefix 赠 and wrap validStr
    // in full-width parentheses, e.g. 50 coins of giftType 1 with validStr "X" give "赠50漫溪币（X）".
    if (siftType == 3) {
      if (giftCoin > 0) {
        giftTextBuilder.append("首充赠");
        // A giftType other than 1 or 2 leaves only the prefix, with no amount.
        if (giftType == 1) {
          giftTextBuilder.append(giftCoin).append("漫溪币");
        } else if (giftType == 2) {
          giftTextBuilder.append(giftCoin).append("币");
        }

      }
      if (!TextUtils.isEmpty(validStr)) {
        giftTextBuilder.append(validStr);
      }

    } else {
      if (giftCoin > 0) {
        giftTextBuilder.append("赠");
        if (giftType == 1) {
          giftTextBuilder.append(giftCoin).append("漫溪币");
        } else if (giftType == 2) {
          giftTextBuilder.append(giftCoin).append("币");
        }

      }
      if (!TextUtils.isEmpty(validStr)) {
        giftTextBuilder.append("（").append(validStr).append("）");
      }

    }
    return giftTextBuilder.toString();
  }


  /**
   * Packs the bound values into a new LevelAmountInfo for the listener, then reports the click to
   * event tracking whether or not a listener is set.
   */
  private void onItemClick(float realMoney, long xxMoney, int payChannel, View view) {
    LevelAmountInfo levelAmountInfo = new LevelAmountInfo();
    levelAmountInfo.setAmount(realMoney);
    levelAmountInfo.setYwAmount(xxMoney);
    levelAmountInfo.setChannelId(payChannel);
    if (clickListener != null) {
      clickListener.onAmountClick(view, levelAmountInfo);
    }
    EventTrackAgent.trackViewClickDirect(view);
    EventTrackAgent.onClick(view);
  }



  private void bindCustomStatistics() {
    YWPayBridge.attachStatistical(this, new IStatistical() {
      @Override
      public void collect(DataSet dataSet) {
        dataSet.put("dt", "button");
        dataSet.put("did", "custom_amount");
        dataSet.put("x2", "3");
      }
    });
  }

  private void bindAmountStatistics(float realMoney) {
    // The cast drops the fraction, so 6.5 gives "6_yuan".
    String did = (int) realMoney + "_yuan";
    StatisticsBinder.bindStatistical(this, new IStatistical() {
      @Override
      public void collect(DataSet dataSet) {
        dataSet.put("dt", "button");
        dataSet.put("did", did);
        dataSet.put("x2", "3");
      }
    });
  }

  /**
   * Rows are reused by the list, so each bind starts from all views hidden to clear what the
   * previous item showed.
   */
  private void hideAllViews() {
    tagView.setVisibility(GONE);
    itemLayout.setVisibility(GONE);
    coinNumView.setVisibility(GONE);
    coinUnitView.setVisibility(GONE);
    realNumView.setVisibility(GONE);
    customView.setVisibility(GONE);
  }

  /**
   * Called from the base constructor; finds the child views after inflation, then hides them all.
   */
  @Override
  protected void initView(Context context) {
    super.initView(context);
    tagView = findViewById(R.id.tag);
    itemLayout = findViewById(R.id.level_item);
    coinNumView = findViewById(R.id.xx_coin_num);
    coinUnitView = findViewById(R.id.xx_coin_unit);
    realNumView = findViewById(R.id.xx_real_num);
    customView = findViewById(R.id.custom);
    hideAllViews();
  }

  @Override
  public int getResourceId() {
    return R.layout.level_item;
  }

  @Override
  @SuppressLint("SetTextI18n")
  public void setData(PayItem payItem) {
    hideAllViews();
    if (payItem == null) {
      YWPayLogger.logWarning("LevelItemView", "setData payItem is null");
      return;
    }
    // Type 1 is the custom entry: only the container and the custom text show, and clicks go to
    // onItemClick instead of carrying an amount.
    if (payItem.getType() == 1) {
      //自定义view
      itemLayout.setVisibility(VISIBLE);
      customView.setVisibility(VISIBLE);
      setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          if (clickListener != null) {
            clickListener.onItemClick(v);
          }
          EventTrackAgent.onClick(v);
        }
      });
      bindCustomStatistics();
      return;
    }
    PayAmountWithTagItem item = payItem.getAmountItem();
    if (item == null) {
      YWPayLogger.logWarning("LevelItemView", "setData payMonthGearItem is null");
      return;
    }
    PayChannelItem payChannelItem = payItem.getChannelItem();
    if (payChannelItem == null) {
      YWPayLogger.logWarning("LevelItemView", "setData mCurPayChannelItem is null");
      return;
    }
    int payChannel = payChannelItem.getID(); //当前选择的支付渠道
    long xxMoney = item.getYWAmount(); //漫溪币
    // An empty amount string gives 0f here, and the price text below stays hidden.
    float realMoney = TextUtils.isEmpty(item.getAmount()) ? 0f : Float.parseFloat(item.getAmount());
    String tag = buildGiftText(item);
    if (!TextUtils.isEmpty(tag) && tagView != null) {
      tagView.setText(tag);
      tagView.setVisibility(VISIBLE);
    }
    // Coin count and unit show only for a positive count, e.g. 0 coins leaves the container
    // hidden.
    if (xxMoney > 0 && coinNumView != null && itemLayout != null) {
      coinNumView.setText(String.valueOf(xxMoney));
      itemLayout.setVisibility(VISIBLE);
      coinUnitView.setVisibility(VISIBLE);
      coinNumView.setVisibility(VISIBLE);
    }
    if (!TextUtils.isEmpty(item.getAmount()) && realNumView != null) {
      realNumView.setText(item.getAmount() + "元");
      realNumView.setVisibility(VISIBLE);
    }
    // The lambda captures this bind's values, so a reused row reports the item it now shows.
    setOnClickListener(v -> onItemClick(realMoney, xxMoney, payChannel, v));
    bindAmountStatistics(realMoney);
  }

  /**
   * The field is read at click time, so a listener set after setData still receives clicks.
   */
  public void setCustomClickListener(LevelRecycleViewAdapter.ICustomItemClickListener clickListener) {
    this.clickListener = clickListener;
  }
}
