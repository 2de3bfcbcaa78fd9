package com.ixlefen.reader.zebra;

import android.content.Context;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.reader.zebra.inter.IGetExpiredTime;
import com.ixlefen.reader.zebra.inter.IViewBindItemBuilder;
import com.ixlefen.reader.zebra.loader.ILoader;
import com.ixlefen.reader.zebra.loader.ObserverEntity;
import com.ixlefen.reader.zebra.log.Logger;
import com.xx.reader.base.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.DataOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads one page of server data: requests the url, parses the JSON answer into the response class,
 * turns it into list rows with the item builder and posts the result to a ZebraLiveData. With a
 * cache mode other than 0 the last answer is kept on disk and shown first (until it expires), then
 * replaced by the fresh one. Load type 2 (more) never reads the cache.
 */
public class Zebra<T> {
    public static final int CACHE_NONE = 0;
    public static final int CACHE_FIRST = 1;
    private static final String TAG = "Zebra";

    private final Class<T> responseClass;
    private String url;
    private String postContentType;
    private String postBody;
    private IViewBindItemBuilder<T> itemBuilder;
    private int cacheMode = CACHE_NONE;
    private IGetExpiredTime<T> expiredTime;
    private ILoader<T> loader;

    private int loadType;
    private Bundle loadInfo;
    private T data;
    private List<BaseViewBindItem<?, ? extends RecyclerView.ViewHolder>> viewBindItems = Collections.emptyList();
    private boolean fromCache;

    private Zebra(Class<T> responseClass) {
        this.responseClass = responseClass;
    }

    public static <T> Zebra<T> with(Class<T> responseClass) {
        return new Zebra<>(responseClass);
    }

    public Zebra<T> url(String url) {
        this.url = url;
        return this;
    }

    public Zebra<T> itemBuilder(IViewBindItemBuilder<T> builder) {
        this.itemBuilder = builder;
        return this;
    }

    public Zebra<T> cache(int mode) {
        return cache(mode, null);
    }

    public Zebra<T> cache(int mode, IGetExpiredTime<T> expiredTime) {
        this.cacheMode = mode;
        this.expiredTime = expiredTime;
        return this;
    }

    public Zebra<T> disableCache() {
        return cache(CACHE_NONE, null);
    }

    /** Sends the body with a POST instead of a GET. */
    public Zebra<T> postBody(String contentType, String body) {
        this.postContentType = contentType;
        this.postBody = body;
        return this;
    }

    public Zebra<T> loader(ILoader<T> loader) {
        this.loader = loader;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public Class<T> getResponseClass() {
        return responseClass;
    }

    public int getLoadType() {
        return loadType;
    }

    public Bundle getLoadInfo() {
        return loadInfo;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public boolean isCache() {
        return fromCache;
    }

    public List<BaseViewBindItem<?, ? extends RecyclerView.ViewHolder>> getViewBindItems() {
        return viewBindItems;
    }

    /** Builds the rows from the data set last. */
    public void onDataLoaded() {
        List<BaseViewBindItem<?, ? extends RecyclerView.ViewHolder>> items = null;
        if (data != null && itemBuilder != null) {
            items = itemBuilder.buildViewBindItem(data);
        }
        viewBindItems = items == null ? new ArrayList<>() : items;
    }

    public ZebraLiveData load(int loadType) {
        return load(loadType, null);
    }

    public ZebraLiveData load(int loadType, Bundle loadInfo) {
        this.loadType = loadType;
        this.loadInfo = loadInfo;
        if (loader != null) {
            return loader.loadData(this);
        }
        final ZebraLiveData liveData = new ZebraLiveData();
        final boolean[] cacheShown = {false};
        final boolean[] freshPosted = {false};
        if (cacheMode != CACHE_NONE && loadType != 2) {
            ReaderTaskHandler.getInstance().runTask(() -> {
                T cached = readCache();
                if (cached != null) {
                    synchronized (freshPosted) {
                        if (!freshPosted[0] && liveData.getValue() == null) {
                            cacheShown[0] = true;
                            liveData.postValue(result(cached, true, null));
                        }
                    }
                }
            });
        }
        ReaderProtocolJSONTask task = new ReaderProtocolJSONTask(new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask t, String json, long length) {
                try {
                    T parsed = new Gson().fromJson(json, responseClass);
                    if (parsed == null) {
                        throw new IllegalStateException("empty response");
                    }
                    if (cacheMode != CACHE_NONE) {
                        writeCache(json, parsed);
                    }
                    synchronized (freshPosted) {
                        freshPosted[0] = true;
                        liveData.postValue(result(parsed, false, null));
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "parse " + url + ": " + e);
                    liveData.postValue(result(null, false, e));
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask t, Exception e) {
                Logger.error(TAG, "load " + url + ": " + e);
                if (!cacheShown[0]) {
                    liveData.postValue(result(null, false, e));
                }
            }
        }) {
            @Override
            public String getRequestMethod() {
                return postBody == null ? "GET" : "POST";
            }

            @Override
            protected String getContentType() {
                return postContentType == null ? super.getContentType() : postContentType;
            }

            @Override
            protected String getRequestContent() {
                return postBody;
            }
        };
        task.setUrl(url);
        ReaderTaskHandler.getInstance().addTask(task);
        return liveData;
    }

    private ObserverEntity<T> result(T response, boolean cached, Throwable error) {
        Zebra<T> copy = new Zebra<>(responseClass);
        copy.url = url;
        copy.postBody = postBody;
        copy.itemBuilder = itemBuilder;
        copy.loadType = loadType;
        copy.loadInfo = loadInfo;
        copy.fromCache = cached;
        ObserverEntity<T> entity = new ObserverEntity<>();
        entity.zebra = copy;
        if (response != null) {
            copy.data = response;
            try {
                copy.onDataLoaded();
                entity.state = ObserverEntity.STATE_SUCCESS;
            } catch (Exception e) {
                entity.throwable = e;
            }
        } else {
            entity.throwable = error;
        }
        return entity;
    }

    /**
     * Key of this request's disk cache entry (the name CacheController.remove takes); null when
     * the entry cannot be named.
     */
    public String getCacheKey() {
        File f = cacheFile();
        return f == null ? null : f.getName();
    }

    private File cacheFile() {
        Context context = BaseApplication.getInstance();
        if (context == null || url == null) {
            return null;
        }
        try {
            String key = url + "|" + (postBody == null ? "" : postBody);
            byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            File dir = new File(context.getCacheDir(), "zebra");
            if (!dir.exists() && !dir.mkdirs()) {
                return null;
            }
            return new File(dir, String.format("%032x", new BigInteger(1, md5)));
        } catch (Exception e) {
            return null;
        }
    }

    private void writeCache(String json, T parsed) {
        File f = cacheFile();
        if (f == null) {
            return;
        }
        long expire = expiredTime == null ? 0L : expiredTime.getExpiredTime(parsed);
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(f))) {
            out.writeLong(expire);
            out.write(json.getBytes("UTF-8"));
        } catch (Exception e) {
            Logger.error(TAG, "write cache: " + e);
        }
    }

    private T readCache() {
        String key = getCacheKey();
        String text = key == null ? null : com.ixlefen.reader.zebra.cache.CacheController.getInstance().read(key);
        if (text == null) {
            return null;
        }
        try {
            return new Gson().fromJson(text, responseClass);
        } catch (Exception e) {
            return null;
        }
    }
}
