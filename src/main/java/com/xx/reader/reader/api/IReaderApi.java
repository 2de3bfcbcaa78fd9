/*
 * Routing-provider contract for opening the reader with given start parameters.
 */
package com.xx.reader.reader.api;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface IReaderApi extends IProvider {
    void startReader(Context context, StartParams startParams);
}
