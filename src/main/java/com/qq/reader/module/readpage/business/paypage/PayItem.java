package com.qq.reader.module.readpage.business.paypage;

/**
 * One pay option listed on a chapter's pay page (for example 10013, sharing to QQ and WeChat friends so one
 * of them pays): the option's id and the title shown on its button.
 */
public class PayItem {

    private String title;

    private int payId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPayId() {
        return payId;
    }

    public void setPayId(int payId) {
        this.payId = payId;
    }
}
