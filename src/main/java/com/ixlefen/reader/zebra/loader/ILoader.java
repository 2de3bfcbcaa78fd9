package com.ixlefen.reader.zebra.loader;

import com.ixlefen.reader.zebra.Zebra;
import com.ixlefen.reader.zebra.ZebraLiveData;

/** Loads a zebra's data from somewhere other than the network (a local database, ...). */
public interface ILoader<T> {
    ZebraLiveData loadData(Zebra<T> zebra);
}
