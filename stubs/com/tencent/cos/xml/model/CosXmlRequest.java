// Stand-in for Tencent Cloud COS (object storage, com.tencent.cos / com.tencent.qcloud.core): uploads are stored under the app's own files (files/cos/<bucket>/<key>).
package com.tencent.cos.xml.model;

public class CosXmlRequest {
    private final String bucket;
    private final String cosPath;

    public CosXmlRequest(String bucket, String cosPath) {
        this.bucket = bucket;
        this.cosPath = cosPath;
    }
}
