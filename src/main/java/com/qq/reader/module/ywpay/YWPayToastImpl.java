/*
 * Declares an IToast implementation with no members of its own.
 */
package com.qq.reader.module.ywpay;

import com.xx.pay.payinject.IToast;

public class YWPayToastImpl implements IToast {
}
