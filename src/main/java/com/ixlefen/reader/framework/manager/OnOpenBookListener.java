package com.ixlefen.reader.framework.manager;

import androidx.annotation.NonNull;

import com.ixlefen.reader.framework.exception.YWReaderException;

/**
 * 打开书的回调
 */
public interface OnOpenBookListener {

    /**
     * 开始打开书
     */
    public void onBookOpenStart();

    /**
     * 打开书出错的回调
     *
     * @param exception
     */
    public void onOpenBookError(@NonNull YWReaderException exception);

    /**
     * 书已打开
     */
    public void onBookOpened();


}
