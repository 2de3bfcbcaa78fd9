/*
 * Base for reader engine views. It is a transparent FrameLayout that takes the reader's style and
 * settings from the YWBookReader it is built with, and it holds the data and view action callbacks
 * that owners register. Handler messages arriving at handleMessage are routed into the abstract
 * dispatchMessage, and subclasses also wire their own scroll listener.
 */
package com.ixlefen.reader.framework.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.ixlefen.reader.framework.YWBookReader;
import com.ixlefen.reader.framework.config.ReaderSetting;
import com.ixlefen.reader.framework.style.ReaderStyle;
import com.ixlefen.reader.framework.utils.WeakReferenceHandler;

public abstract class BaseEngineView extends FrameLayout implements Handler.Callback {

    protected final ReaderSetting readerSetting;

    protected final ReaderStyle readerStyle;

    public BaseEngineView(Context context, @NonNull YWBookReader bookReader) {
        super(context);
        this.bookReader = bookReader;
        this.context = context;
        // The cast requires the context to be an Activity; any other Context throws
        // ClassCastException here.
        activity = (Activity) context;

        messageHandler = new WeakReferenceHandler(this);
        // A fully transparent background lets whatever sits behind the engine view show through.
        setBackgroundColor(Color.parseColor("#00000000"));

        // Style and setting are read once here and kept in final fields.
        readerStyle = bookReader.getReaderStyle();
        readerSetting = bookReader.getReaderSetting();
    }

    @NonNull
    protected ReaderSetting getReadSetting() {
        return bookReader.getReaderSetting();
    }


    @NonNull
    protected YWBookReader bookReader;

    protected Context context;

    protected Activity activity;

    protected WeakReferenceHandler messageHandler;

    protected OnDataActionCallback dataActionCallback;

    protected OnViewActionCallback viewActionCallback;

    public void setDataActionCallback(OnDataActionCallback dataActionCallback) {
        this.dataActionCallback = dataActionCallback;
    }

    public void setViewActionCallback(OnViewActionCallback viewActionCallback) {
        this.viewActionCallback = viewActionCallback;
    }

    public interface OnViewActionCallback {
        void onActionStart();

        void onActionEnd();

        void onActionCancel();
    }

    public interface OnDataActionCallback {
        void onDataAction(boolean success);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The subclass result becomes the Callback result, where true means the message needs no
        // further handling.
        return dispatchMessage(msg);
    }

    protected abstract boolean dispatchMessage(Message msg);

    public abstract void setOnScrollListener(OnScrollListener listener);
}
