package com.qq.reader.module.batDownload.view;

public class WholeBookCreater extends BaseBatViewCreater {
    int selectedCount;
    int totalCount;

    /** The buy button: hides the panel and tells the listener the chosen book and counts. */
    void setBookBuyListener(IBookBuyListener listener) {
        WholeBookBuyClickListener clickListener = new WholeBookBuyClickListener();
        clickListener.owern = this;
        clickListener.buyListener = listener;
        buyNowButton.setOnClickListener(clickListener);
    }

    /**
     * Called with the creator's index, total count and selected count.
     */
    public interface IBookBuyListener {
        void onBuy(int id, int ttcount, int selectcount);
    }
}
