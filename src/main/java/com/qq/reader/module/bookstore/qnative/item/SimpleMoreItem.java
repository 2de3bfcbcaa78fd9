/*
 * Supplies four identifiers to a statistics DataSet under short keys. Any null value is written as
 * "", so all four keys are always present.
 */
package com.qq.reader.module.bookstore.qnative.item;

import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.view.IComponentData;

public class SimpleMoreItem implements IComponentData {
    public String dataTag;
    public String deviceId;
    public String parentDeviceId;
    public String clickParam;
    @Override
    public void collect(DataSet dataSet) {
        dataSet.put("dt",nullToEmpty(dataTag));
        dataSet.put("did",nullToEmpty(deviceId));
        dataSet.put("cl",nullToEmpty(clickParam));
        dataSet.put("pdid",nullToEmpty(parentDeviceId));
    }

    private String nullToEmpty(String s){
        if(s==null){
            s="";
        }
        return s;
    }

}
