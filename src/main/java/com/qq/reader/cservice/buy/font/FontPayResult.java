/*
 * Holds the outcome of a font payment for FontPayListener callbacks: the font's URL and id, plus
 * an error message.
 */
package com.qq.reader.cservice.buy.font;

public class FontPayResult {
    private String fontUrl;
    private String fontId;
    private String errorMsg;

    public String getFontUrl() {
        return this.fontUrl;
    }

    public String getFontId() {
        return this.fontId;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setFontUrl(String fontUrl) {
        this.fontUrl = fontUrl;
    }

    public void setFontId(String fontId) {
        this.fontId = fontId;
    }
}
