/*
 * Lets the payment module attach statistics data to its views through the app's StatisticsBinder.
 */
package com.qq.reader.module.ywpay;

import android.view.View;

import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.IStatistical;
import com.xx.pay.payinject.IRDM;

public class YWPayRDMImpl implements IRDM {

    @Override
    public void bindStatistical(View view, IStatistical statistical) {
        StatisticsBinder.bindStatistical(view,statistical);
    }
}
