/*
 * Records "gzip" only after the superclass constructor returns, so a header write that throws
 * IOException leaves no record.
 */
package com.tencent.qmethod.pandoraex.monitor;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

/** GZIPOutputStream whose creation is recorded. */
public class PMGZIPOutputStream extends GZIPOutputStream {
    public PMGZIPOutputStream(OutputStream out) throws IOException {
        super(out);
        ApiCallRecorder.record("datatrace", "gzip");
    }
}
