/*
 * Runnable that makes one DataReporter for a config's uuid and registers it in YWDataReporter's
 * reporters map; a later task for a uuid already in the map only logs a warning. Batches the new
 * reporter uploads go to the callback's reportDataWrapper together with the uuid and cache name.
 */
package com.ixlefen.dataReporter;

import com.iget.datareporter.DataReporter;
import com.iget.datareporter.IReport;
import com.ixlefen.dataReporter.log.YWReporterLog;

/**
 * Posted by report(): makes the reporter of the config's uuid (once a uuid), whose batches go to the callback's
 * reportData, and keeps it under that uuid.
 */
class MakeReporterTask implements Runnable {
    final YWDataReporter dataReporter;
    final YWDataReporter.IReportCallback callback;
    final YWDataReporter.YWDataReporterConfig config;

    MakeReporterTask(YWDataReporter dataReporter, YWDataReporter.IReportCallback callback,
                     YWDataReporter.YWDataReporterConfig config) {
        this.dataReporter = dataReporter;
        this.callback = callback;
        this.config = config;
    }

    @Override
    public void run() {
        final String uuid = config.uuid;
        if (dataReporter.reporters.containsKey(uuid)) {
            YWReporterLog.warn("YWDataReporter", "reporter already made, uuid:" + uuid);
            return;
        }
        DataReporter reporter = DataReporter.makeDataReporter(config.cacheName, config.cachePath, config.key,
                new IReport() {
                    @Override
                    public void upload(long key, byte[][] data) {
                        callback.reportDataWrapper(uuid, key, config.cacheName, data);
                    }
                });
        // The callback is given the reporter, uuid and handler, and the reporter is put in the
        // map, all before start(), so an upload fired right after starting finds the callback
        // fully wired.
        reporter.setReportCount(config.batchSize);
        callback.setDataReporter(reporter);
        callback.setUuid(uuid);
        callback.setHandler(dataReporter.handler);
        dataReporter.reporters.put(uuid, reporter);
        reporter.start();
        YWReporterLog.info("YWDataReporter", "reporter made, uuid:" + uuid);
    }
}
