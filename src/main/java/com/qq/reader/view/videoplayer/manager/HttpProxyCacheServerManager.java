/*
 * Supplies one process-wide HttpProxyCacheServer built from the application context, and the
 * private constructor stops instantiation.
 */
package com.qq.reader.view.videoplayer.manager;

import com.qq.reader.androidvideocache.HttpProxyCacheServer;
import com.qq.reader.common.Init;

public class HttpProxyCacheServerManager {

    private HttpProxyCacheServerManager() {

    }

    public static HttpProxyCacheServer getProxyCacheServer() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {

        /**
         * Built once, when getProxyCacheServer first touches the holder class.
         */
        private static HttpProxyCacheServer instance = new HttpProxyCacheServer.Builder(
                Init.getApplicationContext()
        ).build();
    }
}
