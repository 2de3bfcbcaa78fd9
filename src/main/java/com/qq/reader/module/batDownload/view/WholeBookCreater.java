package com.qq.reader.module.batDownload.view;

public class WholeBookCreater extends BaseBatViewCreater {
    int selectedCount;
    int totalCount;

    /**
     * Called with the creator's index, total count and selected count.
     */
    public interface IBookBuyListener {
        void onBuy(int id, int ttcount, int selectcount);
    }
}
