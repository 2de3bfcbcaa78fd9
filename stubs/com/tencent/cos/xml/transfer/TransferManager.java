// Stand-in for Tencent Cloud COS (object storage, com.tencent.cos / com.tencent.qcloud.core): uploads are stored under the app's own files (files/cos/<bucket>/<key>).
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class TransferManager {
    private final CosXmlService service;
    private final TransferConfig config;

    public TransferManager(CosXmlService service, TransferConfig config) {
        this.service = service;
        this.config = config;
    }

    /** Copies the local file to the object's place under the app's files; uploadId (resume) is not used. */
    public COSXMLUploadTask upload(final String bucket, final String cosPath, final String srcPath, String uploadId) {
        final COSXMLUploadTask task = new COSXMLUploadTask(new CosXmlRequest(bucket, cosPath));
        new Thread(() -> {
            try {
                File src = new File(srcPath);
                if (!src.isFile()) throw new IOException("source file not found: " + srcPath);
                File dst = service.objectFile(bucket, cosPath);
                File parent = dst.getParentFile();
                if (parent != null && !parent.isDirectory() && !parent.mkdirs()) throw new IOException("cannot create " + parent);
                Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
                CosXmlResult result = new CosXmlResult();
                result.httpCode = 200;
                result.httpMessage = "OK";
                // The access URL is a local file: URI here, whereas the COS SDK answers the
                // object's HTTPS address in its bucket.
                result.accessUrl = dst.toURI().toString();
                task.finish(result, null);
            } catch (IOException | RuntimeException e) {
                task.finish(null, new CosXmlClientException(-1, e.getMessage(), e));
            }
        }, "cos-upload").start();
        return task;
    }
}
