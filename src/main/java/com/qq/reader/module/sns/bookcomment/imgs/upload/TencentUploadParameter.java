/*
 * Holds upload URLs that Gson reads from the data field and turns each into a TencentToken.
 * buildTokens must run before tokens is read. It reuses or creates the list, clears it, and adds
 * one token per URL in order. Each token keeps the full URL plus a base made of scheme and host.
 */
package com.qq.reader.module.sns.bookcomment.imgs.upload;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TencentUploadParameter {
    @SerializedName(value = "data")
    private List<String> dataUrls;
    public List<TencentToken> tokens;


    public void buildTokens() {
        if (tokens != null) {
            tokens.clear();
        } else {
            tokens = new ArrayList<TencentToken>();
        }
        if (dataUrls != null) {
            for (int i = 0; i < dataUrls.size(); i++) {
                String targetUrl = dataUrls.get(i);
                Uri uri = Uri.parse(targetUrl);
                String host = uri.getHost();
                String scheme = uri.getScheme();

                TencentToken token = new TencentToken();
                token.baseUrl = scheme + "://" + host;
                token.url = targetUrl;
                tokens.add(token);
            }
        }
    }

    public final class TencentToken {
        private String url;
        private String baseUrl;

        private TencentToken() {
        }

        public String getBaseUrl() {
            return baseUrl;
        }

        public String getUrl() {
            return url;
        }
    }
}
