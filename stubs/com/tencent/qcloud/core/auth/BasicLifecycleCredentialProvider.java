// Stand-in for Tencent Cloud COS (object storage, com.tencent.cos / com.tencent.qcloud.core): uploads are stored under the app's own files (files/cos/<bucket>/<key>).
package com.tencent.qcloud.core.auth;

public abstract class BasicLifecycleCredentialProvider implements QCloudCredentialProvider {
    private volatile QCloudLifecycleCredentials credentials;

    protected abstract QCloudLifecycleCredentials fetchNewCredentials() throws Exception;

    @Override
    public QCloudLifecycleCredentials getCredentials() throws Exception {
        QCloudLifecycleCredentials c = credentials;
        if (c == null || !c.isValid()) { refresh(); c = credentials; }
        return c;
    }

    @Override
    public void refresh() throws Exception { credentials = fetchNewCredentials(); }
}
