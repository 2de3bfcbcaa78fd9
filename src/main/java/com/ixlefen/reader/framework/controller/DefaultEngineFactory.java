/*
 * Builds the parse and render configurations and engines that make up an EngineContext for a book
 * reader. The render configuration wraps the reader's style and config in anonymous providers that
 * read values anew on each call, plus a bitmap decoder that downsamples to a requested size.
 * createEngineContext always builds the parse parts and adds the render parts only when the reader
 * is initialised. The underlying EngineFactory is created on the first engine request and reused
 * for parse and render engines alike.
 */
package com.ixlefen.reader.framework.controller;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixlefen.reader.engine.common.FontEntity;
import com.ixlefen.reader.engine.common.IBitmapProcessor;
import com.ixlefen.reader.engine.common.IFileProcessor;
import com.ixlefen.reader.engine.common.ILayoutParamsProvider;
import com.ixlefen.reader.engine.common.IReadSettingProvider;
import com.ixlefen.reader.engine.config.FormatRenderConfig;
import com.ixlefen.reader.engine.config.ParseConfig;
import com.ixlefen.reader.engine.sdk.EngineFactory;
import com.ixlefen.reader.engine.sdk.IFormatRenderEngine;
import com.ixlefen.reader.engine.sdk.IParseEngine;
import com.ixlefen.reader.framework.YWBookReader;
import com.ixlefen.reader.framework.setting.IReaderConfig;
import com.ixlefen.reader.framework.style.ReaderStyle;
import com.ixlefen.reader.framework.utils.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DefaultEngineFactory {

    /**
     * Created lazily by the first createRenderEngine or createParseEngine call and shared by both
     * afterwards.
     */
    private EngineFactory engineFactory = null;

    public static FormatRenderConfig createRenderConfig(YWBookReader bookReader) {
        ReaderStyle readerStyle = bookReader.getReaderStyle();
        IReaderConfig readerConfig = bookReader.getReaderConfig();
        // Values are read from the reader style on every call, so later style changes reach the
        // engine without rebuilding the config.
        IReadSettingProvider readSetting = new IReadSettingProvider() {
            @Override
            public float getTextSize() {

                float userTextSize = readerStyle.getFontSize();
                Logger.debug("DefaultEngineFactory", this + " getUserTextSize = " + userTextSize);
                return userTextSize;
            }

            @Override
            public int getThemeIndex() {
                // Returns the current theme's text colour value as the theme index.
                return readerStyle.getTheme().getTextColor();
            }

            @Override
            public @NonNull
            FontEntity getFontEntity() {
                FontEntity fontEntity = readerStyle.getFontEntity();
                return fontEntity;
            }

            @Override
            public boolean isNightMode() {
                // Always reports night mode, whatever the style or config.
                return true;
            }

            @Override
            public String interceptFirstLine(String originText) {
                return originText;
            }

            @Override
            public String interceptLastLine(String originText) {
                // The config's background colour value picks the conversion: 0 returns the text
                // unchanged, 2 converts with toSourceChars, and any other value, for example 1,
                // converts with toTargetChars.
                int textTransformType = bookReader.getReaderConfig().getBackgroundColor();
                if (textTransformType == 0) {
                    return originText;
                }
                if (textTransformType == 2) {
                    return bookReader.getDrawStateManager().getBig5Encoder().toSourceChars(originText);
                }
                return bookReader.getDrawStateManager().getBig5Encoder().toTargetChars(originText);
            }

            @Nullable
            @Override
            public Typeface getTypeface(String path) {
                return readerConfig.getTypeface(path);
            }
        };
        // Margins and type-area size are likewise read from the reader style at each call.
        ILayoutParamsProvider layoutParams = new ILayoutParamsProvider() {
            @Override
            public int getMarginLeft() {
                return readerStyle.getMargins().getLeftMargin();
            }

            @Override
            public int getMarginRight() {
                return readerStyle.getMargins().getRightMargin();
            }

            @Override
            public int getMarginTop() {
                return readerStyle.getMargins().getTopMargin();
            }

            @Override
            public int getMarginBottom() {
                return readerStyle.getMargins().getBottomMargin();
            }

            @Override
            public int getTypeAreaWidth() {
                return readerStyle.getTypeAreaSize().getWidth();
            }

            @Override
            public int getTypeAreaHeight() {
                return readerStyle.getTypeAreaSize().getHeight();
            }
        };

        // Reads the whole stream into memory first so the same bytes can be decoded twice, once
        // for bounds and once for pixels.
        IBitmapProcessor bitmapProcessor = new IBitmapProcessor() {
            @Override
            public Bitmap decode(InputStream inputStream, BitmapFactory.Options opts) {

                byte[] byteArray = null;
                try {
                    byteArray = readAllBytes(inputStream);
                    // The caller's outHeight and outWidth act as the target size; if either is 0
                    // the bytes are decoded with the options as given.
                    if (0 != opts.outHeight && 0 != opts.outWidth) {//指定了目标尺寸时计算缩放因子并复用位图
                        BitmapFactory.Options tmpOpt = new BitmapFactory.Options();
                        tmpOpt.inJustDecodeBounds = true;
                        BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, tmpOpt);

                        if (tmpOpt.outHeight > opts.outHeight || tmpOpt.outWidth > opts.outWidth) {
                            // Rounds each ratio to the nearest integer and keeps the larger: a
                            // 2000 by 1000 source (height by width) against an 800 by 600 target
                            // gives 2000/800 = 2.5 + 0.5 = 3 and 1000/600 = 1.67 + 0.5 = 2, so
                            // inSampleSize is 3.
                            opts.inSampleSize = Math.max((int) (tmpOpt.outHeight / (float) opts.outHeight + 0.5f),
                                    (int) (tmpOpt.outWidth / (float) opts.outWidth + 0.5f));
                        } else {
                            opts.inSampleSize = 1;
                        }

                        opts.inScaled = true;

                        // The reuse bitmap comes from the reader config at the target size in
                        // ARGB_8888.
                        opts.inBitmap = readerConfig.createBitmap(opts.outWidth, opts.outHeight, Bitmap.Config.ARGB_8888);
                    }

                    return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, opts);
                } catch (OutOfMemoryError | Exception e) {
                    e.printStackTrace();
                    opts.inBitmap = null;
                    if (byteArray != null) {
                        return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, null);
                    }
                }
                return null;
            }

            @Override
            public void clearMemory() {
            }
        };

        return new FormatRenderConfig(readSetting, layoutParams,
                bookReader.getChapterTitleMatcher(),
                bitmapProcessor, bookReader.getContext());
    }

    /**
     * Copies in 4 KB chunks until read returns -1; an empty stream gives an empty array, and the
     * stream is left open for the caller.
     */
    public static byte[] readAllBytes(InputStream inputStream) throws IOException {
        final int bufLen = 4 * 0x400; // 4KB
        byte[] buf = new byte[bufLen];
        int readLen;

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        while (-1 != (readLen = inputStream.read(buf))) {
            outputStream.write(buf, 0, readLen);
        }
        return outputStream.toByteArray();
    }


    public EngineContext createEngineContext(YWBookReader bookReader) {
        EngineContext engineContext = new EngineContext(bookReader.getContext());
        engineContext.parseConfig = createParseConfig(bookReader);
        engineContext.parseEngine = createParseEngine(bookReader, engineContext.parseConfig);
        // An uninitialised reader gets only the parse config and engine, leaving renderConfig and
        // renderEngine null.
        if (bookReader.isInitialized()) {
            engineContext.renderConfig = createRenderConfig(bookReader);
            engineContext.renderEngine = createRenderEngine(bookReader, engineContext.renderConfig);
        }
        return engineContext;


    }

    /**
     * Creates the shared EngineFactory on first use, then asks it for a render engine built from
     * the given config.
     */
    public IFormatRenderEngine createRenderEngine(YWBookReader bookReader, FormatRenderConfig renderConfig) {
        if (engineFactory == null) {
            engineFactory = EngineFactory.create(bookReader.getContext());
        }
        return engineFactory.getRenderEngine(renderConfig);
    }

    /**
     * Pairs the reader's file processor with its context.
     */
    public ParseConfig createParseConfig(YWBookReader bookReader) {
        IFileProcessor fileProcessor = bookReader.getFileProcessor();
        return new ParseConfig(fileProcessor, bookReader.getContext());
    }

    public IParseEngine createParseEngine(YWBookReader bookReader, ParseConfig parseConfig) {
        if (engineFactory == null) {
            engineFactory = EngineFactory.create(bookReader.getContext());
        }
        return engineFactory.getParseEngine(parseConfig);
    }


}
