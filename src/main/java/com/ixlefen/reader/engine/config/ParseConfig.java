/*
 * Parse-side config: it runs the shared base setup with the context, then keeps the non-null file
 * processor that its getter hands out.
 */
package com.ixlefen.reader.engine.config;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ixlefen.reader.engine.common.IFileProcessor;

public class ParseConfig extends BaseConfig {

    @NonNull
    private IFileProcessor fileProcessor;

    public ParseConfig(@NonNull IFileProcessor fileProcessor, final Context ctx) {
        super(ctx);
        this.fileProcessor = fileProcessor;
    }

    @NonNull
    public IFileProcessor getFileProcessor() {
        return fileProcessor;
    }

}
