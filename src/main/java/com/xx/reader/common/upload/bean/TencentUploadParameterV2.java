package com.xx.reader.common.upload.bean;

import android.util.Base64;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Upload parameters of the second upload api: the server sends Base64-encoded upload urls, which
 * generationToken() decodes into uploadParaList (one entry per url, in the same order).
 */
public class TencentUploadParameterV2 {

    @SerializedName("data")
    private List<String> encodedUrls;

    public List<UploadPara> uploadParaList;

    public void generationToken() {
        uploadParaList = new ArrayList<>();
        if (encodedUrls == null) {
            return;
        }
        for (String encodedUrl : encodedUrls) {
            String url;
            try {
                url = new String(Base64.decode(encodedUrl, 0));
            } catch (Exception e) {
                // Not Base64: the server value is used as it is.
                url = encodedUrl;
            }
            uploadParaList.add(new UploadPara(url));
        }
    }

    public static class UploadPara {
        private final String uploadUrl;

        public UploadPara(String uploadUrl) {
            this.uploadUrl = uploadUrl;
        }

        public String getUploadUrl() {
            return uploadUrl;
        }
    }
}
