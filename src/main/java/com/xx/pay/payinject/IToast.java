package com.xx.pay.payinject;

/**
 * The host app's toast, injected into the pay module.
 */
public interface IToast {
}
