package com.qq.reader.module.readpage.business.paypage;

import com.ixlefen.readbase.model.ReadPoint;
import com.qq.reader.common.charge.voucher.model.PayReward;
import com.qq.reader.common.protocol.ReadOnline;
import com.qq.reader.module.readpage.business.paypage.model.IdeaInfo;
import com.qq.reader.readengine.kernel.PageIndex;

/**
 * What a chapter's pay page shows and acts on: its status (the pay state the reader set: 999 content, 1000
 * loading, 1001 failed, 1003 / 1009 buy, 1004 book end, 1005 download, 10038 / 10039 monthly, 10042 wait),
 * the chapter (id, title, auto-buy), the texts (notice, tip, message, error code), the online-read result
 * that brought the price, the user's balance, the voucher the purchase can use and the author's idea. As an event its action type is the event
 * id the reader screen acts on.
 */
public class PayInfo extends PayEvent {

    /** The user's balance in book coins as the pay page was built. */
    public static class BalanceInfo {
        public int balance;

        public BalanceInfo() {
        }

        public BalanceInfo(int balance) {
            this.balance = balance;
        }
    }

    private int status = 999;

    private int chapterId;

    private String chapterTitle;

    private boolean autoBuy;

    private String notice;

    private String tip;

    private String message;

    private int errorCode;

    private boolean shareEnabled;

    private ReadOnline.ReadOnlineResult readOnlineResult;

    private BalanceInfo balanceInfo = new BalanceInfo();

    private IdeaInfo ideaInfo;

    private PageIndex pageIndex = PageIndex.current;

    private ReadPoint point;

    private PayReward voucher;

    public void setActionType(int actionType) {
        this.eventId = actionType;
    }

    public int getActionType() {
        return eventId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public void setChapterTitle(String chapterTitle) {
        this.chapterTitle = chapterTitle;
    }

    public boolean isAutoBuy() {
        return autoBuy;
    }

    public void setAutoBuy(boolean autoBuy) {
        this.autoBuy = autoBuy;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isShareEnabled() {
        return shareEnabled;
    }

    public void setShareEnabled(boolean shareEnabled) {
        this.shareEnabled = shareEnabled;
    }

    public ReadOnline.ReadOnlineResult getReadOnlineResult() {
        return readOnlineResult;
    }

    public void setReadOnlineResult(ReadOnline.ReadOnlineResult readOnlineResult) {
        this.readOnlineResult = readOnlineResult;
    }

    public BalanceInfo getBalanceInfo() {
        return balanceInfo;
    }

    public void setBalanceInfo(BalanceInfo balanceInfo) {
        this.balanceInfo = balanceInfo != null ? balanceInfo : new BalanceInfo();
    }

    public IdeaInfo getIdeaInfo() {
        return ideaInfo;
    }

    public void setIdeaInfo(IdeaInfo ideaInfo) {
        this.ideaInfo = ideaInfo;
    }

    /** The page slot (previous, current, next) the pay page stands in. */
    public PageIndex getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(PageIndex pageIndex) {
        this.pageIndex = pageIndex != null ? pageIndex : PageIndex.current;
    }

    /** The reading point (chapter and offset) the pay page blocks. */
    public ReadPoint getPoint() {
        return point;
    }

    public void setPoint(ReadPoint point) {
        this.point = point;
    }

    /** The voucher (book coin coupons) the page's purchase can use, or null without one. */
    public PayReward getVoucher() {
        return voucher;
    }

    public void setVoucher(PayReward voucher) {
        this.voucher = voucher;
    }

    /** Back to a fresh page: content status, no texts, no result; the chapter id and balance stay. */
    public void reset() {
        status = 999;
        chapterTitle = null;
        autoBuy = false;
        notice = null;
        tip = null;
        message = null;
        errorCode = 0;
        shareEnabled = false;
        readOnlineResult = null;
        ideaInfo = null;
        voucher = null;
        eventId = 0;
        priceString = null;
    }
}
