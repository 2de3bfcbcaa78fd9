/*
 * Page-level stat info holding a page name and pdid. They are given directly or read from a jump
 * Bundle, and apply writes them into a StatData. Both values overwrite what the StatData holds,
 * even when they are null.
 */
package com.qq.reader.common.stat.newstat.model;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.qq.reader.common.stat.newstat.StatData;
import com.qq.reader.component.logger.Logger;

/**
 * 一级页面通用类
 *
 */
public class PageStatInfo implements IStatInfo {

    private String logTag = "PageStatInfo";

    private String pageName;
    private String pdid;

    public PageStatInfo(String pageName) {
        this.pageName = pageName;
    }

    public PageStatInfo(String pageName, String pdid) {
        this.pageName = pageName;
        this.pdid = pdid;
    }

    /**
     * A null bundle leaves both fields null. Any exception not handled by the inner fallbacks is
     * logged under logTag, and the fields read before it are kept.
     */
    public PageStatInfo(@Nullable Bundle bundle) {
        if (bundle == null) return;
        try {
            pageName = bundle.getString("KEY_JUMP_PAGENAME");
            // The long, int and double fallbacks run only when the previous getter throws
            // ClassCastException. A pdid stored as text or as a number is kept as text.
            try {
                Object pdidValue = bundle.get("KEY_JUMP_PAGEDID");
                // String.valueOf keeps the stored form, e.g. a Long 123 gives "123" and a Double
                // 1.5 gives "1.5".
                pdid = pdidValue == null ? null : String.valueOf(pdidValue);
            }
            catch (ClassCastException e) {
                try {
                    long pdidLong = bundle.getLong("KEY_JUMP_PAGEDID");
                    pdid = String.valueOf(pdidLong);
                }
                catch (ClassCastException e1) {
                    try {
                        int pdidInt = bundle.getInt("KEY_JUMP_PAGEDID");
                        pdid = String.valueOf(pdidInt);
                    }
                    catch (ClassCastException e2) {
                        double pdidDouble = bundle.getDouble("KEY_JUMP_PAGEDID");
                        pdid = String.valueOf(pdidDouble);
                    }
                }
            }
        }
        catch (Exception e) {
            Logger.e(logTag, e.getMessage());
        }
    }

    @Override
    public void apply(@Nullable StatData data) {
        if (data == null) return;
        data.setPageName(pageName);
        data.setPdid(pdid);
    }

    public String getPdid() {
        return pdid;
    }

    public void setPdid(String pageDid) {
        this.pdid = pageDid;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }
}
