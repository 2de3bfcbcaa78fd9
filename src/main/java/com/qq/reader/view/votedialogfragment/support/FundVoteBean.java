/*
 * Reports a fund vote's type to statistics: collect puts a fixed "dt" entry and a "did" code
 * derived from the type.
 */
package com.qq.reader.view.votedialogfragment.support;

import android.text.TextUtils;

import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.view.IComponentData;

public class FundVoteBean implements IComponentData {

    private String type;

    public String getType() {
        return type;
    }

    /**
     * A null or empty type gives "0", exactly "A" gives "1", and any other value gives "2".
     */
    private String getTypeCode() {
        if (TextUtils.isEmpty(getType())) {
            return "0";
        } else if ("A".equals(getType())) {
            return "1";
        } else {
            return "2";
        }
    }

    @Override
    public void collect(DataSet dataSet) {
        dataSet.put("dt", "type");
        dataSet.put("did", getTypeCode());
    }


}
