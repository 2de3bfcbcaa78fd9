/*
 * Holds one offer as parsed from the server reply, plus the code that fetched it, so the dialog
 * can ask for it again after login.
 */
package com.qq.reader.module.clipcode.limitfreecode;

public class ClipLimitFreeInfo {

    public String code;
    public String title;
    /**
     * Zero means no book: the dialog rejects such info, just as it rejects an empty title.
     */
    public long bookId;
    public String bookName;
    public String desc;
    public String buttonText;
    public String url;
    public boolean needLogin;

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setNeedLogin(boolean needLogin) {
        this.needLogin = needLogin;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
