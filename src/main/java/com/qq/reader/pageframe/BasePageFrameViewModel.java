/*
 * Holds the message LiveData that BasePageFrameFragment observes for row updates. postValue
 * delivers on the main thread, so any thread may post, but several posts before delivery collapse
 * into the last one. Subclasses supply loadLiveData, which serves each load signal.
 */
package com.qq.reader.pageframe;

import android.os.Bundle;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ixlefen.reader.zebra.ZebraLiveData;

public abstract class BasePageFrameViewModel extends ViewModel {

    private final MutableLiveData<Pair<Integer, Object>> messageQueue = new MutableLiveData<>();

    private final MutableLiveData<Pair<Integer, Object>> messageData = new MutableLiveData<>();

    public LiveData<Pair<Integer, Object>> getMessageData() {
        return messageData;
    }

    public void postItemMessage(int position) {
        postMessage(new Pair<>(65536, position));
    }

    public void postMessage(Pair<Integer, Object> message) {
        // 往主线程 Post
        messageData.postValue(message);
    }

    public abstract ZebraLiveData loadLiveData(@NonNull Bundle bundle);
}
