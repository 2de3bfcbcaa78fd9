package com.ixlefen.reader.framework.controller;

import android.content.Context;

import androidx.annotation.Nullable;

import com.ixlefen.reader.engine.config.FormatRenderConfig;
import com.ixlefen.reader.engine.config.ParseConfig;
import com.ixlefen.reader.engine.sdk.IFormatRenderEngine;
import com.ixlefen.reader.engine.sdk.IParseEngine;

/**
 * Holds one reader's configs and engines. The render fields stay null until the reader is
 * initialised.
 */
public class EngineContext {
    @Nullable
    public FormatRenderConfig renderConfig;//渲染引擎参数
    @Nullable
    public ParseConfig parseConfig;//解析引擎参数
    public Context appContext;
    public IFormatRenderEngine renderEngine;//渲染引擎
    public IParseEngine parseEngine;//解析引擎


    public EngineContext(Context context) {
        this.appContext = context;
    }


    /**
     * Something that takes the engine context (views, helpers and the reader's view contract).
     */
    public interface Setter {
        void setEngineContext(EngineContext engineContext);
    }
}
