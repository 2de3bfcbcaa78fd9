/*
 * Extends the base request with a category id, a book id, a network warning flag and five custom
 * texts for reward video ads. Three texts fill the dialog shown on close and two fill the top-left
 * hint, one for an unmet reward and one for a completed one. Each text stays null until its setter
 * runs. The two tip setters then turn any null argument into "". Readers therefore see null when a
 * text was never set, and "" when it was set to null.
 */
package com.ixlefen.cooperate.adsdk.model.request;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * 激励广告的加载请求参数
 */
public class RewardVideoAdRequestParam extends AdRequestParam implements Serializable {

    protected String cateId;//分类id
    protected String bookId;//书籍id
    protected boolean showNetWarnDialog = false; //是否弹出网络提示弹框

    /**
     * The five text fields have no single setters; they change only in groups through
     * setCloseDialogTips and setLeftTopTips.
     */
    private String dialogText;//自定义弹窗文案
    private String confirmButtonText;//自定义弹窗确定按钮文案
    private String cancelButtonText;//自定义弹窗取消按钮文案
    private String unmetTipsText;//激励视频未满足提示文案
    private String hasDoneTipsText;//激励视频已完成提示文案

    public RewardVideoAdRequestParam(long adPosition) {
        super(adPosition);
    }

    /**
     * 获取书籍id
     */
    public String getBookId() {
        return bookId;
    }

    /**
     * 获取关闭弹窗取消按钮
     */
    public String getCancelButtonText() {
        return cancelButtonText;
    }

    /**
     * 获取分类id
     */
    public String getCateId() {
        return cateId;
    }

    /**
     * 获取关闭弹窗确定按钮
     */
    public String getConfirmButtonText() {
        return confirmButtonText;
    }

    /**
     * 获取关闭弹窗正文内容
     */
    public String getDialogText() {
        return dialogText;
    }

    /**
     * 获取激励广告已完成的提示文案
     */
    public String getHasDoneTipsText() {
        return hasDoneTipsText;
    }

    /**
     * 获取激励未满足的左上角提示文案
     */
    public String getUnmetTipsText() {
        return unmetTipsText;
    }

    /**
     * 获取非WIFI是否弹出提示标识位
     */
    public boolean isShowNetWarnDialog() {
        return showNetWarnDialog;
    }

    /**
     * 自定义关闭时的弹框文案
     *
     * @param dialogText        弹框内容
     * @param confirmButtonText 弹框确定按钮文案
     * @param cancelButtonText  弹框取消按钮文案
     */
    public void setCloseDialogTips(@NonNull String dialogText, @NonNull String confirmButtonText, @NonNull String cancelButtonText) {
        if (dialogText != null) {
            this.dialogText = dialogText;
        } else {
            this.dialogText = "";
        }
        if (confirmButtonText != null) {
            this.confirmButtonText = confirmButtonText;
        } else {
            this.confirmButtonText = "";
        }
        if (cancelButtonText != null) {
            this.cancelButtonText = cancelButtonText;
        } else {
            this.cancelButtonText = "";
        }
    }

    /**
     * 自定义激励视频左上角提示文案
     *
     * @param unmetTipsText   激励未满足提示文案
     * @param hasDoneTipsText 激励已完成提示文案
     */
    public void setLeftTopTips(@NonNull String unmetTipsText, @NonNull String hasDoneTipsText) {
        if (unmetTipsText != null) {
            this.unmetTipsText = unmetTipsText;
        } else {
            this.unmetTipsText = "";
        }
        if (hasDoneTipsText != null) {
            this.hasDoneTipsText = hasDoneTipsText;
        } else {
            this.hasDoneTipsText = "";
        }
    }

    /**
     * 设置非WIFI是否弹出提示
     *
     * @param showNetWarnDialog 是否弹窗提示，true：弹窗提示，false：不弹窗提示
     */
    public void setShowNetWarnDialog(boolean showNetWarnDialog) {
        this.showNetWarnDialog = showNetWarnDialog;
    }

    @Override
    public String toString() {
        // Prints null for any text whose setter never ran, and '' for one set to null or empty, so
        // the two cases can be told apart. The label reads "AdRequestParam{", and uuid and
        // loadType are left out.
        StringBuilder stringBuilder = new StringBuilder()
                .append("AdRequestParam{")
                .append("adPosition=").append(adPosition).append(", ")
                .append("cateId='").append(cateId).append('\'').append(", ")
                .append("bookId='").append(bookId).append('\'').append(", ")
                .append("showNetWarnDialog='").append(showNetWarnDialog).append('\'').append(", ")
                .append("dialogText='").append(dialogText).append('\'').append(", ")
                .append("confirmButtonText='").append(confirmButtonText).append('\'').append(", ")
                .append("cancelButtonText='").append(cancelButtonText).append('\'').append(", ")
                .append("unmetTipsText='").append(unmetTipsText).append('\'').append(", ")
                .append("hasDoneTipsText='").append(hasDoneTipsText).append('\'')
                .append("}");
        return stringBuilder.toString();
    }

    /**
     * cateId and bookId are stored as given; the one-argument constructor leaves both null.
     */
    public RewardVideoAdRequestParam(long adPosition, String cateId, String bookId) {
        super(adPosition);
        this.cateId = cateId;
        this.bookId = bookId;
    }

}
