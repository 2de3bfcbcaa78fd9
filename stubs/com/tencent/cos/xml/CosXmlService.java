// Stand-in for Tencent Cloud COS (object storage, com.tencent.cos / com.tencent.qcloud.core): uploads are stored under the app's own files (files/cos/<bucket>/<key>).
package com.tencent.cos.xml;

import android.content.Context;

import com.tencent.qcloud.core.auth.QCloudCredentialProvider;

import java.io.File;

public class CosXmlService {
    private final Context context;
    private final CosXmlServiceConfig config;
    private final QCloudCredentialProvider credentialProvider;

    public CosXmlService(Context context, CosXmlServiceConfig config, QCloudCredentialProvider credentialProvider) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.config = config;
        this.credentialProvider = credentialProvider;
    }

    /** Where an object of this bucket and key is stored. */
    public File objectFile(String bucket, String cosPath) {
        String key = cosPath.startsWith("/") ? cosPath.substring(1) : cosPath;
        return new File(new File(new File(context.getFilesDir(), "cos"), bucket), key);
    }
}
