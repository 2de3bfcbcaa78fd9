package com.xx.pay.payinject;

import com.xx.pay.youngermode.IReturnYoungerModeCallback;

/**
 * @Description: 青少年模式判断与校验
 */
public interface IYoungerMode {
  /**
   * 判断是否是青少年模式
   *
   * @return true:青少年模式
   */
  boolean isYoungerMode();

  /**
   * 校验青少年模式，结果通过callback返回
   */
  void verifyYoungerMode(int productId, String bookName, IReturnYoungerModeCallback callback);
}
