/*
 * Builds the welfare variant of the batch buy panel from createParam. createView reads the
 * controller and picks the chapter item to sell. From that item it decides the coupon state, the
 * discount tag, the current and original price, and the voucher and card rows. It then refreshes
 * the balance and attaches the click listeners. Finally it reports two exposures from one
 * BuyBtnParam. Tapping the voucher row flips a coupon flag, writes it into createParam and calls
 * createView again. So createView runs many times per panel and sets every listener and visibility
 * anew each time.
 */
package com.qq.reader.module.batDownload.view;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.charge.IChargeNextTask;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.web.js.JSPay;
import com.qq.reader.module.batDownload.controller.BatDownloadTotalController;
import com.qq.reader.module.batDownload.model.BatDownloadChapterItem;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;
import java.util.Map;

public class WelfareBatViewCreater extends NormalBatViewCreater {

    /**
     * Fixed welfare layout: the auto download block and the chapter grid are hidden, and the
     * unlock hint, the no-repeat purchase note and the remaining count and tag are shown.
     */
    private void updateBuyTexts() {
        totalAutoDownloadLayout.setVisibility(View.GONE);
        downloadTipView.setVisibility(View.VISIBLE);
        couponDiscountView.setVisibility(View.VISIBLE);
        chapterGridView.setVisibility(View.GONE);
        remainingChapterView.setVisibility(View.VISIBLE);
        discountTagView.setVisibility(View.VISIBLE);
        downloadTipView.setText("购买全部章节即可解锁本章");
        couponDiscountView.setText("已购章节不会重复购买");
    }

    @Override
    public void createView() {

        // The useCoupon flag from createParam doubles as isFromTT, so it picks the chapter item
        // and enables the coupon rows.
        boolean isFromTT = createParam.isUseCoupon();
        final Activity activity = createParam.getActivity();
        final BatDownloadTotalController totalController = createParam.getController();
        // Without an activity or a controller nothing is built, and the panel keeps whatever a
        // previous run set.
        if (activity == null || totalController == null) {
            return;
        }
        setTotalController(totalController);
        // The later branches treat 1 as the per-chapter case (useChapterCoupon) and 2 as the
        // whole-book case (useBookCoupon).
        downloadMode = totalController.getSelectedCount();
        payMode = totalController.getChapterCount();
        sourceTag = totalController.getBookName();
        onlineBook = totalController.getBook();

        isCoinMode = totalController.isVip();
        paySource = "13";

        // Building continues only when sourceTag, the controller's book name, is non-empty and
        // exactly "txt"; otherwise the fields above are set but nothing on screen changes.
        if (TextUtils.isEmpty(sourceTag)) {
            return;
        }
        if (!sourceTag.equals("txt")) {
            return;
        }

        updateBuyTexts();

        BatDownloadChapterItem item = totalController.getChapterItem(isFromTT);

        // In mode 2 the item is replaced with the current chapter's item when a coupon is used, or
        // else with the first chapter's item, and is marked as welfare.
        if (downloadMode == 2) {
            if (isFromTT) {
                item = totalController.getCurrentChapterItem();
            } else {
                item = totalController.getFirstChapterItem();
            }
            if (item != null) {
                item.setWelfare(true);
            }
        }

        // With no item to sell nothing more is drawn and no listeners are attached.
        if (item == null) {
            return;
        }

        currentItem = item;
        buyChapterIds = item.getChapterIds();
        welfareSubType = 2;

        // Discount types 4 and 6 are one-price items; they later show the vip tag and hide the
        // card.
        isBookOnePrice = currentItem.getDiscountType() == 4;
        isNewOnePrice = currentItem.getDiscountType() == 6;
        // A type 5 item with the coupon on shows the voucher row and marks the coupon for the
        // current mode; a mode other than 1 or 2 marks neither flag.
        if (item.getDiscountType() == 5
                && isFromTT) {
            /*显示优惠券*/
            voucherLayout.setVisibility(View.VISIBLE);
            voucherEventView.setText("使用全场任选书" + item.getDiscountText() + "券");
            if (downloadMode == 1) {
                useChapterCoupon = true;
            } else if (downloadMode == 2) {
                useBookCoupon = true;
            }
        }

        // Same as the type 5 case, but the voucher text uses the item's subtitle instead of its
        // discount text.
        if (item.getDiscountType() == 6
                && isFromTT) {
            /*显示优惠券*/
            voucherLayout.setVisibility(View.VISIBLE);
            voucherEventView.setText("使用全场任选完结书一口价" + item.getSubtitle() + "券");
            if (downloadMode == 1) {
                useChapterCoupon = true;
            } else if (downloadMode == 2) {
                useBookCoupon = true;
            }
        }

        // Any chapter ids on the controller show the selected count, e.g. 12 selected ids give the
        // text for 12 chapters still to buy; otherwise the whole-book label is shown.
        if (totalController.getChapterIds().size() > 0) {
            remainingChapterView.setText("还需购买" + totalController.getSelectedChapterIds().size() + "章");
        } else {
            remainingChapterView.setText("整本");
        }

        // An empty discount text or type 0 hides the tag; type 1 uses the gold style and every
        // other type the red style with gray text.
        if (!TextUtils.isEmpty(item.getDiscountText())) {
            int discountType = item.getDiscountType();
            if (discountType == 0) {
                discountTagView.setVisibility(View.GONE);
            } else if (discountType == 1) {
                discountTagView.setVisibility(View.VISIBLE);
                discountTagView.setText(item.getDiscountText());

                Drawable discountBackground = ResourcesCompat.getDrawable(ReaderApplication.getApplicationImp().getResources(),
                        com.xx.reader.R.drawable.bat_download_discount_style_gold_bg, null);
                discountTagView.setBackground(discountBackground);
                discountTagView.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(com.xx.pay.R.color.common_color_gold700));
            } else {
                discountTagView.setVisibility(View.VISIBLE);
                discountTagView.setText(item.getDiscountText());

                Drawable discountBackground = ResourcesCompat.getDrawable(ReaderApplication.getApplicationImp().getResources(),
                        com.xx.reader.R.drawable.bat_download_discount_style_red_bg, null);
                discountTagView.setBackground(discountBackground);
                discountTagView.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(com.xx.pay.R.color.common_color_gray0));
            }
        } else {
            discountTagView.setVisibility(View.GONE);
        }

        // The item's index acts as the original price and price as the discounted one: index 300
        // and price 240 show "240书币" plus a struck "300书币"; without a discount the field index
        // takes 300 and only that is shown.
        int index = item.getIndex();
        int price = item.getPrice();
        if (item.getDiscountType() != 0) {
            this.index = price;
            priceView.setText(this.index + "书币");
            originalPriceView.setText(index + "书币");
            originalPriceView.setVisibility(View.VISIBLE);
            /*原价加删除线*/
            originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            // One-price items never show the card and mark the voucher as not shown before the
            // card state is updated.
            if (currentItem.getDiscountType() == 4
                    || currentItem.getDiscountType() == 6) {
                cardView.setVisibility(View.GONE);
                voucherShown = false;
                updateCardView();
            } else {
                updateVoucherView(currentItem);
                updateCardView();
            }
        } else {
            this.index = index;
            priceView.setText(this.index + "书币");
            originalPriceView.setVisibility(View.GONE);
            updateVoucherView(currentItem);
            updateCardView();
        }

        // The vip tag needs a one-price item that is also available.
        if ((isBookOnePrice || isNewOnePrice)
                && currentItem.isAvailable()) {
            vipTagView.setVisibility(View.VISIBLE);
        } else {
            vipTagView.setVisibility(View.GONE);
        }

        // The flags left by the voucher and card updates above decide the row: visible when either
        // is shown, with the divider only when both are.
        if (voucherShown && cardShown) {
            cardLayout.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
        } else if (voucherShown) {
            cardLayout.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.GONE);
        } else if (cardShown) {
            cardLayout.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.GONE);
        } else {
            cardLayout.setVisibility(View.GONE);
        }

        /*刷新余额*/
        refreshBalance(totalController.getUserBalance(), false);

        // The label decides the action: buy now starts startBuy, and charge and buy opens charging
        // for needChargeAmount with paySource "13", hides the bubble, gives a ReaderBaseActivity
        // an empty next task and reports event_P124.
        buyNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String buttonString = buyNowButton.getText().toString();

                if (buttonString.contains("立即购买")) {
                    startBuy(totalController);
                } else if (buttonString.contains("充值购买")) {
                    JSPay jsPay = new JSPay(activity);
                    jsPay.startChargeDirectly(activity, needChargeAmount, paySource);
                    hideBubble();
                    if (activity instanceof ReaderBaseActivity) {
                        ((ReaderBaseActivity) activity).setChargeNextTask(new IChargeNextTask() {
                        });
                    }
                    Map<String, String> map = new HashMap<>();
                    map.put("A97", paySource);
                    RDM.stat("event_P124", map, ReaderApplication.getApplicationImp());
                }

                EventTrackAgent.onClick(v);
            }
        });

        // Mirrors the buy now listener but reads chargeButton's own label, so the two buttons can
        // act differently when their labels differ.
        chargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String buttonString = chargeButton.getText().toString();

                if (buttonString.contains("立即购买")) {
                    startBuy(totalController);
                } else if (buttonString.contains("充值购买")) {
                    JSPay jsPay = new JSPay(activity);
                    jsPay.startChargeDirectly(activity, needChargeAmount, paySource);
                    if (activity instanceof ReaderBaseActivity) {
                        ((ReaderBaseActivity) activity).setChargeNextTask(new IChargeNextTask() {
                        });
                    }
                    hideBubble();

                    Map<String, String> map = new HashMap<>();
                    map.put("A97", paySource);
                    RDM.stat("event_P124", map, ReaderApplication.getApplicationImp());
                }

                EventTrackAgent.onClick(v);
            }
        });

        // The first report is for buyOneButton in mode 1; the balance shows only in mode 1, and
        // free coins show only when getParamCount() returns 0.
        BuyBtnParam param = new BuyBtnParam();
        param.setMode(1);
        param.setShowBuyOne(false);
        param.setShowBalance(downloadMode == 1);
        param.setShowCoupon(true);
        param.setShowFreeCoin(getParamCount() == 0);
        param.setShowDiscount(true);
        reportExposure(buyOneButton, param);

        // The same object is reused, so the mode 2 report of the whole panel keeps the first
        // report's flags and also hides the price.
        param.setMode(2);
        param.setShowBuyOne(false);
        param.setShowPrice(false);
        reportExposure(buyView, param);

        // The buy one button only leads to the membership page.
        buyOneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpActivityUtil.goOpenVip(activity, "by063");
                EventTrackAgent.onClick(v);
            }
        });

        // Each tap flips the coupon flag for the current mode, stores it as useCoupon and rebuilds
        // through createView, which reads it back as isFromTT; in txt mode with a mode other than
        // 1 or 2 nothing flips and the tap is only tracked.
        voucherLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sourceTag.equals("txt")) {
                    if (downloadMode == 2) {
                        if (useBookCoupon) {
                            useBookCoupon = false;
                            createParam.setUseCoupon(false);
                            createView();
                        } else {
                            useBookCoupon = true;
                            createParam.setUseCoupon(true);
                            createView();
                        }
                    } else if (downloadMode == 1) {
                        if (useChapterCoupon) {
                            useChapterCoupon = false;
                            createParam.setUseCoupon(false);
                            createView();
                        } else {
                            useChapterCoupon = true;
                            createParam.setUseCoupon(true);
                            createView();
                        }
                    }
                } else {
                    // Any sourceTag other than "txt" toggles the epub coupon flag instead.
                    if (useEpubCoupon) {
                        useEpubCoupon = false;
                        createParam.setUseCoupon(false);
                        createView();
                    } else {
                        useEpubCoupon = true;
                        createParam.setUseCoupon(true);
                        createView();
                    }
                }

                EventTrackAgent.onClick(v);
            }
        });
    }
}
