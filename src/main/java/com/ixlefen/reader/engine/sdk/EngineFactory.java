/*
 * Builds the reading engine and hands it out behind two interfaces. A factory is obtained only
 * through create or createWithCacheDir, which set the shared epub cache paths, construct one
 * BookReadEngineSDK and install crash tracking. getParseEngine and getRenderEngine both push their
 * config into that same SDK object and return it, so parsing and rendering share one engine
 * instance. The cache directory is a static field, so the latest factory or initCacheDir call
 * decides the paths for all factories.
 */
package com.ixlefen.reader.engine.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.ixlefen.reader.engine.ReadEngineCrashFacade;
import com.ixlefen.reader.engine.config.FormatRenderConfig;
import com.ixlefen.reader.engine.config.ParseConfig;
import com.ixlefen.reader.engine.utils.SysUtils;

import format.BookReadEngineSDK;
import format.epub.common.filesystem.ZLFile;
import format.epub.common.utils.ShareConstants;

import java.io.File;

/**
 * Engine factory entry.
 *
 */
public class EngineFactory {

    /**
     * Shared by every factory; an empty value is replaced lazily with the external cache path by
     * resolveCacheDir.
     */
    private static String cacheDir;

    private BookReadEngineSDK engineSdk;
    private boolean created = false;
    private Context context;

    private EngineFactory(Context context) {
        this.context = context;
    }

    public static EngineFactory create(Context context) {
        return createWithCacheDir(context, "");
    }

    public static EngineFactory createWithCacheDir(Context context, String cacheDir) {
        EngineFactory engineFactory = new EngineFactory(context);
        engineFactory.created = true;
        EngineFactory.initCacheDir(context, cacheDir);
        engineFactory.engineSdk = new BookReadEngineSDK(context);

        ReadEngineCrashFacade.installCrashTracking(context.getApplicationContext());

        return engineFactory;
    }

    /**
     * A non-empty value is returned as is, so a caller-supplied directory must already end with a
     * separator to form valid paths below.
     */
    private static String resolveCacheDir(Context context) {
        if (TextUtils.isEmpty(EngineFactory.cacheDir)) {
            EngineFactory.cacheDir = SysUtils.getExternalCacheDirPath(context) + File.separator;
        }
        return EngineFactory.cacheDir;
    }

    public static void initCacheDir(Context context, String cacheDir) {
        EngineFactory.cacheDir = cacheDir;
        // With cacheDir "/data/books/", epubCachePath becomes "/data/books/epub/" and ROOT_PATH
        // "/data/books/epub"; with "" both derive from the external cache path.
        ShareConstants.epubCachePath = resolveCacheDir(context) + "epub/";
        ShareConstants.ROOT_PATH = resolveCacheDir(context) + "epub";
    }

    public IParseEngine getParseEngine(ParseConfig config) {
        if(!this.created) {
            throw new RuntimeException("please call create");
        }
        this.engineSdk.setParseConfig(config);
        ZLFile.p(config);
        // The returned object is the same engineSdk that getRenderEngine returns, now carrying
        // this parse config.
        return this.engineSdk;
    }

    public IFormatRenderEngine getRenderEngine(FormatRenderConfig config) {
        if(!this.created) {
            throw new RuntimeException("please call create");
        }
        this.engineSdk.setRenderConfig(config);
        return this.engineSdk;
    }

}
