package com.qq.reader.common.protocol;

import java.io.Serializable;

/**
 * The answer of the online-read protocol for a chapter: its result (a fail code, 0 when the chapter came)
 * and the chapter files it brought.
 */
public class ReadOnline {

    /** The result of fetching one chapter. The fail code is 0 on success; 1002: the stored chapter is bad. */
    public static class ReadOnlineResult implements Serializable {
        private int failcode;

        public int getFailcode() {
            return failcode;
        }

        public void setFailcode(int failcode) {
            this.failcode = failcode;
        }

        /** What the chapter asks for: 0 readable, 1 to be bought, 2 for VIP members. */
        private int resultType;
        /** The text the pay page shows above its buttons. */
        private String payTip;
        /** The promotion the chapter's price takes part in; null when there is none. */
        private String activityInfo;
        /** The chapter's price and its price after the discount (in coins). */
        private int totalPrice;
        private int discountPrice;
        private boolean needPurchase;
        private boolean canFreeRead;
        /** The gift the pay page offers with the chapter; null when there is none. */
        private GiftInfo giftInfo;

        public GiftInfo getGiftInfo() {
            return giftInfo;
        }

        public void setGiftInfo(GiftInfo giftInfo) {
            this.giftInfo = giftInfo;
        }

        public int getResultType() {
            return resultType;
        }

        public void setResultType(int resultType) {
            this.resultType = resultType;
        }

        public String getPayTip() {
            return payTip;
        }

        public void setPayTip(String payTip) {
            this.payTip = payTip;
        }

        public String getActivityInfo() {
            return activityInfo;
        }

        public void setActivityInfo(String activityInfo) {
            this.activityInfo = activityInfo;
        }

        public int getTotalPrice() {
            return totalPrice;
        }

        public void setTotalPrice(int totalPrice) {
            this.totalPrice = totalPrice;
        }

        public int getDiscountPrice() {
            return discountPrice;
        }

        public void setDiscountPrice(int discountPrice) {
            this.discountPrice = discountPrice;
        }

        /** The chapter must be bought before it can be read. */
        public boolean needPurchase() {
            return needPurchase;
        }

        public void setNeedPurchase(boolean needPurchase) {
            this.needPurchase = needPurchase;
        }

        /** The chapter may be read free (a free chapter or a free-read right). */
        public boolean canFreeRead() {
            return canFreeRead;
        }

        public void setCanFreeRead(boolean canFreeRead) {
            this.canFreeRead = canFreeRead;
        }
    }

    /**
     * A gift the pay page offers (type 0 and 1 new-user gifts, 2 a charge gift, 3 a gift with its own
     * text); it opens the gift page by its gift and prize id.
     */
    public static class GiftInfo implements Serializable {
        public int type;
        public String text;
        public String giftId;
        public String prizeId;
    }

    /** A chapter file that was fetched, named by its chapter content id. */
    public static class ReadOnlineFile implements Serializable {
        private long ccId;

        public ReadOnlineFile(long ccId) {
            this.ccId = ccId;
        }

        public long getCcId() {
            return ccId;
        }
    }
}
