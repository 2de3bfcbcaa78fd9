package com.ixlefen.reader.zebra;

import androidx.lifecycle.MutableLiveData;

import com.ixlefen.reader.zebra.loader.ObserverEntity;

/** Delivers the outcome of a zebra load to the page. */
public class ZebraLiveData extends MutableLiveData<ObserverEntity> {
}
