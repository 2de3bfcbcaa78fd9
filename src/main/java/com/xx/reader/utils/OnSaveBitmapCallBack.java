/*
 * Receives the outcome of saving a bitmap: the written file or failure.
 */
package com.xx.reader.utils;

import java.io.File;

/**
 *@Note:_bitmap_回调
 */
public interface OnSaveBitmapCallBack {
  void onSaveSuccess(File file);

  void onSaveFailed();
}
