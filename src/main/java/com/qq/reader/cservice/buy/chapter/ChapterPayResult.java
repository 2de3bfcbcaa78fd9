package com.qq.reader.cservice.buy.chapter;

/**
 * Outcome of a chapter payment: the server's code, its message, and the welfare sub-type the
 * purchase used.
 */
public class ChapterPayResult {
    private int code;
    private String resultStr;
    private int welfareAllSubType;

    public ChapterPayResult() {
    }

    public ChapterPayResult(int code, String resultStr) {
        this.code = code;
        this.resultStr = resultStr;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getResultStr() {
        return resultStr;
    }

    public void setResultStr(String resultStr) {
        this.resultStr = resultStr;
    }

    public int getWelfareAllSubType() {
        return welfareAllSubType;
    }

    public void setWelfareAllSubType(int welfareAllSubType) {
        this.welfareAllSubType = welfareAllSubType;
    }
}
