/*
 * Parses a JSON map of format names to versions and picks the first supported trial format and the
 * first supported download format found among its keys, recording each version. The string
 * parseData decodes the JSON and hands it to the JSONObject overload, which also keeps the raw
 * text. The static supported-format arrays are shared by all instances and must be filled before
 * parsing. While they are empty, parsing sets both states to -1. The state flags then drive the
 * hard-cover and support queries.
 */
package com.xx.reader.common.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class HardCoverChecker implements Serializable {
    /**
     * Starts at 0, and parsing sets it to -1 when no supported download format is found;
     * isChapterHardCover treats 2 as chapter hard cover and isFullHardCover treats 1 as full hard
     * cover.
     */
    private int mDownloadState;
    private String mDownloadinfo;
    private String mBookTrial_Format;
    private String mBookTrial_Version;
    private String mBookDownload_Format;
    private String mBookDownload_Version;
    /**
     * Starts at 1, and parsing lowers it to -1 when no supported trial format is found;
     * isFullHardCover also treats a value of 2 as full hard cover.
     */
    private int mTrialState = 1;
    private int mDrm = -1;
    /*
     * 支持的格式
     */
    public static String[] mBookTrialFormats_Supported = new String[] {};
    /**
     * Array order sets priority: the earliest entry that appears as a JSON key is chosen.
     */
    public static String[] mBookEpbFormats_Supported = new String[] {};

    // Public methods
    public String getDownloadinfo() {
        return mDownloadinfo;
    }

    public int getDownloadState() {
        return mDownloadState;
    }

    public String getBookDownload_Format() {
        return mBookDownload_Format;
    }

    public String getBookDownload_Version() {
        return mBookDownload_Version;
    }

    public String getBookTrial_Format() {
        return mBookTrial_Format;
    }

    public String getBookTrial_Version() {
        return mBookTrial_Version;
    }

    public int getTrialState() {
        return mTrialState;
    }

    @Deprecated
    public boolean isFormatSupported() {
        return !(mTrialState == -1);
    }

    public boolean isFullHardCover() {
        return mDownloadState == 1 || mTrialState == 2;
    }

    public boolean isChapterHardCover() {
        return mDownloadState == 2;
    }

    public int getDrm() {
        return mDrm;
    }

    /**
     * Null or empty input is ignored and malformed JSON is only logged, so fields from an earlier
     * call stay as they were.
     */
    public void parseData(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        JSONObject json;
        try {
            json = new JSONObject(data);
            parseData(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Fields are not cleared first, so a format found by an earlier call keeps the matching state
     * from falling to -1.
     */
    public void parseData(JSONObject jsonObject) {
        if (jsonObject != null) {
            mDownloadinfo = jsonObject.toString();
        } else {
            return;
        }
        /*----------Trial---------*/
        {
            boolean isSupportTrial = false;//是否支持试读
            for (int i = 0; i < mBookTrialFormats_Supported.length; i++) {
                String formatName = mBookTrialFormats_Supported[i];
                Iterator iter = jsonObject.keys();
                while (iter.hasNext()) {
                    String jsonKey = (String) iter.next();
                    // Matching ignores case, but the version below is read under the supported
                    // spelling rather than under jsonKey.
                    if (formatName.equalsIgnoreCase(jsonKey)) {
                        mBookTrial_Format = formatName;
                        mBookTrial_Version = jsonObject.optString(mBookTrial_Format);
                        isSupportTrial = true;
                        break;
                    }
                }
                if (isSupportTrial) {
                    // Leaves the outer loop too, so later supported formats cannot override the
                    // first match.
                    break;
                }
            }
            if (mBookTrial_Format == null) {//格式要求但无格式表示不支持试读
                mTrialState = -1;
            }
        }
        /*----------Download-------*/
        {
            boolean isSupportDownload = false;//是否支持下载
            for (int i = 0; i < mBookEpbFormats_Supported.length; i++) {
                String formatName = mBookEpbFormats_Supported[i];
                Iterator iter = jsonObject.keys();
                while (iter.hasNext()) {
                    String jsonKey = (String) iter.next();
                    if (formatName.equalsIgnoreCase(jsonKey)) {
                        mBookDownload_Format = formatName;
                        mBookDownload_Version = jsonObject.optString(mBookDownload_Format);
                        isSupportDownload = true;
                        break;
                    }
                }
                if (isSupportDownload) {//跳出大循环
                    break;
                }
            }
            if (mBookDownload_Format == null) {//格式要求但无格式表示不支持下载
                mDownloadState = -1;
            }
        }
    }

}
