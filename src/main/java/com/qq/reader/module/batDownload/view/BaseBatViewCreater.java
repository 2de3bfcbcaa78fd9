/*
 * Computes and draws the price-dependent parts of the batch buy panel. It reads chapters, prices,
 * vouchers and card text from a BatDownloadTotalController and writes visibility and text on the
 * panel views inherited from BatViewUIComponentReceiver. Item prices come from per-chapter
 * percentages, the top-up bubble from the user's balance and charge items, the card line from the
 * book's voucher rules, and an exposure label from a button param. Only getBookId and
 * updateVoucherView check the controller for null, so setTotalController must come before pricing
 * or card updates.
 */
package com.qq.reader.module.batDownload.view;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.appconfig.Config;
import com.qq.reader.common.charge.voucher.entity.UserBalance;
import com.qq.reader.common.charge.voucher.entity.VoucherRule;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.batDownload.controller.BatDownloadTotalController;
import com.qq.reader.module.batDownload.model.BatDownloadChapterItem;
import com.qq.reader.module.bookchapter.online.OnlineBook;
import com.qq.reader.module.bookchapter.online.OnlineChapter;
import com.qq.reader.module.bookstore.charge.ChargeItem;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWTimeUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BaseBatViewCreater extends BatViewUIComponentReceiver {

    /**
     * cardShown and voucherShown record whether the last updateCardView or updateVoucherView left
     * its line visible.
     */
    boolean cardShown;
    boolean voucherShown;
    int index;
    String paySource;
    String sourceTag;

    BatDownloadTotalController totalController;
    BatDownloadCreateParam createParam;

    public int getParamCount() {
        if (createParam == null) {
            return 0;
        }
        return createParam.getMaxCount();
    }

    /**
     * A negative id gives an empty string; otherwise the decimal id is returned, so a param whose
     * id was never set gives "0".
     */
    public String getParamUserId() {
        if (createParam == null) {
            return "";
        }
        if (createParam.getUserId() < 0) {
            return "";
        }
        return String.valueOf(createParam.getUserId());
    }

    public String getBookId() {
        if (totalController == null) {
            return "";
        }
        OnlineBook book = totalController.getBook();
        if (book == null) {
            return "";
        }
        return book.getBookId();
    }

    /**
     * Each chapter's price is scaled by a percent and truncated to int on its own before summing:
     * type 5 uses getDiscountRate, any other type uses the controller's getPrice. At 90 with two
     * chapters of 15, each gives 13.5 → 13, for 26, where scaling the sum would give 27. A
     * non-empty list needs totalController set.
     */
    protected int getItemPrice(BatDownloadChapterItem chapterItem) {
        if (chapterItem == null || chapterItem.getChapters() == null) {
            return 0;
        }
        int price = 0;
        if (chapterItem.getDiscountType() == 5) {
            for (int i = 0; i < chapterItem.getChapters().size(); i++) {
                price += (int) (chapterItem.getChapters().get(i).getPrice() * totalController.getDiscountRate() / 100f);
            }
        } else {
            for (int i = 0; i < chapterItem.getChapters().size(); i++) {
                int unitPrice = getPrice();
                float chapterPrice = chapterItem.getChapters().get(i).getPrice() * unitPrice / 100f;
                int itemPrice = (int) chapterPrice;
                price += itemPrice;
            }
        }
        return price;
    }

    /**
     * Counts the ids, not the chapters, so it is 0 when ids were never set even if chapters were.
     */
    protected int getItemChapterCount(BatDownloadChapterItem chapterItem) {
        if (chapterItem == null || chapterItem.getChapterIds() == null) {
            return 0;
        }
        return chapterItem.getChapterIds().size();
    }

    private int getPrice() {
        return totalController.getPrice();
    }

    /**
     * Stores the hide time only when a bubble was showing; updateBubble reads it to keep bubbles
     * hidden for the rest of that day.
     */
    protected void hideBubble() {
        if (buyTwoButton.getVisibility() == View.VISIBLE || vipTwoView.getVisibility() == View.VISIBLE) {
            Config.UserConfig.setBubbleHideTime(System.currentTimeMillis());
            buyTwoButton.setVisibility(View.GONE);
            vipTwoView.setVisibility(View.GONE);
        }
    }

    /**
     * Checked in order: hidden on the day a bubble was dismissed, with no balance, or when nothing
     * needs charging. After that the balance's own bubble text wins, and only without it are
     * charge items searched.
     */
    protected void updateBubble(TextView tv, UserBalance userBalance, int needChargeValue) {
        if (YWTimeUtil.isSameDay(new Date(System.currentTimeMillis()), new Date(Config.UserConfig.getBubbleHideTime()))) {
            tv.setVisibility(View.GONE);
        } else if (userBalance == null) {
            tv.setVisibility(View.GONE);
        } else if (needChargeValue <= 0) {
            tv.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(userBalance.bubbleText)) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(userBalance.bubbleText);
        } else if (userBalance.chargeItems.isEmpty()) {
            tv.setVisibility(View.GONE);
        } else {
            // Picks the largest charge amount not above needChargeValue, skipping nulls; with 250
            // needed and items of 100, 200 and 500 it picks 200.
            ChargeItem chargeItem = null;
            for (int i = 0; i < userBalance.chargeItems.size(); i++) {
                ChargeItem temp = userBalance.chargeItems.get(i);
                if (temp != null) {
                    if (temp.getChargeNum() <= needChargeValue) {
                        if (chargeItem == null || chargeItem.getChargeNum() < temp.getChargeNum()) {
                            chargeItem = temp;
                        }
                    }
                }
            }
            if (chargeItem == null) {
                tv.setVisibility(View.GONE);
            } else {
                if (!TextUtils.isEmpty(chargeItem.getTips())) {
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(chargeItem.getTips());
                } else if (chargeItem.getChargePercent() < 0) {
                    tv.setVisibility(View.GONE);
                } else {
                    // The gift is based on the amount needed, not the item's amount: 250 at 0.1
                    // gives 25, shown as 赠25书券, and a result of 0 hides the bubble.
                    int giftTicket = (int) (needChargeValue * chargeItem.getChargePercent());
                    Logger.d("BatBuyViewBubble","needChargeValue: " + needChargeValue + " giftTicket: " + giftTicket
                            + " chargeNum: " + chargeItem.getChargeNum() + " chargePercent: " + chargeItem.getChargePercent());
                    if (giftTicket <= 0) {
                        tv.setVisibility(View.GONE);
                    } else {
                        tv.setVisibility(View.VISIBLE);
                        tv.setText("赠" + giftTicket + "书券");
                    }
                }
            }
        }
    }

    protected void updateCardView() {
        TextView cardView = buyView.findViewById(R.id.tv_card);
        SpannableString cardText = totalController.buildCardText(index);
        // TextUtils.isEmpty treats null as empty, so a null card text hides the line.
        if (!TextUtils.isEmpty(cardText)) {
            cardShown = true;
            cardView.setVisibility(View.VISIBLE);
            cardView.setText(cardText);
        } else {
            cardShown = false;
            cardView.setVisibility(View.GONE);
        }
    }

    protected void updateVoucherView(BatDownloadChapterItem chapterItem) {
        VoucherRule rule;
        if (totalController == null) {
            Logger.e("BaseBatViewCreater", "setChapterCountVoucher mTotalController is null");
            return;
        }
        // Starts empty so a null book falls into the hide branch below.
        List<VoucherRule> voucherRules = new ArrayList<>();
        OnlineBook book = totalController.getBook();
        if (book != null) {
            voucherRules = book.getVouchers();
        }
        if (voucherRules == null || voucherRules.size() == 0) {
            cardView.setVisibility(View.GONE);
            voucherShown = false;
            return;
        }
        int maxPromotion = 0;
        String unit = "";
        // Among rules whose chapter count the item reaches, keeps the highest return rate. unit
        // takes the label of the last such rule in list order, which need not be the one with that
        // rate.
        for (int i = 0; i < voucherRules.size(); ++i) {
            rule = voucherRules.get(i);
            if (rule != null) {
                int bookCount = rule.getChapterCount(); // 要买多少章
                int chapterCount = getItemChapterCount(chapterItem); // 购买了多少章
                if (chapterCount >= bookCount) {
                    maxPromotion = Math.max(rule.getReturnRate(), maxPromotion); // 返券比例
                    unit = rule.getLabel();
                }
            }
        }
        // Integer percent of the item price: rate 10 on 600 gives 60, drawn as 购买返60<label>券. A
        // price of 0 or no reached rule gives 0 and the else branch.
        int ticketCount = maxPromotion * getItemPrice(chapterItem) / 100; //赠书券

        if (ticketCount > 0) {
            cardView.setVisibility(View.VISIBLE);
            voucherShown = true;
            String tips = "购买返" + ticketCount + unit + "券";
            SpannableString tipsSpannable = new SpannableString(tips);
            String keyWord = "" + ticketCount;
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(ReaderApplication.getApplicationImp().getResources().getColor(com.xx.pay.R.color.common_color_red500));
            // This local index hides the field of that name. tips starts with digit-free text, so
            // indexOf finds the number itself for the red span.
            int index = tips.indexOf(keyWord);
            tipsSpannable.setSpan(colorSpan, index, index + keyWord.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            cardView.setText(tipsSpannable);
        } else {
            int chapterCount = getItemChapterCount(chapterItem);
            if (chapterCount == 0) {
                voucherShown = false;
                cardView.setVisibility(View.GONE);
                return;
            }
            // 找到第一条章数不小于已选章数的规则
            int index = 0;
            // With 5 selected and rules for 10 then 50 chapters, index stops at 0 and the tip
            // reads 购买10章返<label>券. If every rule is below the selection, index reaches the size
            // and the line is hidden.
            while (index < voucherRules.size()) {
                if (voucherRules.get(index) != null && chapterCount <= voucherRules.get(index).getChapterCount()) {
                    break;
                }
                index++;
            }
            if (index == voucherRules.size()) {
                cardView.setVisibility(View.GONE);
                voucherShown = false;
                return;
            }
            rule = voucherRules.get(index);

            unit = rule.getLabel();
            int bookCount = rule.getChapterCount();
            // If there is no next rule, or it is null, 0 stays in the text.
            if (bookCount == 0) {
                // 章数为0时取下一条规则的章数
                if (index + 1 < voucherRules.size() && voucherRules.get(index + 1) != null) {
                    bookCount = voucherRules.get(index + 1).getChapterCount();
                }
            }
            cardView.setVisibility(View.VISIBLE);
            voucherShown = true;
            String tips = "购买" + bookCount + "章返" + unit + "券";
            SpannableString tipsSpannable = new SpannableString(tips);
            String key = "" + bookCount;
            int indexStart = tips.indexOf(key);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(ReaderApplication.getApplicationImp().getResources().getColor(com.xx.pay.R.color.common_color_red500));

            tipsSpannable.setSpan(colorSpan, indexStart, indexStart + key.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            cardView.setText(tipsSpannable);
        }
    }


    /** Builds the panel's content in the buy view from the create param and its controller. */
    public void createView() {
    }

    public void setPaySource(String paySource) {
        this.paySource = paySource;
    }

    public void setTotalController(BatDownloadTotalController totalController) {
        this.totalController = totalController;
    }

    /**
     * Builds one label from the button flags in a fixed order and binds it, with x2 and x5, to
     * rootView.
     */
    protected void reportExposure(View rootView, BuyBtnParam btnParam) {
        if (btnParam == null) {
            return;
        }
        if (rootView == null) {
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();
        // Mode 0 names the buy button by whether vouchers show, 1 names the VIP button, and any
        // other mode adds nothing here.
        switch (btnParam.getMode()) {
            case 0:
                if (btnParam.isShowVoucher()) {
                    stringBuilder.append("充值购买");
                } else {
                    stringBuilder.append("立即购买");
                }
                break;
            case 1:
                stringBuilder.append("开通会员");
                break;
        }
        if (btnParam.isShowUserPaid()) {
            if (btnParam.isShowBalance()) {
                stringBuilder.append("按章下载");
            } else {
                stringBuilder.append("按本下载");
            }
        }
        if (btnParam.isShowBuyOne() && btnParam.isShowCard()) {
            stringBuilder.append("租书购买");
        }
        if (btnParam.isShowPrice()) {
            if (btnParam.isShowCoupon()) {
                stringBuilder.append("会员");
            } else {
                stringBuilder.append("非会员");
            }
        }
        if (btnParam.isShowBuyTwo()) {
            if (btnParam.isShowFreeCoin()) {
                stringBuilder.append("文字书");
            } else {
                stringBuilder.append("tts");
            }
        }
        if (btnParam.isShowDiscount()) {
            stringBuilder.append("番外");
        }
        final String label = stringBuilder.toString();
        // x2 is "3" unless a discount shows in mode 2, then "1". x5 stays empty without a
        // discount; otherwise it carries the book id and user id in a JSON-like form, with null
        // for a missing user id.
        String x2 = "3";
        String x5 = "";
        if (btnParam.isShowDiscount()) {
            if (btnParam.getMode() == 2) {
                x2 = "1";
            }
            x5 = "{\"bid\":" + getBookId() + ",\"UUID\":" + (TextUtils.isEmpty(getParamUserId()) ? "null" : getParamUserId()) + "}";
        }
        // x2 and x5 are reassigned above, so they are not effectively final and need final copies
        // for the anonymous collector.
        final String finalX2 = x2;
        final String finalX5 = x5;
        StatisticsBinder.bindStatisticalWithTrack(rootView, new IStatistical() {
            @Override
            public void collect(DataSet dataSet) {
                dataSet.put("dt", "text");
                dataSet.put("did", label);
                dataSet.put("x2", finalX2);
                dataSet.put("x5", finalX5);
            }
        }, true);
    }

}
