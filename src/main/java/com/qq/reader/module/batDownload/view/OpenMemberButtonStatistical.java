/*
 * Statistics for the open-member button: the dialog's pdid plus a fixed button type and id; dialog
 * must be set before collect runs.
 */
package com.qq.reader.module.batDownload.view;

import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;

class OpenMemberButtonStatistical implements IStatistical {
    BatDownloadOpenVipDialog dialog;

    @Override
    public void collect(DataSet dataSet) {
        dataSet.put("pdid", dialog.pdId);
        dataSet.put("dt", "button");
        dataSet.put("did", "open_member");
    }

}
