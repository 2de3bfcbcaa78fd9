package com.qq.reader.ad.handle;

import android.app.Activity;
import android.os.Handler;
import android.view.ViewGroup;

import com.qq.reader.ad.dataprovider.IAdConfigProvider;
import com.qq.reader.ad.dataprovider.IDataProvider;
import com.qq.reader.ad.listener.ADLoadListener;
import com.qq.reader.ad.listener.ADRenderListener;

/**
 * Base of a reading-page ad slot's handler: the container the ad is drawn into, the page's handler
 * (told when an ad was rendered), the slot's switch, style and book config, and the data provider.
 * IAdvHandler's calls go to the subclass's load and render.
 */
public abstract class BaseAdvHandle implements IAdvHandler {

    protected ViewGroup advContainer;
    protected Handler handler;
    protected final AdvSwitch adSwitch = new AdvSwitch();
    /** When true, a load that finds unused ad data does not render it. */
    protected boolean skipRender;
    protected int adStyle;
    protected final AdvConfig adConfig = new AdvConfig();
    protected IDataProvider dataProvider;
    private ADRenderListener renderListener;

    /** Called when the rendered ad is shown on the page. */
    public abstract void onShow();

    public abstract void renderAd(ADRenderListener callback);

    public abstract void loadAd2(Activity activity, ADLoadListener callback, ADRenderListener callback2);

    public abstract boolean isAdAvailable();

    public void attachContainer(ViewGroup container) {
        advContainer = container;
    }

    public boolean isReady() {
        return advContainer != null && getDataProvider2() != null;
    }

    public IDataProvider getDataProvider2() {
        return dataProvider;
    }

    @Override
    public IDataProvider getAdvDataProvider() {
        return getDataProvider2();
    }

    @Override
    public void loadAd(Activity activity, ADLoadListener loadListener, ADRenderListener renderListener) {
        loadAd2(activity, loadListener, renderListener);
    }

    @Override
    public boolean canRender() {
        return isReady() && isAdAvailable();
    }

    @Override
    public void setRenderListener(ADRenderListener renderListener) {
        this.renderListener = renderListener;
    }

    @Override
    public void render() {
        renderAd(renderListener);
    }

    @Override
    public void setAdContainer(ViewGroup container) {
        attachContainer(container);
    }

    @Override
    public boolean canRefreshByPaging() {
        return isReady();
    }

    @Override
    public IAdConfigProvider getAdConfigProvider() {
        final IDataProvider provider = getDataProvider2();
        if (provider == null) {
            return null;
        }
        return provider::getAdConfigInfo;
    }

    /** The slot's on/off switch. */
    public static class AdvSwitch {
        private boolean open = true;

        public boolean isOpen() {
            return open;
        }
    }

    /** The ad config of the open book: its id is the book id the ad SDK keys its config by. */
    public static class AdvConfig {
        private String id = "";

        public String getId() {
            return id;
        }
    }
}
