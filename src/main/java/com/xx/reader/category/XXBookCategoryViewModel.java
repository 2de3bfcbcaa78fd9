/*
 * Supplies the page-frame loader for the category page: it requests the category url, parses the
 * reply as XXBookCategoryResponse and builds rows with XXBookCategoryBindItemBuilder.
 */
package com.xx.reader.category;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.qq.reader.pageframe.BasePageFrameViewModel;
import com.qq.reader.pageframe.define.LoadSignal;
import com.xx.reader.appconfig.ServerUrl;
import com.ixlefen.reader.zebra.Zebra;
import com.ixlefen.reader.zebra.ZebraLiveData;

public class XXBookCategoryViewModel extends BasePageFrameViewModel {

    /**
     * Starts as true; the fragment refreshes its adapter on every change.
     */
    public MutableLiveData<Boolean> loadingState = new MutableLiveData<>(true);

    @Override
    public ZebraLiveData loadLiveData(@NonNull Bundle bundle) {
        // The load mode is read from the bundle's signal.
        int loadmode = LoadSignal.getSignal(bundle);
        return Zebra.with(XXBookCategoryResponse.class)
                .url(ServerUrl.NewBookLibrary.categoryUrl)
                .itemBuilder(new XXBookCategoryBindItemBuilder())
                .load(loadmode);
    }

}
