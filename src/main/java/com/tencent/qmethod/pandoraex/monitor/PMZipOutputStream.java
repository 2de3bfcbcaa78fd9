/*
 * Records "zip" once the superclass constructor has wrapped the stream; no write or close method
 * is overridden.
 */
package com.tencent.qmethod.pandoraex.monitor;

import java.io.OutputStream;
import java.util.zip.ZipOutputStream;

/** ZipOutputStream whose creation is recorded. */
public class PMZipOutputStream extends ZipOutputStream {
    public PMZipOutputStream(OutputStream out) {
        super(out);
        ApiCallRecorder.record("datatrace", "zip");
    }
}
