package com.qq.reader.module.batDownload.controller;

import android.text.SpannableString;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.charge.voucher.entity.UserBalance;
import com.qq.reader.cservice.buy.book.BookPayListener;
import com.qq.reader.cservice.buy.book.BookPayResult;
import com.qq.reader.cservice.buy.chapter.ChapterPayResult;
import com.qq.reader.cservice.download.chapter.ChapterBatListener;
import com.qq.reader.module.batDownload.model.BatDownloadChapterItem;
import com.qq.reader.module.bookchapter.online.OnlineBook;
import com.qq.reader.module.bookchapter.online.OnlineBookOperator;

import java.util.ArrayList;
import java.util.List;

/**
 * 主控制器
 */
public class BatDownloadTotalController {

    /**
     * Read only through the getters below; nothing in this class assigns them.
     */
    private ReaderBaseActivity activity;
    private int bookIndex;

    public ReaderBaseActivity getActivity() {
        return activity;
    }

    public int getBookIndex() {
        return bookIndex;
    }

    /**
     * Returns false.
     */
    public boolean isBuying() {
        return false;
    }

    public void onBookPayResult(BookPayResult payResult) {
    }

    public void onPayStart() {
    }

    public void onPayEnd() {
    }

    public void onChapterPayResult(ChapterPayResult payResult) {
    }

    public void startBookPay(BookPayListener payListener, int activityType) {
    }

    public void startChapterDownload(ArrayList<Integer> chapterIdList, int type, int trace, ChapterBatListener listener) {
    }

    /**
     * The flags pick what to reload. The VIP success callback passes force, null ids, voucher and
     * coupon on, balance off.
     */
    public void refreshBuyInfo(boolean forceRefresh, ArrayList<Integer> chapterIds, boolean getVoucher, boolean getCoupon, boolean getBalance) {
    }

    public ArrayList<Integer> getSelectedChapterIds() {
        return null;
    }

    /**
     * Used as a percent: getItemPrice multiplies each type-5 chapter price by it and divides by
     * 100.
     */
    public int getDiscountRate() {
        return 0;
    }

    public String getBookName() {
        return "";
    }

    public int getSelectedCount() {
        return 0;
    }

    /**
     * Returns null; updateCardView hides the card on null or empty text.
     */
    public SpannableString buildCardText(int bookIndex) {
        return null;
    }

    /**
     * Also used as a percent by getItemPrice for non-type-5 items.
     */
    public int getPrice() {
        return 0;
    }

    public int getTrace() {
        return 0;
    }

    public String getSourceTag() {
        return "";
    }

    public boolean isSelectAll() {
        return false;
    }

    public int getTotalPrice() {
        return 0;
    }

    /**
     * Returns null; getBookId and updateVoucherView check for that before using the book.
     */
    public OnlineBook getBook() {
        return null;
    }

    public OnlineBookOperator getBookOperator() {
        return null;
    }

    public BatDownloadChapterItem getCurrentChapterItem() {
        return null;
    }

    public BatDownloadChapterItem getFirstChapterItem() {
        return null;
    }

    public ArrayList<BatDownloadChapterItem> getChapterItems(boolean isUnlock) {
        return null;
    }

    public List<Integer> getDownloadChapterIds() {
        return null;
    }

    public UserBalance getUserBalance() {
        return null;
    }

    public BatDownloadChapterItem getChapterItem(boolean isVisitor) {
        return null;
    }

    public void setAutoBuy(boolean autoDownload) {
    }

    public boolean isVip() {
        return false;
    }

    public boolean isAutoBuy() {
        return false;
    }
}
