package com.qq.reader.ad.handle;

import android.app.Activity;
import android.view.ViewGroup;

import com.qq.reader.ad.dataprovider.IAdConfigProvider;
import com.qq.reader.ad.dataprovider.IDataProvider;
import com.qq.reader.ad.listener.ADLoadListener;
import com.qq.reader.ad.listener.ADRenderListener;

/** One ad slot's handler; its data provider holds the slot configuration. */
public interface IAdvHandler {
    IDataProvider getAdvDataProvider();

    /** Requests the slot's ad; the render listener gets a render that the load itself starts. */
    void loadAd(Activity activity, ADLoadListener loadListener, ADRenderListener renderListener);

    boolean canRender();

    void setRenderListener(ADRenderListener renderListener);

    /** Draws the loaded ad into the container, reporting a failure to the render listener. */
    void render();

    void setAdContainer(ViewGroup container);

    boolean canRefreshByPaging();

    IAdConfigProvider getAdConfigProvider();
}
