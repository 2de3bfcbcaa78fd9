/*
 * Works out which trial format and which download format a book offers, from a JSON object whose
 * keys are format names and whose values are versions. Each parseData call tries the static
 * supported-format arrays in their own order and keeps the first entry that matches a key,
 * ignoring case. When nothing matches, the trial or download state is set to -1. The is… methods
 * then read the two states, and the class is Serializable so the parsed fields can be saved with
 * it.
 */
package com.qq.reader.module.bookstore.qnative.business;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class HardCoverChecker implements Serializable {
    /**
     * These static arrays are shared by every instance and start empty. With empty arrays, nothing
     * can match, so every parse sets both states to -1.
     */
    public static String[] mBookEpbFormats_Supported = new String[0];
    public static String[] mBookTrialFormats_Supported = new String[0];
    private String mBookDownload_Format;
    private String mBookDownload_Version;
    private String mBookTrial_Format;
    private String mBookTrial_Version;
    /**
     * Starts at 0. parseData only ever sets it to -1.
     */
    private int mDownloadState;
    private String mDownloadinfo;
    /**
     * Starts at 1. parseData only ever sets it to -1.
     */
    private int mTrialState = 1;
    private int mDrm = -1;

    public String getBookDownload_Format() {
        return this.mBookDownload_Format;
    }

    public String getBookDownload_Version() {
        return this.mBookDownload_Version;
    }

    public String getBookTrial_Format() {
        return this.mBookTrial_Format;
    }

    public String getBookTrial_Version() {
        return this.mBookTrial_Version;
    }

    public int getDownloadState() {
        return this.mDownloadState;
    }

    public String getDownloadinfo() {
        return this.mDownloadinfo;
    }

    public int getDrm() {
        return this.mDrm;
    }

    public int getTrialState() {
        return this.mTrialState;
    }

    public boolean isChapterHardCover() {
        return this.mDownloadState == 2;
    }

    @Deprecated
    public boolean isFormatSupported() {
        return this.mTrialState != -1;
    }

    /**
     * True when the download state is 1 or the trial state is 2. Neither value is set in this
     * class.
     */
    public boolean isFullHardCover() {
        return this.mDownloadState == 1 || this.mTrialState == 2;
    }

    /**
     * Null or empty text is ignored. Text that is not valid JSON prints a stack trace and leaves
     * every field as it was.
     */
    public void parseData(String str) {
        if (!TextUtils.isEmpty(str)) {
            try {
                parseData(new JSONObject(str));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fields are not reset first. If the object is parsed twice, a format found the first time is
     * kept when the second JSON has no match.
     */
    public void parseData(JSONObject json) {
        if (json != null) {
            // The whole JSON text is stored before matching, even when no format matches.
            this.mDownloadinfo = json.toString();
            int i = 0;
            String trialFormat = null;
            Iterator keys;
            int j;
            // pick the first supported trial format that appears as a key
            while (true) {
                // The outer loop follows the supported array's order. With supported {"X","Y"} and
                // keys "y" and "x", X is chosen.
                if (i >= mBookTrialFormats_Supported.length) {
                    break;
                }
                trialFormat = mBookTrialFormats_Supported[i];
                keys = json.keys();
                j = 0;
                while (keys.hasNext()) {
                    if (trialFormat.equalsIgnoreCase((String) keys.next())) {
                        this.mBookTrial_Format = trialFormat;
                        this.mBookTrial_Version = json.optString(trialFormat);
                        j = 1;
                        break;
                    }
                }
                if (j != 0) {
                    break;
                }
                i++;
            }
            // The trial state is marked -1 only when no trial format has ever been set on this
            // object.
            if (this.mBookTrial_Format == null) {
                this.mTrialState = -1;
            }
            j = 0;
            String downloadFormat = null;
            // pick the first supported download format that appears as a key
            while (true) {
                if (j >= mBookEpbFormats_Supported.length) {
                    break;
                }
                downloadFormat = mBookEpbFormats_Supported[j];
                keys = json.keys();
                i = 0;
                while (keys.hasNext()) {
                    if (downloadFormat.equalsIgnoreCase((String) keys.next())) {
                        this.mBookDownload_Format = downloadFormat;
                        this.mBookDownload_Version = json.optString(downloadFormat);
                        i = 1;
                        break;
                    }
                }
                if (i != 0) {
                    break;
                }
                j++;
            }
            // As with the trial format, the download state becomes -1 only when no download format
            // has been set.
            if (this.mBookDownload_Format == null) {
                this.mDownloadState = -1;
            }
        }
    }
}
