/*
 * Builds the card-draw request URL, where the draw count is always present and the book id is
 * added only when one is given; the base task's success and error reporting is kept unchanged.
 */
package com.qq.reader.common.readertask.protocol;

import android.text.TextUtils;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class KapaiDrawTask extends ReaderProtocolJSONTask {

    //抽数卡，bid可以为空字符串
    public KapaiDrawTask(int count, String bid) {
        // A count of zero or below is rejected before any URL is built, so a task with an invalid
        // count can never be created.
        if (count < 1) {
            throw new IllegalArgumentException("count should be at least 1.");
        }
        StringBuilder sb = new StringBuilder();
        sb.append(OldServerUrl.kapaiDrawUrl);
        // count follows kapaiDrawUrl with no separator, so any '?' has to come from that constant;
        // count 3 and bid "100" give kapaiDrawUrl + "count=3&bid=100".
        sb.append("count=");
        sb.append(count);

        // A null or empty bid leaves the parameter out, so count 3 alone gives kapaiDrawUrl +
        // "count=3".
        if (!TextUtils.isEmpty(bid)) {
            sb.append("&bid=");
            sb.append(bid);
        }


        mUrl = sb.toString();

        setFailedType(1, 2);
    }

    @Override
    protected void reportFinallyErrorToRDM(boolean isNetError, Exception e) {
        super.reportFinallyErrorToRDM(isNetError, e);

    }

    @Override
    protected void reportSuccessToRDM(boolean firstSuccess) {
        super.reportSuccessToRDM(firstSuccess);

    }
}
