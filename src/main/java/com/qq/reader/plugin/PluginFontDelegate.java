package com.qq.reader.plugin;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.qq.reader.activity.ReaderBaseFragment;
import com.qq.reader.appconfig.Config;
import com.xx.reader.R;
import com.xx.reader.api.listener.CommonCallback;
import com.xx.reader.api.plugin.OnlineFontInfo;
import com.xx.reader.bookreader.FontServiceImpl;
import com.xx.reader.read.config.ReaderConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The font list behind the font screens: the system font and the reader's online fonts (from the font
 * service), each with the handler that downloads it, and what a tap on a font does (download, pause,
 * go on, or use it). The two lists are parallel: row i is data i with handler i.
 */
public class PluginFontDelegate implements IPluginCallBack {

    /** The list view's adapter, redrawn when the list or a download changes. */
    public interface IAdapterNotify {
        void notifyDataSetChanged();
    }

    protected final ReaderBaseFragment fragment;
    /** The screen's main-thread handler; list changes are posted through it. */
    protected final Handler handler;
    protected final Bundle savedData;
    private final List<PluginData> pluginDataList = new ArrayList<>();
    private final List<BasePluginHandler> pluginHandlerList = new ArrayList<>();
    private IAdapterNotify adapterNotify;
    private boolean active = false;

    public PluginFontDelegate(Bundle savedData, Handler handler, ReaderBaseFragment fragment) {
        this.savedData = savedData;
        this.handler = handler;
        this.fragment = fragment;
    }

    public void setAdapterNotify(IAdapterNotify adapterNotify) {
        this.adapterNotify = adapterNotify;
    }

    /** Whether the list is on screen; only then is it redrawn. */
    public void setActive(boolean active) {
        this.active = active;
    }

    public List<PluginData> getPluginDataList() {
        return pluginDataList;
    }

    public List<BasePluginHandler> getPluginHandlerList() {
        return pluginHandlerList;
    }

    /**
     * Asks the font service for the online fonts and shows them after the system font (the system font
     * alone when the request fails). callback, if any, gets the list.
     */
    public void loadPluginList(final CommonCallback<List<PluginData>> callback) {
        FontServiceImpl.INSTANCE.fetchOnlineFonts(new CommonCallback<List<OnlineFontInfo>>() {
            @Override
            public void onSuccess(List<OnlineFontInfo> fonts) {
                showFonts(fonts, callback);
            }

            @Override
            public void onFailed(int code, String msg) {
                showFonts(null, callback);
            }
        });
    }

    private void showFonts(final List<OnlineFontInfo> fonts, final CommonCallback<List<PluginData>> callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (BasePluginHandler pluginHandler : pluginHandlerList) {
                    pluginHandler.setListener(null);
                }
                pluginDataList.clear();
                pluginHandlerList.clear();
                Context context = fragment.getApplicationContext();
                PluginData system = new PluginData(Config.ReadConfig.SYSTEM_FONT_ID, context.getString(R.string.plugin_font_system));
                system.setState(4);
                addFont(system);
                if (fonts != null) {
                    for (OnlineFontInfo font : fonts) {
                        PluginData data = new PluginData(String.valueOf(font.getId()), font.getName());
                        data.setFileSize(font.getSize());
                        data.setDownloadUrl(font.getPluginUrl());
                        data.setImageUrl(font.getIcon());
                        data.setIconUrl(font.getIcon());
                        // the reader's fonts download without payment
                        data.setFreeType("0");
                        addFont(data);
                    }
                }
                notifyAdapter();
                if (callback != null) {
                    callback.onSuccess(pluginDataList);
                }
            }
        });
    }

    private void addFont(PluginData data) {
        BasePluginHandler pluginHandler = new FontPluginHandler(fragment.getApplicationContext(), data, null);
        if (!Config.ReadConfig.SYSTEM_FONT_ID.equals(data.getId())) {
            data.setState(pluginHandler.isInstalled() ? 4 : 1);
        }
        pluginHandler.setListener(this);
        pluginDataList.add(data);
        pluginHandlerList.add(pluginHandler);
    }

    /** A tap on a font's button: download (again), pause or go on with the download, or use the font. */
    public void onPluginClick(PluginData data) {
        int index = pluginDataList.indexOf(data);
        if (index < 0) {
            return;
        }
        BasePluginHandler pluginHandler = pluginHandlerList.get(index);
        switch (pluginHandler.getState()) {
            case 1:
            case 5:
            case 8:
                pluginHandler.start();
                break;
            case 2:
                pluginHandler.pause();
                break;
            case 3:
                pluginHandler.start();
                break;
            default:
                useFont(data);
                break;
        }
    }

    /** Makes the font the reader's font (the system font is the reader's -1). */
    protected void useFont(PluginData data) {
        String id = data.getId();
        Config.ReadConfig.setCurrentFontId(fragment.getApplicationContext(), id);
        ReaderConfig.INSTANCE.setFontFamily(Config.ReadConfig.SYSTEM_FONT_ID.equals(id) ? -1 : Integer.parseInt(id));
        notifyAdapter();
    }

    public Dialog createDialog(int id, Bundle arg) {
        return null;
    }

    public void onPause() {
    }

    public void onResume() {
        notifyAdapter();
    }

    /** Stops the downloads that run and lets go of the screen. */
    public void onDestroy() {
        active = false;
        for (BasePluginHandler pluginHandler : pluginHandlerList) {
            pluginHandler.setListener(null);
            if (pluginHandler.getState() == 2) {
                pluginHandler.cancel(false);
            }
        }
        adapterNotify = null;
    }

    protected void notifyAdapter() {
        if (active && adapterNotify != null) {
            adapterNotify.notifyDataSetChanged();
        }
    }

    @Override
    public void onErrorMsg(String errorCode, String errorMsg) {
    }

    @Override
    public void refurbish(String type, boolean first) {
        notifyAdapter();
    }

    @Override
    public void doLogic(PluginData pluginData, Bundle bundle) {
    }

    @Override
    public void jumpUrl(PluginData pluginData, String url) {
    }

    @Override
    public void doLogin(PluginData pluginData) {
    }
}
