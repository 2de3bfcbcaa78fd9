/*
 * Warms the video cache by reading the first part of each video through HttpProxyCacheServer on a
 * shared pool of five threads. getInstance builds the single instance lazily with double-checked
 * locking. preload returns at once, and the read runs in the background and discards the bytes it
 * reads.
 */
package com.qq.reader.view.videoplayer.manager;

import android.util.Log;

import com.qq.reader.androidvideocache.HttpProxyCacheServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoPreLoadManager {

    /**
     * Volatile so that double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile VideoPreLoadManager instance;

    ExecutorService executor;

    private VideoPreLoadManager() {

        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }

        // At most five preloads run at once; further ones wait in the pool's queue.
        executor = Executors.newFixedThreadPool(5);

    }

    public static VideoPreLoadManager getInstance() {
        if (instance == null) {
            synchronized (VideoPreLoadManager.class) {
                if (instance == null) {
                    instance = new VideoPreLoadManager();
                }
            }
        }
        return instance;
    }

    public void preload(HttpProxyCacheServer cacheServer, final String originUrl) {

        if(executor==null)
            return;

        executor.execute(new Runnable() {
            @Override
            public void run() {
                InputStream inputStream = null;
                try {
                    // Reading the proxy URL rather than the origin lets the cache server store the
                    // bytes.
                    URL url = new URL(cacheServer.getProxyUrl(originUrl));
                    Log.d("preLoadTest","originUrl="+originUrl);
                    inputStream = url.openStream();
                    int current = 0;
                    int read;
                    final byte[] buffer = new byte[4096];
                    while (inputStream != null && (read = inputStream.read(buffer)) != -1) {
                        current += read;
                        // 只预加载前 256KB
                        if (current > 256 * 1024) {
                            inputStream.close();
                            // Nulling the stream ends the loop through its null check and tells
                            // the finally block not to close it again.
                            inputStream = null;
                            Log.d("preLoadTest","stopload");
                        }
                        Log.d("preLoadTest","current="+current);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Closes the stream when the loop ends at end-of-stream or on an IOException.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        });

    }

}
