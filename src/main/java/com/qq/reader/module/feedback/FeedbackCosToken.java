/*
 * Keeps an upload URL along with its scheme-plus-host base; the port, path and query are dropped
 * from the base.
 */
package com.qq.reader.module.feedback;

import android.net.Uri;

public class FeedbackCosToken {
    private String url;
    private String baseUrl;

    public FeedbackCosToken(String url) {
        Uri uri = Uri.parse(url);
        baseUrl = uri.getScheme() + "://" + uri.getHost();
        this.url = url;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getUrl() {
        return url;
    }
}
