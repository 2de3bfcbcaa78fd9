// Stand-in for Tencent Cloud COS (object storage, com.tencent.cos / com.tencent.qcloud.core): uploads are stored under the app's own files (files/cos/<bucket>/<key>).
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;

/** An upload that runs on its own thread and reports to the listener once it is set. */
public class COSXMLUploadTask {
    private final CosXmlRequest request;
    private CosXmlResultListener listener;
    private CosXmlResult result;
    private CosXmlClientException error;
    private boolean done;

    COSXMLUploadTask(CosXmlRequest request) { this.request = request; }

    public void setCosXmlResultListener(CosXmlResultListener listener) {
        boolean finished;
        synchronized (this) { this.listener = listener; finished = done; }
        if (finished) deliver(listener);
    }

    void finish(CosXmlResult result, CosXmlClientException error) {
        CosXmlResultListener l;
        synchronized (this) { this.result = result; this.error = error; done = true; l = listener; }
        if (l != null) deliver(l);
    }

    private void deliver(CosXmlResultListener l) {
        if (l == null) return;
        if (error != null) l.onFail(request, error, null);
        else l.onSuccess(request, result);
    }
}
