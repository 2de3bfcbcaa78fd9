/*
 * Tears down a YWDataReporter on the handler it was posted to: unregisters and forgets the network
 * receiver, releases each non-null reporter in the map, empties the map and drops the context.
 * dataReporter must be set before posting, as run dereferences it without a check.
 */
package com.ixlefen.dataReporter;

import com.iget.datareporter.DataReporter;
import com.tencent.qmethod.pandoraex.monitor.ReceiverMonitor;

import java.util.Iterator;
import java.util.Set;

class ReleaseReportersTask implements Runnable {
    YWDataReporter dataReporter;

    @Override
    public void run() {
        if (null != dataReporter.networkReceiver) {
            ReceiverMonitor.unregisterReceiver(dataReporter.context, dataReporter.networkReceiver);
            dataReporter.networkReceiver = null;
        }

        Set<String> keys = dataReporter.reporters.keySet();
        Iterator<String> iterator = keys.iterator();
        DataReporter d;
        while (iterator.hasNext()) {
            d = dataReporter.reporters.get(iterator.next());
            if (null != d) {
                DataReporter.releaseDataReporter(d);
            }
        }
        dataReporter.reporters.clear();
        dataReporter.context = null;
    }
}
