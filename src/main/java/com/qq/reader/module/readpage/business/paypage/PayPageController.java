package com.qq.reader.module.readpage.business.paypage;

import com.ixlefen.readbase.position.ReadPosition;
import com.qq.reader.common.protocol.ReadOnline;
import com.qq.reader.module.bookchapter.online.ChapterInfo;
import com.qq.reader.module.readpage.business.paypage.controller.PayPageListener;

import com.qq.reader.readengine.kernel.PageIndex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the state of the chapter pay page that the read kernel draws in place of a chapter's text: the
 * pay state the reader sets (999 content, 1000 loading, 1001 failed, 1003 / 1009 buy, 1004 book end, 1005
 * download, 1008 red packet, 10038 / 10039 monthly, 10042 wait), the pay info behind it and the page's
 * options. A change of state is told to the reader screen through its {@link PayPageListener}.
 */
public class PayPageController {

    /** The pay state of a page that shows the chapter's content. */
    public static final int STATE_CONTENT = 999;

    /** The pay state while the chapter is being fetched. */
    public static final int STATE_LOADING = 1000;

    /** The page as the kernel's current page sees it: its type (the pay state) and what it offers. */
    public static class PageInfo {

        private final PayInfo payInfo;

        private boolean batchBuy;

        private int price;

        private int balance;

        private String discountInfo;

        private String tipText;

        public PageInfo(PayInfo payInfo) {
            this.payInfo = payInfo;
        }

        /** The pay state of the page: 999 for content, a pay state otherwise. */
        public int getPageType() {
            return payInfo.getStatus();
        }

        public PayInfo getPayInfo() {
            return payInfo;
        }

        /** The online pay state of the page (1003 free part ended, 1009 paid chapter, 999 content). */
        public int getOnlineType() {
            return payInfo.getStatus();
        }

        /** Whether the page offers buying several chapters at once rather than the one chapter. */
        public boolean isBatchBuy() {
            return batchBuy;
        }

        public void setBatchBuy(boolean batchBuy) {
            this.batchBuy = batchBuy;
        }

        /** The price in book coins of what the page offers. */
        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        /** The user's balance in book coins. */
        public int getBalance() {
            return balance;
        }

        public void setBalance(int balance) {
            this.balance = balance;
            payInfo.getBalanceInfo().balance = balance;
        }

        public String getDiscountInfo() {
            return discountInfo;
        }

        public void setDiscountInfo(String discountInfo) {
            this.discountInfo = discountInfo;
        }

        public String getTipText() {
            return tipText;
        }

        public void setTipText(String tipText) {
            this.tipText = tipText;
        }
    }

    /** The pay page with what it shows: its pay type, texts, monthly offer and pay options. */
    public static class PayPage extends com.qq.reader.module.readpage.business.paypage.PayPage {

        private int payType = STATE_CONTENT;

        private String statusText;

        private boolean makeupBuy;

        private boolean monthlyUser;

        private String monthlyPaidText;

        private int monthlyButtonCount;

        private int payAmount;

        private boolean downloaded;

        private final List<PayItem> items = new ArrayList<>();

        private ChapterInfo chapterInfo;

        public PayPage(PayInfo payInfo) {
            super(payInfo);
        }

        /** The chapter the page asks to buy, or null before the reader set it. */
        public ChapterInfo getChapterInfo() {
            return chapterInfo;
        }

        public void setChapterInfo(ChapterInfo chapterInfo) {
            this.chapterInfo = chapterInfo;
        }

        /** The chapter the page stands for; the reader reopens it once the chapter is paid or unlocked. */
        public ChapterInfo getCurrentChapter() {
            return chapterInfo;
        }

        public PageIndex getPageIndex() {
            return getPayInfo().getPageIndex();
        }

        /** Where reading stopped at the page (its chapter and offset), or null without a point. */
        public ReadPosition getReadPosition() {
            return getPayInfo().getPoint() != null ? new ReadPosition(getPayInfo().getPoint()) : null;
        }

        /** The page's pay type: the pay state it shows, or the login channel (1 QQ, 2 WeChat, -1 other) of a login prompt. */
        public int getPayType() {
            return payType;
        }

        public void setPayType(int payType) {
            this.payType = payType;
        }

        public String getStatusText() {
            return statusText;
        }

        public void setStatusText(String statusText) {
            this.statusText = statusText;
        }

        /** Whether the purchase makes up chapters missed earlier (buys them too). */
        public boolean isMakeupBuy() {
            return makeupBuy;
        }

        public void setMakeupBuy(boolean makeupBuy) {
            this.makeupBuy = makeupBuy;
        }

        public boolean isMonthlyUser() {
            return monthlyUser;
        }

        public void setMonthlyUser(boolean monthlyUser) {
            this.monthlyUser = monthlyUser;
        }

        public String getMonthlyPaidText() {
            return monthlyPaidText;
        }

        public void setMonthlyPaidText(String monthlyPaidText) {
            this.monthlyPaidText = monthlyPaidText;
        }

        public int getMonthlyButtonCount() {
            return monthlyButtonCount;
        }

        public void setMonthlyButtonCount(int monthlyButtonCount) {
            this.monthlyButtonCount = monthlyButtonCount;
        }

        /** The amount in book coins the page asks for. */
        public int getPayAmount() {
            return payAmount;
        }

        public void setPayAmount(int payAmount) {
            this.payAmount = payAmount;
        }

        /** Whether the chapter behind the page is already downloaded. */
        public boolean isDownloaded() {
            return downloaded;
        }

        public void setDownloaded(boolean downloaded) {
            this.downloaded = downloaded;
        }

        public ReadOnline.ReadOnlineResult getReadOnlineResult() {
            return getPayInfo().getReadOnlineResult();
        }

        public void setReadOnlineResult(ReadOnline.ReadOnlineResult readOnlineResult) {
            getPayInfo().setReadOnlineResult(readOnlineResult);
        }

        /** The online-read result that brought the price of the page. */
        public ReadOnline.ReadOnlineResult getReadResult() {
            return getPayInfo().getReadOnlineResult();
        }

        /** The chapter is for VIP members (the online result's type 2). */
        public boolean isVipPrice() {
            ReadOnline.ReadOnlineResult r = getReadOnlineResult();
            return r != null && r.getResultType() == 2;
        }

        /** The chapter's price is discounted (its discounted price below its price). */
        public boolean isDiscount() {
            ReadOnline.ReadOnlineResult r = getReadOnlineResult();
            return r != null && r.getDiscountPrice() < r.getTotalPrice();
        }

        /** A discount that makes the chapter free (its discounted price 0, its price not). */
        public boolean isDiscountFree() {
            ReadOnline.ReadOnlineResult r = getReadOnlineResult();
            return r != null && r.getTotalPrice() > 0 && r.getDiscountPrice() == 0;
        }

        public void addItem(PayItem item) {
            if (item != null && !items.contains(item)) {
                items.add(item);
            }
        }

        public List<PayItem> getItems() {
            return Collections.unmodifiableList(items);
        }
    }

    private final PayInfo payInfo = new PayInfo();

    private final PayPage payPage = new PayPage(payInfo);

    private final PageInfo pageInfo = new PageInfo(payInfo);

    private PayPageListener payPageListener;

    public PayPageController() {
    }

    public PayPageController(PayPageListener listener) {
        this.payPageListener = listener;
    }

    public void setPayPageListener(PayPageListener listener) {
        this.payPageListener = listener;
    }

    public PayInfo getPayInfo() {
        return payInfo;
    }

    /** The pay info under its older name: the state the page was last set to, with its result. */
    public PayInfo getPayState() {
        return payInfo;
    }

    public PayPage getPayPage() {
        return payPage;
    }

    public PageInfo getCurrentPage() {
        return pageInfo;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    /** Sets the page's pay state; a changed state is told to the listener. */
    public void setPayState(int payState) {
        int old = payInfo.getStatus();
        payInfo.setStatus(payState);
        payPage.setPayType(payState);
        if (old != payState && payPageListener != null) {
            payPageListener.payPageStatusChanged();
        }
    }

    public int getStatus() {
        return payInfo.getStatus();
    }

    public int getState() {
        return payInfo.getStatus();
    }

    /** The pay state that decides the page's pay popup (1003, 1009, 10038, 10039 keep the pay page). */
    public int getPayCode() {
        return payInfo.getStatus();
    }

    public boolean isLoading() {
        return payInfo.getStatus() == STATE_LOADING;
    }

    /** Tells the listener again so the page is redrawn with its current state. */
    public void refresh() {
        if (payPageListener != null) {
            payPageListener.payPageStatusChanged();
        }
    }

    /** Clears the page's texts and result before a new chapter's pay state is set. */
    public void resetPayInfo() {
        payInfo.reset();
        payInfo.setPageIndex(PageIndex.current);
        payInfo.setPoint(null);
        payPage.setPayType(payInfo.getStatus());
        payPage.setStatusText(null);
        payPage.setMakeupBuy(false);
    }
}
