package com.xx.reader.common.upload.bean;

import android.net.Uri;
import android.util.Base64;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TencentUploadParameter {

    @SerializedName("data")
    private List<String> encodedUrls; // 经过Base64编码的url列表，客户端需要解码

    public List<TencentToken> tokens; // 解码后的url

    public void parseTokens() {
        if (null == encodedUrls) {
            return;
        }
        // An existing list is reused and cleared, so repeated calls do not append duplicates.
        if (null == tokens) {
            tokens = new ArrayList<>();
        } else {
            tokens.clear();
        }
        for (int i = 0; i < encodedUrls.size(); i++) {
            String encodedUrl = encodedUrls.get(i);
            String url;
            try {
                url = new String(Base64.decode(encodedUrl, 0));
            } catch (Exception e) { // 如果出现异常则直接使用后台给的数据
                e.printStackTrace();
                url = encodedUrl;
            }
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            String scheme = uri.getScheme();
            TencentToken token = new TencentToken();
            token.baseUrl = scheme + "://" + host;
            token.url = url;
            tokens.add(token);
        }
    }

    public final class TencentToken {
        public String getBaseUrl() {
            return baseUrl;
        }

        public String getUrl() {
            return url;
        }

        private String baseUrl; // 上传地址的 scheme://host
        private String url;

        private TencentToken() {}
    }

}
