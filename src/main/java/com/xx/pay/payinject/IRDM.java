package com.xx.pay.payinject;

import android.view.View;

import com.qq.reader.statistics.data.IStatistical;

/**
 * The host app's statistics, injected into the pay module: binds a view to its stat data.
 */
public interface IRDM {
    void bindStatistical(View view, IStatistical statistical);
}
