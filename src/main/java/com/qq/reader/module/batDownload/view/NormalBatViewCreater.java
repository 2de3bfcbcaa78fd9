/*
 * Builds and runs the ordinary batch-download purchase panel. createView reads the book and its
 * chapter items from the controller, fills the price, discount, coupon and balance views, and
 * wires the grid, buy, charge and coupon-row listeners. The flow splits on sourceTag ("txt" or
 * anything else) and, for "txt", on downloadMode: 2 builds a single whole-book card and 1 builds a
 * chapter-range grid. currentItem, the inherited index (the price to pay) and the coupon flags are
 * shared state that refreshBalance, startBuy and the pay helpers read later. Tapping the coupon
 * row flips createParam's batch flag and calls createView again, so the panel is rebuilt from
 * these fields.
 */
package com.qq.reader.module.batDownload.view;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.charge.IChargeNextTask;
import com.qq.reader.common.charge.voucher.entity.UserBalance;
import com.qq.reader.common.log.QRLogger;
import com.qq.reader.common.utils.ColorDrawableUtils;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.NightModeUtil;
import com.qq.reader.common.view.nightmode.NightModeConfig;
import com.qq.reader.common.web.js.JSPay;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.buy.book.BookPayListener;
import com.qq.reader.cservice.buy.book.BookPayResult;
import com.qq.reader.cservice.buy.book.BookPayWorker;
import com.qq.reader.cservice.buy.chapter.ChapterPayResult;
import com.qq.reader.cservice.download.chapter.ChapterBatListener;
import com.qq.reader.module.batDownload.adapter.BatDownloadBuyAdapter;
import com.qq.reader.module.batDownload.controller.BatDownloadTotalController;
import com.qq.reader.module.batDownload.model.BatDownloadChapterItem;
import com.qq.reader.module.bookchapter.online.OnlineBook;
import com.qq.reader.module.bookchapter.online.OnlineBookOperator;
import com.qq.reader.module.bookchapter.online.OnlineChapter;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.popup.TipsPopupWindowWithArrow;
import com.tencent.util.TimeFormatterUtils;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：常规的批量下载界面
 */
public class NormalBatViewCreater extends BaseBatViewCreater {

    /**
     * Item whose prices fill the price views; buyChapterIds is taken from it, and
     * getFreeCoinRemaining reads its chapters.
     */
    BatDownloadChapterItem currentItem;
    /**
     * Coins still missing, set in refreshBalance as index minus the usable balance; the charge
     * branch of both buy buttons passes it to JSPay.startChargeDirectly.
     */
    int needChargeAmount;
    /**
     * Created on the first chapter-grid build and kept across rebuilds; later builds only swap its
     * item list through setChapterItems.
     */
    BatDownloadBuyAdapter buyAdapter;
    /**
     * Coupon flag for chapter-range buying; startBuy turns it into couponFlag 1 or 0 for
     * downloadChapters, and the coupon row listener uses it to decide which way to toggle.
     */
    boolean useChapterCoupon;
    /**
     * True when the current item is discounted with discount type 4; startBuy then pays for the
     * whole book with coupon flag 0 before checking any other route.
     */
    boolean isBookOnePrice;
    /**
     * True when the current item is discounted with discount type 6; startBuy then pays for the
     * whole book with coupon flag 1, unless isBookOnePrice already took that path.
     */
    boolean isNewOnePrice;
    /**
     * Coupon flag for the "txt" whole-book card (downloadMode 2); set on a batch build with a type
     * 5 or 6 item and toggled by the coupon row.
     */
    boolean useBookCoupon;
    /**
     * Coupon flag for non-"txt" books; it feeds both the "cteb" BookPayWorker and the payMode 1
     * payBook call.
     */
    boolean useEpubCoupon;
    /**
     * Set only on the batch chapter path, from the discount type of the list's first item; a
     * non-batch rebuild leaves it as the previous batch build set it.
     */
    boolean hasDiscountItem;
    /**
     * Set only on the batch chapter path, from whether the reference item (second from last, or
     * first in a two-item list) has discount type 6; non-batch rebuilds keep the earlier value.
     */
    boolean hasOnePriceItem;
    /**
     * Set by the coupon row when a one-price item exists without a discount item; createView then
     * forces a one-price selection and turns the chapter coupon on.
     */
    boolean useOnePriceCoupon;
    /**
     * 1 when the current item is a welfare item and the controller is buying chapters, else 0;
     * copied into chapter and book pay results before they go to the controller.
     */
    int welfareSubType;
    // 下载模式
    int downloadMode;
    /**
     * Taken from controller.getChapterCount(); startBuy handles 2 and 1, and any other value makes
     * a purchase tap do nothing.
     */
    int payMode;
    OnlineBook onlineBook;
    /**
     * Taken from controller.isVip(); refreshBalance shows the two-button layout with chargeButton
     * when true and the single buyNowButton when false.
     */
    boolean isCoinMode;
    /**
     * List bound to the grid adapter; the item-click handler may swap it between discountItems and
     * plainItems and then indexes it by the clicked position.
     */
    ArrayList<BatDownloadChapterItem> displayItems;
    /**
     * Chapter items from getChapterItems(false), refetched on every chapter-grid build.
     */
    ArrayList<BatDownloadChapterItem> plainItems;
    /**
     * Same list object as displayItems from getChapterItems(true), reassigned only on batch
     * builds, so non-batch builds and clicks read the list saved by the last batch build.
     */
    ArrayList<BatDownloadChapterItem> discountItems;
    /**
     * Chapter ids passed to controller.startChapterDownload and used for the "buyId" range in the
     * statistics maps.
     */
    ArrayList<Integer> buyChapterIds;

    /**
     * Rebuilds the whole panel from createParam and its controller. The coupon row listener calls
     * it again, so each listener is set anew, while field values from the previous build (flags,
     * lists, adapter, selection) carry into the next one. When the activity or controller is
     * missing it logs and returns before touching any view.
     */
    @Override
    public void createView() {
        boolean isBatch = this.createParam.isBatch();
        Activity activity = this.createParam.getActivity();
        BatDownloadTotalController controller = this.createParam.getController();
        if (activity == null) {
            Logger.e("NormalBatViewCreater", "createBatDownloadView activity is null!", true);
            return;
        }
        if (controller == null) {
            Logger.e("NormalBatViewCreater", "createBatDownloadView totalController is null!", true);
            return;
        }
        // Stored before anything else because later steps and the listeners read the
        // totalController field, for example isSelectAll below and trySelectOnePriceItem.
        setTotalController(controller);
        downloadMode = controller.getSelectedCount();
        payMode = controller.getChapterCount();
        sourceTag = controller.getBookName();
        onlineBook = controller.getBook();
        isCoinMode = controller.isVip();
        // Only shows a toast when the book is auto-buy; the flow below continues the same way.
        if (onlineBook.isAutoBuy()) {
            ReaderToast.makeText(ReaderApplication.getApplicationImp(), "本书可看广告在线免费读", 0).show();
        }
        BatDownloadChapterItem batDownloadChapterItem;
        // With an empty sourceTag none of the branches run, and only the card layout, balance and
        // listeners below are set up.
        if (!TextUtils.isEmpty(sourceTag)) {
            if (sourceTag.equals("txt")) {
                // While the controller reports it is buying, the auto-download banner names the
                // chapter range, built from getTotalPrice(); isSelectAll adds the "downloadable
                // part" suffix.
                if (controller.isBuying()) {
                    totalAutoDownloadLayout.setVisibility(View.VISIBLE);
                    autoDownloadTipView.setText("正在下载全部免费/已购章节");
                    if (totalController.isSelectAll()) {
                        autoDownloadChapterView.setText("本次自动下载 第1章-第" + controller.getTotalPrice() + "章可下载部分");
                    } else {
                        autoDownloadChapterView.setText("本次自动下载 第1章-第" + controller.getTotalPrice() + "章");
                    }
                    // The statistics binding reads the banner text at collect time and appends a
                    // suffix by downloadMode; other modes bind nothing.
                    if (downloadMode == 1) {
                        StatisticsBinder.bind(autoDownloadChapterView, new IStatistical() {
                            @Override
                            public void collect(DataSet dataSet) {
                                dataSet.put("dt", "text");
                                dataSet.put("did", autoDownloadChapterView.getText() + "按章下载");
                            }
                        });
                    } else if (downloadMode == 2) {
                        StatisticsBinder.bind(autoDownloadChapterView, new IStatistical() {
                            @Override
                            public void collect(DataSet dataSet) {
                                dataSet.put("dt", "text");
                                dataSet.put("did", autoDownloadChapterView.getText() + "按本下载");
                            }
                        });
                    }
                } else {
                    totalAutoDownloadLayout.setVisibility(View.GONE);
                }
                // Whole-book card: the chapter grid and the starting-chapter text are hidden and
                // remainingChapterView, tinted blue, stands for the entire book.
                if (downloadMode == 2) {
                    downloadTipView.setVisibility(View.VISIBLE);
                    downloadTipView.setText("下载整本");
                    couponDiscountView.setVisibility(View.GONE);
                    chapterGridView.setVisibility(View.GONE);
                    remainingChapterView.setVisibility(View.VISIBLE);
                    Drawable drawable = ResourcesCompat
                        .getDrawable(ReaderApplication.getApplicationImp().getResources(),
                            com.xx.reader.R.drawable.batdownload_grid_item_select, null);
                    ColorDrawableUtils.tintDrawables(ReaderApplication.getApplicationImp().getResources()
                            .getColor(com.xx.pay.R.color.common_color_blue500)
                        , drawable);
                    remainingChapterView.setBackground(drawable);
                    // A batch build uses getCurrentChapterItem and a non-batch build
                    // getFirstChapterItem; because the coupon row flips the batch flag, this
                    // switches the priced item with the coupon.
                    if (isBatch) {
                        batDownloadChapterItem = controller.getCurrentChapterItem();
                    } else {
                        batDownloadChapterItem = controller.getFirstChapterItem();
                    }
                    currentItem = batDownloadChapterItem;
                    // Types 5 and 6 show the coupon row only on a batch build and turn
                    // useBookCoupon on; nothing in this branch hides the row for other types, so
                    // it keeps whatever visibility it had.
                    if (batDownloadChapterItem.getDiscountType() == 5 && isBatch) {
                        voucherLayout.setVisibility(View.VISIBLE);
                        voucherEventView.setText("使用全场任选书" + batDownloadChapterItem.getDiscountText() + "券");
                        useBookCoupon = true;
                    }
                    if (batDownloadChapterItem.getDiscountType() == 6 && isBatch) {
                        voucherLayout.setVisibility(View.VISIBLE);
                        voucherEventView.setText("使用全场任选完结书一口价" + batDownloadChapterItem.getSubtitle() + "券");
                        useBookCoupon = true;
                    }
                    // Shows the chapter count when the controller has chapter ids, e.g. 120 ids
                    // gives "整本共120章", and otherwise the plain whole-book label.
                    if (controller.getChapterIds().size() > 0) {
                        remainingChapterView.setText("整本共" + controller.getChapterIds().size() + "章");
                    } else {
                        remainingChapterView.setText("整本");
                    }
                    // The discount tag shows only with non-empty discount text: type 0 hides it,
                    // type 1 uses the gold background and text, and any other type uses the red
                    // background with gray0 text.
                    if (!TextUtils.isEmpty(batDownloadChapterItem.getDiscountText())) {
                        switch (batDownloadChapterItem.getDiscountType()) {
                            case 0:
                                discountTagView.setVisibility(View.GONE);
                                break;
                            case 1:
                                discountTagView.setVisibility(View.VISIBLE);
                                discountTagView.setText(batDownloadChapterItem.getDiscountText());
                                drawable = ResourcesCompat
                                    .getDrawable(ReaderApplication.getApplicationImp().getResources(),
                                        com.xx.reader.R.drawable.bat_download_discount_style_gold_bg, null);
                                discountTagView.setBackground(drawable);
                                discountTagView.setTextColor(ReaderApplication.getApplicationImp().getResources()
                                    .getColor(com.xx.pay.R.color.common_color_gold700));
                                break;
                            default:
                                discountTagView.setVisibility(View.VISIBLE);
                                discountTagView.setText(batDownloadChapterItem.getDiscountText());
                                drawable = ResourcesCompat
                                    .getDrawable(ReaderApplication.getApplicationImp().getResources(),
                                        com.xx.reader.R.drawable.bat_download_discount_style_red_bg, null);
                                discountTagView.setBackground(drawable);
                                discountTagView.setTextColor(ReaderApplication.getApplicationImp().getResources()
                                    .getColor(com.xx.pay.R.color.common_color_gray0));
                                break;
                        }
                    } else {
                        discountTagView.setVisibility(View.GONE);
                    }
                    // getIndex() gives the struck-through original price and getPrice() the price
                    // to pay; e.g. 500 and 350 with a non-zero discount type show "350书币" over a
                    // struck "500书币", and index becomes 350.
                    int index1 = batDownloadChapterItem.getIndex();
                    int price1 = batDownloadChapterItem.getPrice();
                    if (batDownloadChapterItem.getDiscountType() != 0) {
                        index = price1;
                        priceView.setText(index + "书币");
                        originalPriceView.setText(index1 + "书币");
                        originalPriceView.setVisibility(View.VISIBLE);
                        originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                        // Types 4 and 6 hide the card view and clear voucherShown before
                        // updateCardView; every other discounted type goes through
                        // updateVoucherView first.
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
                        index = index1;
                        priceView.setText(index + "书币");
                        originalPriceView.setVisibility(View.GONE);
                        updateVoucherView(currentItem);
                        updateCardView();
                    }
                    // Here the VIP tag depends only on isAvailable, while the chapter grid below
                    // also requires a one-price flag.
                    if (currentItem.isAvailable()) {
                        vipTagView.setVisibility(View.VISIBLE);
                    } else {
                        vipTagView.setVisibility(View.GONE);
                    }
                    logPrices("typeBook-txt");
                } else if (downloadMode == 1) {
                    downloadTipView.setVisibility(View.VISIBLE);
                    downloadTipView.setText("下载后续付费章节");
                    couponDiscountView.setVisibility(View.VISIBLE);
                    couponDiscountView.setText("起始章节：" + controller.getPromotionText());
                    chapterGridView.setVisibility(View.VISIBLE);
                    remainingChapterView.setVisibility(View.GONE);
                    discountTagView.setVisibility(View.GONE);

                    plainItems = controller.getChapterItems(false);
                    if (isBatch) {
                        displayItems = controller.getChapterItems(true);
                        discountItems = displayItems;
                        // A two-item list is judged by its first item alone: type 6 marks a
                        // one-price item, type 5 a discount item, and any other type hides the
                        // coupon row without changing either flag.
                        if (displayItems.size() == 2) {
                            if (displayItems.get(0).getDiscountType() == 6) {
                                hasOnePriceItem = true;
                                hasDiscountItem = false;
                                BatViewLogger.logAction("NormalBatViewCreater",
                                    "Chapter-ALL-DISCOUNT_STYLE_FINISH_ONE_PRICE_DISCOUNT");
                            } else if (displayItems.get(0).getDiscountType() == 5) {
                                hasDiscountItem = true;
                                hasOnePriceItem = false;
                                BatViewLogger.logAction("NormalBatViewCreater",
                                    "Chapter-ALL-DISCOUNT_STYLE_ALL_DISCOUNT");
                            } else {
                                voucherLayout.setVisibility(View.GONE);
                                BatViewLogger.logAction("NormalBatViewCreater", "Chapter-ALL-GONE llDiscountLayout");
                            }
                        } else {
                            // Longer lists are judged by the item second from last and by the
                            // first item; e.g. with five items, index 3 is checked for type 6 and
                            // index 0 for type 5.
                            BatDownloadChapterItem allItem = displayItems.get(displayItems.size() - 2);
                            BatDownloadChapterItem firstItem = displayItems.get(0);
                            hasOnePriceItem = (allItem.getDiscountType() == 6);
                            hasDiscountItem = (firstItem.getDiscountType() == 5);
                            BatViewLogger.logAction("NormalBatViewCreater",
                                "Chapter-NOALL-GONE allItem.getDiscountStyle(): " + allItem.getDiscountType()
                                    + " firstItem.getDiscountStyle(): " + firstItem.getDiscountType());
                        }
                    } else {
                        // The non-batch path fetches only the plain list and does not recompute
                        // hasOnePriceItem or hasDiscountItem.
                        displayItems = controller.getChapterItems(false);
                    }

                    // 默认第一章
                    currentItem = displayItems.get(0);
                    BatViewLogger.logAction("NormalBatViewCreater",
                        "Chapter-useNewDiscount: " + isBatch + " useNewOnePriceExist: " + hasOnePriceItem
                            + " useNewDiscountExist: " + hasDiscountItem);
                    BatViewLogger.logAction("NormalBatViewCreater",
                        "Chapter-mCurrentBatDownloadChapterItem.getIsAll(): " + currentItem.isDiscounted());
                    // Coupon-row matrix: a batch build turns useChapterCoupon on for a discount
                    // item, while a non-batch build shows the same row texts from discountItems
                    // with the coupon off.
                    if (isBatch) {
                        if (currentItem.isDiscounted()) {
                            if (hasOnePriceItem) {
                                // With a one-price item, updateCouponLayout compares this item's
                                // price to the reference item and decides the coupon flag itself.
                                updateCouponLayout(currentItem, displayItems);
                            } else if (hasDiscountItem) {
                                voucherLayout.setVisibility(View.VISIBLE);
                                voucherEventView.setText("使用全场任选书" + currentItem.getDiscountText() + "券");
                                useChapterCoupon = true;
                            } else {
                                voucherLayout.setVisibility(View.GONE);
                                useChapterCoupon = false;
                            }
                        } else {
                            if (hasDiscountItem) {
                                voucherLayout.setVisibility(View.VISIBLE);
                                voucherEventView.setText("使用全场任选书" + currentItem.getDiscountText() + "券");
                                useChapterCoupon = true;
                            } else if (hasOnePriceItem) {
                                voucherLayout.setVisibility(View.VISIBLE);
                                voucherEventView.setText("使用全场任选完结书一口价" + displayItems.get(displayItems.size() - 2)
                                    .getSubtitle() + "券");
                                useChapterCoupon = false;
                            } else {
                                voucherLayout.setVisibility(View.GONE);
                                useChapterCoupon = false;
                            }
                        }
                    } else {
                        if (currentItem.isDiscounted()) {
                            if (hasOnePriceItem) {
                                voucherLayout.setVisibility(View.VISIBLE);
                                voucherEventView
                                    .setText(
                                        "使用全场任选完结书一口价" + discountItems.get(discountItems.size() - 2).getSubtitle() + "券");
                                useChapterCoupon = false;
                            } else if (hasDiscountItem) {
                                voucherLayout.setVisibility(View.VISIBLE);
                                voucherEventView.setText("使用全场任选书" + discountItems.get(0).getDiscountText() + "券");
                                useChapterCoupon = false;
                            } else {
                                voucherLayout.setVisibility(View.GONE);
                                useChapterCoupon = false;
                            }
                        } else {
                            if (hasDiscountItem) {
                                voucherLayout.setVisibility(View.VISIBLE);
                                voucherEventView.setText("使用全场任选书" + discountItems.get(0).getDiscountText() + "券");
                                useChapterCoupon = false;
                            } else if (hasOnePriceItem) {
                                voucherLayout.setVisibility(View.VISIBLE);
                                voucherEventView
                                    .setText(
                                        "使用全场任选完结书一口价" + discountItems.get(discountItems.size() - 2).getSubtitle() + "券");
                                useChapterCoupon = false;
                            } else {
                                voucherLayout.setVisibility(View.GONE);
                                useChapterCoupon = false;
                            }
                        }
                    }
                    // Set by the coupon row: first tries to restore the one-price selection saved
                    // in createParam's mode; failing that, a two-item list selects item 0 and a
                    // longer one the item second from last, e.g. index 3 of 5.
                    if (useOnePriceCoupon) {
                        if (!trySelectOnePriceItem()) {
                            if (displayItems.size() == 2) {
                                displayItems.get(0).setSelected(true);
                                currentItem = displayItems.get(0);
                            } else {
                                displayItems.get(0).setSelected(false);
                                displayItems.get(displayItems.size() - 2).setSelected(true);
                                currentItem = displayItems.get(displayItems.size() - 2);
                            }
                        }
                        voucherLayout.setVisibility(View.VISIBLE);
                        voucherEventView.setText("使用全场任选完结书一口价" + currentItem.getSubtitle()
                            + "券");
                        useChapterCoupon = true;
                    }
                    // A non-batch build with only a one-price item repeats the same selection, so
                    // the grid opens on the one-price item instead of the first chapter.
                    if (!isBatch) {
                        if (hasOnePriceItem && !hasDiscountItem) {
                            if (!trySelectOnePriceItem()) {
                                if (displayItems.size() == 2) {
                                    displayItems.get(0).setSelected(true);
                                    currentItem = displayItems.get(0);
                                } else {
                                    displayItems.get(0).setSelected(false);
                                    displayItems.get(displayItems.size() - 2).setSelected(true);
                                    currentItem = displayItems.get(displayItems.size() - 2);
                                }
                            }
                        }
                    }
                    // On first creation, with only a one-price item, pickListByAll keeps the batch
                    // list when the selected item is discounted and otherwise binds the plain
                    // list; later builds just replace the adapter's items.
                    if (buyAdapter == null) {
                        if (hasOnePriceItem && !hasDiscountItem) {
                            displayItems = pickListByAll(currentItem, plainItems, displayItems);
                        }
                        buyAdapter = new BatDownloadBuyAdapter(context, displayItems);
                        chapterGridView.setAdapter(buyAdapter);
                        buyAdapter.notifyDataSetChanged();
                    } else {
                        buyAdapter.setChapterItems(displayItems);
                    }
                    couponDiscountView.setText("起始章节：" + controller.getPromotionText());
                    // The one-price flags are recomputed from the final currentItem so startBuy
                    // routes the selection made above.
                    if (currentItem.isDiscounted()
                        && currentItem.getDiscountType() == 4) {
                        isBookOnePrice = true;
                    } else {
                        isBookOnePrice = false;
                    }
                    if (currentItem.isDiscounted()
                        && currentItem.getDiscountType() == 6) {
                        isNewOnePrice = true;
                    } else {
                        isNewOnePrice = false;
                    }
                    // A welfare item counts only while the controller is buying chapters;
                    // welfareSubType is written into the pay result later.
                    if (currentItem.isWelfare() && controller.isBuyingChapter()) {
                        welfareSubType = 1;
                    } else {
                        welfareSubType = 0;
                    }
                    // Same pricing as the whole-book card, applied to the item picked above.
                    int index1 = currentItem.getIndex();
                    int price1 = currentItem.getPrice();
                    if (currentItem.getDiscountType() != 0) {
                        index = price1;
                        priceView.setText(index + "书币");
                        originalPriceView.setText(index1 + "书币");
                        originalPriceView.setVisibility(View.VISIBLE);
                        originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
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
                        index = index1;
                        priceView.setText(index + "书币");
                        originalPriceView.setVisibility(View.GONE);
                        updateVoucherView(currentItem);
                        updateCardView();
                    }
                    // The VIP tag shows only for a one-price item (type 4 or 6) that is also
                    // available.
                    if ((isBookOnePrice || isNewOnePrice) && currentItem.isAvailable()) {
                        vipTagView.setVisibility(View.VISIBLE);
                    } else {
                        vipTagView.setVisibility(View.GONE);
                    }
                    logPrices("chapter-txt");
                    // The ids to buy follow the selected item and are refreshed on each grid click
                    // that is not locked.
                    buyChapterIds = currentItem.getChapterIds();
                    // On a grid tap the handler picks which list backs the grid from the item's
                    // discount state and the two presence flags, refetches the item at the same
                    // position from that list, updates the coupon row, then reprices and refreshes
                    // the balance.
                    chapterGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                            QRLogger.log("ronaldo*batdownload gridview*" + position);
                            BatViewLogger.logAction("NormalBatViewCreater", "onItemClick-position: " + position);
                            BatDownloadChapterItem batDownloadChapterItem = displayItems.get(position);
                            BatViewLogger.logAction("NormalBatViewCreater",
                                "onItemClick-batDownloadChapterItem.getIsAll(): " + batDownloadChapterItem.isDiscounted()
                                    + " batDownloadChapterItem.getDiscountStyle(): " + batDownloadChapterItem
                                    .getDiscountType());
                            BatViewLogger.logAction("NormalBatViewCreater",
                                "onItemClick-useNewOnePriceExist: " + hasOnePriceItem + " useNewDiscountExist: "
                                    + hasDiscountItem);
                            // Discounted items: with only a one-price item the batch list is used
                            // and updateCouponLayout sets the coupon; with a discount item and
                            // type 4 the plain list is used with the coupon off.
                            if (batDownloadChapterItem.isDiscounted()) {
                                if (hasOnePriceItem && !hasDiscountItem) {
                                    displayItems = discountItems;
                                    batDownloadChapterItem = displayItems
                                        .get(position);
                                    updateCouponLayout(batDownloadChapterItem, displayItems);
                                } else if (hasDiscountItem && batDownloadChapterItem
                                    .getDiscountType() == 4) {
                                    isBookOnePrice = true;
                                    if (hasDiscountItem) {
                                        displayItems = plainItems;
                                        batDownloadChapterItem = displayItems
                                            .get(position);
                                        voucherEventView.setText("使用全场任选书" + discountItems.get(0)
                                            .getDiscountText() + "券");
                                        voucherLayout.setVisibility(View.VISIBLE);
                                        useChapterCoupon = false;
                                    }
                                } else if (hasOnePriceItem && hasDiscountItem) {
                                    if (isBatch) {
                                        displayItems = discountItems;
                                        batDownloadChapterItem = displayItems
                                            .get(position);
                                        isNewOnePrice = true;
                                        voucherLayout.setVisibility(View.VISIBLE);
                                        voucherEventView
                                            .setText(
                                                "使用全场任选完结书一口价" + batDownloadChapterItem.getSubtitle() + "券");
                                        useChapterCoupon = true;
                                    } else {
                                        displayItems = plainItems;
                                        batDownloadChapterItem = displayItems
                                            .get(position);
                                        isNewOnePrice = false;
                                        voucherLayout.setVisibility(View.VISIBLE);
                                        voucherEventView
                                            .setText(
                                                "使用全场任选完结书一口价" + discountItems.get(discountItems.size() - 2)
                                                    .getSubtitle() + "券");
                                        useChapterCoupon = false;
                                    }
                                }
                            } else {
                                if (hasOnePriceItem && !hasDiscountItem) {
                                    displayItems = plainItems;
                                    batDownloadChapterItem = displayItems
                                        .get(position);
                                    voucherLayout.setVisibility(View.VISIBLE);
                                    voucherEventView
                                        .setText(
                                            "使用全场任选完结书一口价" + discountItems.get(discountItems.size() - 2).getSubtitle()
                                                + "券");
                                    useChapterCoupon = false;
                                } else if (hasOnePriceItem && hasDiscountItem) {
                                    if (isBatch) {
                                        displayItems = discountItems;
                                        batDownloadChapterItem = displayItems
                                            .get(position);
                                        voucherEventView.setText("使用全场任选书" + batDownloadChapterItem
                                            .getDiscountText() + "券");
                                        voucherLayout.setVisibility(View.VISIBLE);
                                        useChapterCoupon = true;
                                    } else {
                                        displayItems = plainItems;
                                        batDownloadChapterItem = displayItems
                                            .get(position);
                                        voucherEventView.setText("使用全场任选书" + discountItems.get(0)
                                            .getDiscountText() + "券");
                                        voucherLayout.setVisibility(View.VISIBLE);
                                        useChapterCoupon = false;
                                    }
                                }
                            }
                            // Flags, VIP tag and welfare type are recomputed for the newly chosen
                            // item in the same way createView does.
                            currentItem = batDownloadChapterItem;
                            if (currentItem.isDiscounted()
                                && currentItem.getDiscountType() == 4) {
                                isBookOnePrice = true;
                            } else {
                                isBookOnePrice = false;
                            }
                            if (currentItem.isDiscounted()
                                && currentItem.getDiscountType() == 6) {
                                isNewOnePrice = true;
                            } else {
                                isNewOnePrice = false;
                            }
                            if ((isBookOnePrice || isNewOnePrice) && currentItem.isAvailable()) {
                                vipTagView.setVisibility(View.VISIBLE);
                            } else {
                                vipTagView.setVisibility(View.GONE);
                            }
                            if (currentItem.isWelfare() && controller.isBuyingChapter()) {
                                welfareSubType = 1;
                            } else {
                                welfareSubType = 0;
                            }
                            // Exactly one item is marked selected, the one at the tapped position
                            // in the list now bound; findSelectedIndex later reads this mark.
                            for (int i = 0; i < displayItems.size(); i++) {
                                BatDownloadChapterItem item = displayItems.get(i);
                                if (i == position) {
                                    item.setSelected(true);
                                } else {
                                    item.setSelected(false);
                                }
                            }
                            buyAdapter.setChapterItems(displayItems);
                            // A locked item turns off auto-buy and hides the buy view, skipping
                            // the price and balance refresh; the lock state is read from the item
                            // taken from the chosen list.
                            boolean isLocked = batDownloadChapterItem.isLocked();
                            boolean isDiscounted = batDownloadChapterItem.isDiscounted();
                            if (isLocked) {
                                controller.setAutoBuy(false);
                                buyView.setVisibility(View.GONE);
                            } else {
                                buyChapterIds = currentItem.getChapterIds();
                                // Both prices are read from the possibly swapped list at the
                                // tapped position, which is the same object as currentItem.
                                int index1 = displayItems.get(position).getIndex();//原价
                                int price1 = displayItems.get(position).getPrice();
                                if (currentItem.getDiscountType() != 0) {
                                    index = price1;
                                    priceView.setText(index + "书币");
                                    originalPriceView.setText(index1 + "书币");
                                    originalPriceView.setVisibility(View.VISIBLE);
                                    originalPriceView.getPaint()
                                        .setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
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
                                    index = index1;
                                    priceView.setText(index + "书币");
                                    originalPriceView.setVisibility(View.GONE);
                                    updateVoucherView(currentItem);
                                    updateCardView();
                                }

                                //控制卡券呈现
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

                                // Passing true lets refreshBalance send the "event_P123" statistic
                                // when the user must top up.
                                UserBalance userBalance = controller.getUserBalance();
                                refreshBalance(userBalance, true);
                            }
                            logPrices("chapter-txt-onItemClick");
                            EventTrackAgent.trackAdapterItemClickWith(this, adapterView, view, position, id);
                        }
                    });
                }
            } else {
                // Non-"txt" books take the whole-book card with a title built from
                // onlineBook.getImageUrl(); only useEpubCoupon is used here.
                totalAutoDownloadLayout.setVisibility(View.GONE);
                downloadTipView.setVisibility(View.VISIBLE);
                downloadTipView.setText("购买《" + onlineBook.getImageUrl() + "》");
                couponDiscountView.setVisibility(View.GONE);
                chapterGridView.setVisibility(View.GONE);
                remainingChapterView.setVisibility(View.VISIBLE);
                Drawable drawable = ResourcesCompat
                    .getDrawable(ReaderApplication.getApplicationImp().getResources(),
                        com.xx.reader.R.drawable.batdownload_grid_item_select, null);

                ColorDrawableUtils.tintDrawables(ReaderApplication.getApplicationImp().getResources()
                    .getColor(com.xx.pay.R.color.common_color_blue500), drawable);
                remainingChapterView.setBackground(drawable);
                if (controller.getChapterIds().size() > 0) {
                    remainingChapterView.setText("整本共" + controller.getChapterIds().size() + "章");
                } else {
                    remainingChapterView.setText("整本");
                }
                if (isBatch) {
                    batDownloadChapterItem = controller.getCurrentChapterItem();
                } else {
                    batDownloadChapterItem = controller.getFirstChapterItem();
                }
                currentItem = batDownloadChapterItem;
                // Types 5 and 6 on a batch build show the coupon row and turn useEpubCoupon on,
                // matching the whole-book "txt" branch.
                if (batDownloadChapterItem.getDiscountType() == 5 && isBatch) {
                    voucherLayout.setVisibility(View.VISIBLE);
                    voucherEventView.setText("使用全场任选书" + batDownloadChapterItem.getDiscountText() + "券");
                    useEpubCoupon = true;
                }
                if (batDownloadChapterItem.getDiscountType() == 6 && isBatch) {
                    voucherLayout.setVisibility(View.VISIBLE);
                    voucherEventView
                        .setText("使用全场任选完结书一口价" + batDownloadChapterItem.getSubtitle() + "券");
                    useEpubCoupon = true;
                }
                if (!TextUtils.isEmpty(batDownloadChapterItem.getDiscountText())) {
                    switch (batDownloadChapterItem.getDiscountType()) {
                        case 0:
                            discountTagView.setVisibility(View.GONE);
                            break;
                        case 1:
                            discountTagView.setVisibility(View.VISIBLE);
                            discountTagView.setText(batDownloadChapterItem.getDiscountText());
                            drawable = ResourcesCompat
                                .getDrawable(ReaderApplication.getApplicationImp().getResources(),
                                    com.xx.reader.R.drawable.bat_download_discount_style_gold_bg, null);
                            discountTagView.setBackground(drawable);
                            discountTagView.setTextColor(ReaderApplication.getApplicationImp().getResources()
                                .getColor(com.xx.pay.R.color.common_color_gold700));
                            break;
                        default:
                            discountTagView.setVisibility(View.VISIBLE);
                            discountTagView.setText(batDownloadChapterItem.getDiscountText());
                            drawable = ResourcesCompat
                                .getDrawable(ReaderApplication.getApplicationImp().getResources(),
                                    com.xx.reader.R.drawable.bat_download_discount_style_red_bg, null);
                            discountTagView.setBackground(drawable);
                            discountTagView.setTextColor(ReaderApplication.getApplicationImp().getResources()
                                .getColor(com.xx.pay.R.color.common_color_gray0));
                            break;
                    }
                } else {
                    discountTagView.setVisibility(View.GONE);
                }
                int index1 = batDownloadChapterItem.getIndex();
                int price1 = batDownloadChapterItem.getPrice();
                if (currentItem.getDiscountType() != 0) {
                    index = price1;
                    priceView.setText(index + "书币");
                    originalPriceView.setText(index1 + "书币");
                    originalPriceView.setVisibility(View.VISIBLE);
                    originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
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
                    index = index1;
                    priceView.setText(index + "书币");
                    originalPriceView.setVisibility(View.GONE);
                    updateVoucherView(currentItem);
                    updateCardView();
                }
                if (currentItem.isAvailable()) {
                    vipTagView.setVisibility(View.VISIBLE);
                } else {
                    vipTagView.setVisibility(View.GONE);
                }
                logPrices("epub");
            }
        }
        // Both a voucher and a card show the card layout with the divider; either one alone shows
        // the layout without it; neither hides the layout.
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
        // Passing false fills the buttons without sending the top-up statistic.
        refreshBalance(controller.getUserBalance(), false);
        // The button acts on the text refreshBalance gave it: "立即购买" starts the purchase, "充值购买"
        // opens charging for needChargeAmount; any other text only records the click.
        buyNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String buyText = buyNowButton.getText().toString();
                if (buyText.contains("立即购买")) {
                    startBuy(controller);
                } else if (buyText.contains("充值购买")) {
                    //充值
                    JSPay jsPay = new JSPay(activity);
                    // Charging uses the shortfall computed by the last refreshBalance call and
                    // registers an empty IChargeNextTask when the activity is a
                    // ReaderBaseActivity.
                    jsPay.startChargeDirectly(activity, needChargeAmount, paySource);
                    hideBubble();
                    if (activity instanceof ReaderBaseActivity) {
                        ((ReaderBaseActivity) activity).setChargeNextTask(new IChargeNextTask() {});
                    }
                    Map<String, String> map = new HashMap<>();
                    map.put("A97", paySource);
                    RDM.stat("event_P124", map, ReaderApplication.getApplicationImp());
                }
                EventTrackAgent.onClick(v);
            }
        });
        // Twin of the buyNowButton listener for the two-button layout shown when isCoinMode is
        // true.
        chargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String buyText = chargeButton.getText().toString();
                if (buyText.contains("立即购买")) {
                    startBuy(controller);
                } else if (buyText.contains("充值购买")) {
                    JSPay jsPay = new JSPay(activity);
                    jsPay.startChargeDirectly(activity, needChargeAmount, paySource);
                    if (activity instanceof ReaderBaseActivity) {
                        ((ReaderBaseActivity) activity).setChargeNextTask(new IChargeNextTask() {});
                    }
                    hideBubble();
                    Map<String, String> map = new HashMap<>();
                    map.put("A97", paySource);
                    RDM.stat("event_P124", map, ReaderApplication.getApplicationImp());
                }
                EventTrackAgent.onClick(v);
            }
        });
        // One BuyBtnParam is reused for both reports: the mode 2 report keeps the mode 1 flags
        // except the ones set again.
        BuyBtnParam param = new BuyBtnParam();
        param.setMode(1);
        param.setShowBuyOne(false);
        param.setShowBuyTwo(this instanceof WelfareBatViewCreater);
        param.setShowBalance(downloadMode == 1);
        param.setShowCoupon(true);
        // The free-coin flag is set when getParamCount() returns 0.
        param.setShowFreeCoin(getParamCount() == 0);
        param.setShowDiscount(this instanceof WelfareBatViewCreater);
        reportExposure(buyOneButton, param);
        param.setMode(2);
        param.setShowBuyOne(false);
        param.setShowPrice(false);
        reportExposure(buyView, param);
        // Opens the VIP page with the source tag "by063".
        buyOneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JumpActivityUtil.openVipPage(activity, "by063");
                EventTrackAgent.onClick(view);
            }
        });
        // Toggles the coupon for the active branch, sets createParam's batch flag to match the new
        // state and rebuilds the panel through createView.
        voucherLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sourceTag.equals("txt")) {
                    if (downloadMode == 2) {
                        if (useBookCoupon) {
                            useBookCoupon = false;
                            createParam.setBatch(false);
                            createView();
                        } else {
                            useBookCoupon = true;
                            createParam.setBatch(true);
                            createView();
                        }
                    } else if (downloadMode == 1) {
                        // The selected grid index is saved into createParam's mode before the
                        // rebuild so trySelectOnePriceItem can select the same entry again.
                        int selectIndex = findSelectedIndex();
                        createParam.setMode(selectIndex);
                        BatDownloadChapterItem allItem = displayItems.get(displayItems.size() - 2);
                        BatDownloadChapterItem rightItem = displayItems.get(0);
                        if (useChapterCoupon) {
                            useOnePriceCoupon = false;
                            useChapterCoupon = false;
                            createParam.setBatch(false);
                            createView();
                        } else {
                            // The one-price selection is forced only when a one-price item exists
                            // without a discount item; the chapter coupon is turned on in both
                            // cases.
                            if (hasOnePriceItem && !hasDiscountItem) {
                                useOnePriceCoupon = true;
                            } else {
                                useOnePriceCoupon = false;
                            }
                            useChapterCoupon = true;
                            createParam.setBatch(true);
                            createView();
                        }
                    }
                } else {
                    if (useEpubCoupon) {
                        useEpubCoupon = false;
                        createParam.setBatch(false);
                        createView();
                    } else {
                        useEpubCoupon = true;
                        createParam.setBatch(true);
                        createView();
                    }
                }
                EventTrackAgent.onClick(v);
            }
        });
    }

    /**
     * Routes a purchase from the state left by createView or the grid handler. One-price flags win
     * first, as whole-book pays with coupon flag 0 (type 4) or 1 (type 6). Otherwise payMode 2
     * uses a BookPayWorker for "cteb", a whole-book pay in downloadMode 2 or a chapter download;
     * payMode 1 always pays for the whole book.
     */
    protected void startBuy(BatDownloadTotalController controller) {
        QRLogger.log("ronaldo*bookformat" + controller.getBookName());
        QRLogger.log("ronaldo*mIsChapterBookOnePrice" + isBookOnePrice);
        QRLogger.log("ronaldo*mIsChapterNewOnePrice" + isNewOnePrice);
        // 优先按照按本打包购买
        if (isBookOnePrice) {
            payBook(controller, 0);
            return;
        }
        if (isNewOnePrice) {
            payBook(controller, 1);
            return;
        }
        if (payMode == 2) {
            // An empty sourceTag with payMode 2 starts nothing.
            if (!TextUtils.isEmpty(sourceTag)) {
                if (sourceTag.equals("cteb")) {
                    Map<String, String> map = new HashMap<>();
                    map.put("bid", onlineBook.getCoverUrl());
                    map.put("word", "0");
                    RDM.stat("event_P137", map, ReaderApplication.getApplicationImp());
                    BookPayWorker bookPayWorker = new BookPayWorker(totalController.getActivity(),
                        onlineBook.getCoverUrl());
                    // Pay type 4 with the epub coupon as 1 or 0; success turns auto-buy on and
                    // hides the buy view, while failure only reports statistics.
                    bookPayWorker.setCouponFlag(useEpubCoupon ? 1 : 0);
                    bookPayWorker.setPayType(4);
                    bookPayWorker.setPayListener(new BookPayListener() {
                        @Override
                        public void onPaySuccess(BookPayResult result) {
                            Map<String, String> map = new HashMap<>();
                            map.put("bid", onlineBook.getCoverUrl());

                            map.put("word", "0");
                            map.put("style", "1");
                            // "event_P138" follows each "event_P137" start report, with "style"
                            // "1" for success and "0" for failure.
                            RDM.stat("event_P138", map, ReaderApplication.getApplicationImp());

                            totalController.setAutoBuy(true);
                            buyView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onPayFailed(BookPayResult result) {
                            Map<String, String> map = new HashMap<>();
                            map.put("bid", onlineBook.getCoverUrl());
                            map.put("word", "0");
                            map.put("style", "0");
                            RDM.stat("event_P138", map, ReaderApplication.getApplicationImp());
                        }
                    });
                    bookPayWorker.start();
                } else {
                    if (downloadMode == 2) {
                        payBook(controller, useBookCoupon ? 1 : 0);
                    } else {
                        downloadChapters(controller, useChapterCoupon ? 1 : 0);
                    }
                }
            }
        } else if (payMode == 1) {
            if (sourceTag.equals("txt")) {
                payBook(controller, useBookCoupon ? 1 : 0);
            } else {
                payBook(controller, useEpubCoupon ? 1 : 0);
            }
        }
    }

    /**
     * Reports the start, then asks the controller to buy and download buyChapterIds at price index
     * with the given coupon flag; the listener reports outcomes and forwards them to the handler
     * and totalController.
     */
    private void downloadChapters(final BatDownloadTotalController controller, final int couponFlag) {
        final Map<String, String> statMap = new HashMap<String, String>();
        // The start statistic is skipped for an empty id list, though the download still starts.
        if (buyChapterIds.size() > 0) {
            statMap.put("bid", controller.getBook().getCoverUrl());
            statMap.put("uuid", controller.getBookIndex() + "");
            // The range spans first to last id, e.g. [12, 13, 14] gives "12-14" and a single [7]
            // gives "7-7".
            if (buyChapterIds.size() > 1) {
                statMap.put("buyId", String.valueOf(buyChapterIds.get(0)) + "-" + buyChapterIds.get(
                    buyChapterIds.size() - 1));
            } else if (buyChapterIds.size() == 1) {
                statMap.put("buyId",
                    String.valueOf(buyChapterIds.get(0)) + "-" + String.valueOf(buyChapterIds.get(0)));
            }
            statMap.put("word", "1");
            RDM.stat("event_P137", statMap, ReaderApplication.getApplicationImp());
        }

        // index is the price shown in priceView, so the amount sent matches what the user last
        // saw.
        controller.startChapterDownload(buyChapterIds, index, couponFlag, new ChapterBatListener() {
            @Override
            public void onChapterDownloadBegin() {
                QRLogger.log("ronaldo*BatDownloadBuyViewonChapterDownloadBegin");
            }

            @Override
            public void onChapterDownloadFailed(int i, String s) {
                QRLogger.log("ronaldo*BatDownloadBuyViewonChapterDownloadFailed");
            }

            @Override
            public void onChapterPaySuccess(ChapterPayResult chapterPayResult) {
                // statMap is shared by all callbacks, so each report rewrites the same keys and
                // adds "style" on top of the start entries.
                if (buyChapterIds.size() > 0) {
                    statMap.put("bid", controller.getBook().getCoverUrl());
                    statMap.put("uuid", controller.getBookIndex() + "");
                    if (buyChapterIds.size() > 1) {
                        statMap.put("buyId", String.valueOf(buyChapterIds.get(0)) + "-" + buyChapterIds.get(
                            buyChapterIds.size() - 1));
                    } else if (buyChapterIds.size() == 1) {
                        statMap.put("buyId",
                            String.valueOf(buyChapterIds.get(0)) + "-" + String.valueOf(buyChapterIds.get(0)));
                    }
                    statMap.put("word", "1");
                    statMap.put("style", "1");
                    RDM.stat("event_P138", statMap, ReaderApplication.getApplicationImp());
                }
                QRLogger.log("ronaldo*BatDownloadBuyViewonChapterPaySuccess");
                // Message code 999999 carries the ChapterPayResult to the handler before the
                // controller is told.
                if (handler != null) {
                    Message msg = Message.obtain();
                    msg.what = 999999;
                    msg.obj = chapterPayResult;
                    handler.sendMessage(msg);
                }
                // The welfare subtype must be set on the result before onChapterPayResult reads
                // it.
                chapterPayResult.setWelfareAllSubType(welfareSubType);
                totalController.onChapterPayResult(chapterPayResult);
            }

            @Override
            public void onChapterPayFailed(ChapterPayResult payResult) {
                if (buyChapterIds.size() > 0) {
                    statMap.put("bid", controller.getBook().getCoverUrl());
                    statMap.put("uuid", controller.getBookIndex() + "");
                    if (buyChapterIds.size() > 1) {
                        statMap.put("buyId", String.valueOf(buyChapterIds.get(0)) + "-" + buyChapterIds.get(
                            buyChapterIds.size() - 1));
                    } else if (buyChapterIds.size() == 1) {
                        statMap.put("buyId",
                            String.valueOf(buyChapterIds.get(0)) + "-" + String.valueOf(buyChapterIds.get(0)));
                    }
                    statMap.put("word", "1");
                    statMap.put("style", "0");
                    RDM.stat("event_P138", statMap, ReaderApplication.getApplicationImp());
                }

                // A failed chapter pay ends the pay state on the controller; the confirm callback
                // below starts it.
                if (totalController != null) {
                    totalController.onPayEnd();
                }
                QRLogger.log("ronaldo*BatDownloadBuyViewonChapterPayFailed");
            }

            @Override
            public void onChapterPayConfirm(ChapterPayResult chapterPayResult) {
                QRLogger.log("ronaldo*BatDownloadBuyViewonChapterPayConfirm");
                if (buyChapterIds.size() > 0) {
                    statMap.put("bid", controller.getBook().getCoverUrl());
                    statMap.put("uuid", controller.getBookIndex() + "");
                    if (buyChapterIds.size() > 1) {
                        statMap.put("buyId", String.valueOf(buyChapterIds.get(0)) + "-" + buyChapterIds.get(
                            buyChapterIds.size() - 1));
                    } else if (buyChapterIds.size() == 1) {
                        statMap.put("buyId",
                            String.valueOf(buyChapterIds.get(0)) + "-" + String.valueOf(buyChapterIds.get(0)));
                    }
                    statMap.put("word", "1");
                    statMap.put("style", "0");
                    RDM.stat("event_P138", statMap, ReaderApplication.getApplicationImp());
                }

                // Message code 999998 carries the result at the confirmation step, followed by
                // onPayStart on the controller.
                if (handler != null) {
                    Message msg = Message.obtain();
                    msg.what = 999998;
                    msg.obj = chapterPayResult;
                    handler.sendMessage(msg);
                }
                if (totalController != null) {
                    totalController.onPayStart();
                }
            }

            @Override
            public void onChapterDownloadCheckNet() {
                QRLogger.log("ronaldo*BatDownloadBuyViewonChapterDownloadCheckNet");
            }
        });
    }

    /**
     * Pays for the whole book through the controller with the given coupon flag; success reports,
     * notifies the handler, hands the result on and refreshes the buy info.
     */
    protected void payBook(BatDownloadTotalController controller, int couponFlag) {
        Map<String, String> map = new HashMap<>();
        map.put("bid", controller.getBook().getCoverUrl());
        map.put("word", "0");
        RDM.stat("event_P137", map, ReaderApplication.getApplicationImp());
        controller.startBookPay(new BookPayListener() {
            @Override
            public void onPaySuccess(BookPayResult bookPayResult) {
                Map<String, String> map = new HashMap<>();
                map.put("bid", controller.getBook().getCoverUrl());
                map.put("word", "0");
                map.put("style", "1");
                RDM.stat("event_P138", map, ReaderApplication.getApplicationImp());
                QRLogger.log("ronaldo*onPaySuccess*" + sourceTag);
                // Unlike the chapter path, message 999999 here carries no object.
                if (handler != null) {
                    Message msg = Message.obtain();
                    msg.what = 999999;
                    handler.sendMessage(msg);
                }
                // The welfare subtype is stamped before onBookPayResult, and refreshBuyInfo runs
                // after the controller has the result.
                bookPayResult.setWelfareAllSubType(welfareSubType);
                controller.onBookPayResult(bookPayResult);
                controller.refreshBuyInfo(true, null, true, false, true);
            }

            @Override
            public void onPayFailed(BookPayResult bookPayResult) {
                Map<String, String> map = new HashMap<>();
                map.put("bid", controller.getBook().getCoverUrl());
                map.put("word", "0");
                map.put("style", "0");
                RDM.stat("event_P138", map, ReaderApplication.getApplicationImp());
            }
        }, couponFlag);
    }

    /**
     * 刷新余额
     */
    public void refreshBalance(UserBalance userBalance, boolean z) {
        // Both are hidden first; updateBubble receives one of them when a top-up is needed.
        vipTwoView.setVisibility(View.GONE);
        buyTwoButton.setVisibility(View.GONE);
        // With a free-coin wait under way, only userBalance.balance counts toward payment, e.g. a
        // balance of 80 gives totalCoin 80 and the text "80潇湘币".
        long freeCoinDeadline = getFreeCoinRemaining(userBalance);
        int totalCoin = userBalance.getTotalBalance();
        String allCoin = userBalance.getTotalBalanceText();
        if (freeCoinDeadline > 0) {
            totalCoin = userBalance.balance;
            allCoin = userBalance.balance + "潇湘币";
        }
        userPaidTipView.setText(allCoin);
        // state comes from the book's getDirVersion and is 0 without a book; only state 1 sets the
        // balance exposure flag.
        int state = 0;
        if (onlineBook != null) {
            state = onlineBook.getDirVersion();
        }
        if (isCoinMode) {
            buyNowButton.setVisibility(View.GONE);
            buyTwoLayout.setVisibility(View.VISIBLE);
            // A price above the balance switches to charging, e.g. index 120 and totalCoin 100
            // give needChargeAmount 20; the statistic is sent only when z is true.
            if (index > totalCoin) {
                chargeButton.setText("充值购买");
                needChargeAmount = index - totalCoin;
                if (z) {
                    Map<String, String> statMap = new HashMap<String, String>();
                    statMap.put("A97", paySource);
                    RDM.stat("event_P123", statMap, ReaderApplication.getApplicationImp());
                }
                updateBubble(vipTwoView, userBalance, needChargeAmount);
            } else {
                chargeButton.setText("立即购买");
            }
            // In coin mode buyOneButton shows the book's getDescription() text.
            buyOneButton.setText(onlineBook.getDescription());
        } else {
            buyNowButton.setVisibility(View.VISIBLE);
            buyTwoLayout.setVisibility(View.GONE);
            if (index > totalCoin) {
                needChargeAmount = index - totalCoin;
                // The single button states the shortfall, e.g. "充值购买(需充值20书币)", and its listener
                // matches on the "充值购买" prefix.
                buyNowButton.setText("充值购买(需充值" + needChargeAmount + "书币)");
                if (z) {
                    Map<String, String> statMap = new HashMap<String, String>();
                    statMap.put("A97", paySource);
                    RDM.stat("event_P123", statMap, ReaderApplication.getApplicationImp());
                }
                updateBubble(buyTwoButton, userBalance, needChargeAmount);
            } else {
                buyNowButton.setText("立即购买");
            }
        }
        // Exposure flags for the buy buttons; the voucher flag follows the same index > totalCoin
        // test used above.
        final BuyBtnParam param = new BuyBtnParam();
        param.setMode(0);
        param.setShowBuyOne(false);
        param.setShowBuyTwo(this instanceof WelfareBatViewCreater);
        param.setShowVoucher(index > totalCoin);
        param.setShowBalance(state == 1);
        param.setShowCoupon(isCoinMode);
        param.setShowFreeCoin(getParamCount() == 0);
        param.setShowDiscount(this instanceof WelfareBatViewCreater);
        reportExposure(buyNowButton, param);
        reportExposure(chargeButton, param);

        // The free-coin tip is looked up inside buyView each time, so buyView must contain these
        // ids.
        View mFreeCoinTip = buyView.findViewById(com.xx.reader.R.id.free_coin_use_tip);
        if (freeCoinDeadline > 0) {
            mFreeCoinTip.setVisibility(View.VISIBLE);
            TextView mFreeCoinTipTV = buyView.findViewById(com.xx.reader.R.id.tv_free_coin_tip);
            ImageView mFreeCoinTipIcon = buyView.findViewById(com.xx.reader.R.id.iv_free_coin_tip_icon);
            // In night mode the icon is tinted with the tip text colour.
            if (NightModeConfig.isNightMode) {
                NightModeUtil.setImageTint(mFreeCoinTipIcon, mFreeCoinTipTV.getCurrentTextColor());
            }
            // Shows the time left in the 48-hour window, e.g. remaining 10 hours (36,000,000 ms)
            // shows 38 hours.
            mFreeCoinTipTV.setText(TimeFormatterUtils.format2HourMinute((48 * 60 * 60 * 1000) - freeCoinDeadline) + "后可用赠券");
            // Tapping the icon opens an arrow popup with the free_coin_use_tip string.
            mFreeCoinTipIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TipsPopupWindowWithArrow tipsPop = new TipsPopupWindowWithArrow(1);
                    tipsPop.show(view, context.getResources().getString(com.xx.reader.R.string.free_coin_use_tip));
                    EventTrackAgent.onClick(view);
                }
            });
        } else {
            mFreeCoinTip.setVisibility(View.GONE);
        }

    }

    /**
     * Returns how many milliseconds have passed since the most recent chapter time in currentItem,
     * or 0 when the operator is missing or exempt, the user holds no tickets or gifts, no item is
     * selected, or any chapter is older than 48 hours.
     */
    protected long getFreeCoinRemaining(UserBalance userBalance) {
        OnlineBookOperator operator = totalController.getBookOperator();
        if (operator == null || operator.isFreeCoinExempt()) {
            return 0;
        }
        if (userBalance.ticketCount + userBalance.giftCount == 0) {
            return 0;
        }
        if (currentItem == null) {
            return 0;
        }
        // The operator's clock is preferred, and the device clock is used when it reports zero or
        // less.
        long time = operator.getCurrentTime();
        if (time <= 0) {
            time = System.currentTimeMillis();
        }
        List<OnlineChapter> chapters = currentItem.getChapters();
        long remaining = 0;
        if (chapters != null && chapters.size() >= 1) {
            for (OnlineChapter onlineChapter : chapters) {
                if (onlineChapter != null) {
                    // getFileOffset() is used as the chapter's time; e.g. chapters aged 10 h and
                    // 30 h give 10 h, while one aged 50 h returns 0 at once.
                    long tmp = time - onlineChapter.getFileOffset();
                    if (tmp > 48 * 60 * 60 * 1000) {
                        return 0;
                    }
                    // 0 doubles as "unset", so a chapter age of exactly 0 is replaced by the next
                    // chapter's age.
                    if (remaining == 0) {
                        remaining = tmp;
                    } else {
                        remaining = Math.min(remaining, tmp);
                    }
                }
            }
        }
        // Null or empty chapter lists leave the result at 0, which hides the free-coin tip.
        return remaining;
    }


    /**
     * Shows the one-price coupon row using the item second from last in the list as the reference;
     * the row is hidden for a null item, a null list or a list shorter than two.
     */
    private void updateCouponLayout(BatDownloadChapterItem newChapterItem,
        ArrayList<BatDownloadChapterItem> chapterItemList) {
        if (newChapterItem == null) {
            voucherLayout.setVisibility(View.GONE);
            return;
        }
        if (chapterItemList == null) {
            voucherLayout.setVisibility(View.GONE);
            return;
        }
        if (chapterItemList.size() < 2) {
            voucherLayout.setVisibility(View.GONE);
            return;
        }
        // With no subtitle the reference subtitle is shown with the coupon off, and an empty
        // reference subtitle hides the row.
        if (newChapterItem.getSubtitle() == null) {
            String subtitle = chapterItemList.get(chapterItemList.size() - 2).getSubtitle();
            if (TextUtils.isEmpty(subtitle)) {
                voucherLayout.setVisibility(View.GONE);
                return;
            }
            voucherLayout.setVisibility(View.VISIBLE);
            voucherEventView.setText("使用全场任选完结书一口价" + subtitle + "券");
            useChapterCoupon = false;
        } else {
            int price = newChapterItem.getPrice();
            BatDownloadChapterItem originChapterItem = chapterItemList.get(chapterItemList.size() - 2);
            if (originChapterItem == null) {
                voucherLayout.setVisibility(View.GONE);
                return;
            }
            // The coupon is on when the new item costs at least the reference, e.g. 300 against
            // 300 turns it on and 250 against 300 turns it off.
            if (price < originChapterItem.getPrice()) {
                useChapterCoupon = false;
            } else {
                useChapterCoupon = true;
            }
            voucherLayout.setVisibility(View.VISIBLE);
            voucherEventView.setText("使用全场任选完结书一口价" + newChapterItem.getSubtitle() + "券");
        }
    }

    /**
     * Returns otherList when allItem is discounted and wantedList otherwise, including when
     * allItem is null.
     */
    private ArrayList<BatDownloadChapterItem> pickListByAll(BatDownloadChapterItem allItem,
        ArrayList<BatDownloadChapterItem> wantedList, ArrayList<BatDownloadChapterItem> otherList) {
        if (allItem == null) {
            return wantedList;
        }
        if (allItem.isDiscounted()) {
            return otherList;
        }
        return wantedList;
    }

    /**
     * Restores the one-price grid selection saved in createParam's mode. It requires a one-price
     * item without a discount item, chapter buying, at least three discount items, and the two
     * items before the last having equal prices with the earlier one discounted.
     */
    private boolean trySelectOnePriceItem() {
        if (!hasOnePriceItem) {
            return false;
        }
        if (hasDiscountItem) {
            return false;
        }
        if (!totalController.isBuyingChapter()) {
            return false;
        }
        if (discountItems == null) {
            return false;
        }
        if (discountItems.size() <= 2) {
            return false;
        }
        // E.g. with five discount items, index 3 is the one-price item and index 2 its neighbour;
        // the saved mode must be 3 or 2.
        BatDownloadChapterItem curItem = discountItems.get(discountItems.size() - 2);
        BatDownloadChapterItem lastItem = discountItems.get(discountItems.size() - 3);
        if (!lastItem.isDiscounted()) {
            return false;
        }
        if (curItem.getPrice() != lastItem.getPrice()) {
            return false;
        }
        int count = 0;
        if (createParam == null) {
            return false;
        }
        count = createParam.getMode();
        if (count != discountItems.size() - 2
            && count != discountItems.size() - 3) {
            return false;
        }
        // The index is checked against discountItems but applied to displayItems; on batch builds
        // both are the same list.
        displayItems.get(0).setSelected(false);
        displayItems.get(count).setSelected(true);
        currentItem = displayItems.get(count);
        return true;
    }

    /**
     * Returns the index of the first selected item, skipping null entries, and 0 for a null or
     * empty list or no selection.
     */
    private int findSelectedIndex() {
        if (displayItems == null || displayItems.isEmpty()) {
            return 0;
        }
        int count = displayItems.size();
        for (int i = 0; i < count; i += 1) {
            BatDownloadChapterItem item = displayItems.get(i);
            if (item == null) {
                continue;
            }
            if (item.isSelected()) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Logs the shown price and the struck-through original, each only while its view is visible.
     */
    private void logPrices(String tag) {
        if (priceView != null && priceView.getVisibility() == View.VISIBLE) {
            BatViewLogger.logAction("NormalBatViewCreater", tag + "-realPrice: " + priceView.getText());
        }
        if (originalPriceView != null && originalPriceView.getVisibility() == View.VISIBLE) {
            BatViewLogger.logAction("NormalBatViewCreater", tag + "-originPrice: " + originalPriceView.getText());
        }
    }
}
