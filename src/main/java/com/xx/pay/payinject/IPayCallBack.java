package com.xx.pay.payinject;

/**
 * @Description: 支付结果回调
 */
public interface IPayCallBack {
  /**
   * 支付成功
   */
  void onPaySuccess(int resultCode, String resultContent,
                           float elecCharge, long gift, int curPayType, String curPayDataType);

  /**
   * 支付失败
   */
  void onPayFailed(int errCode, String errMsg, float elecCharge,
                   long unpaidGift, int curPayType, String curPayDataType);

  /**
   * 取消支付
   */
  void onPayCancel();
}
