/*
 * Carries the monthly-save share content as capture view data, so capture code can render it into
 * an image. Its fields are public, and each setter only assigns its own field.
 * ShareRequestForMonthlySave holds one of these and renders it when its image path is asked for.
 */
package com.qq.reader.share.monthly;

import com.qq.reader.view.capture.CaptureBaseView;

import java.util.List;

public class MonthlySaveData extends CaptureBaseView.CaptureViewData {

    public String title;

    public String bookName;

    public String shareText;

    public List<SaveMonthBean> months;

    public String nickName;

    public String userName;

    public int monthCount;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public void setMonths(List<SaveMonthBean> months) {
        // The list reference is stored as given; later changes to that list show through here.
        this.months = months;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setMonthCount(int monthCount) {
        this.monthCount = monthCount;
    }
}
