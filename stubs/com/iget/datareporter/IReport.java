// Stand-in for the iget data reporter (com.iget.datareporter): the upload hook it calls with a batch of records.
package com.iget.datareporter;

public interface IReport {
    /** Uploads one batch; the caller answers with DataReporter.uploadSucess(key) or uploadFailed(key). */
    void upload(long key, byte[][] data);
}
