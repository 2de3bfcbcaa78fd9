package com.qq.reader.ad.handle;

import com.qq.reader.ad.dataprovider.IDataProvider;

/** One ad slot's handler; its data provider holds the slot configuration. */
public interface IAdvHandler {
    IDataProvider getAdvDataProvider();
}
