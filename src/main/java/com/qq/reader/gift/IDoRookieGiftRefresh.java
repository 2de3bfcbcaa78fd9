/*
 * Callback to refresh rookie gifts, told whether the account is newly registered and newly logged
 * in.
 */
package com.qq.reader.gift;

public interface IDoRookieGiftRefresh {
    void doRookieGiftRefresh(boolean isNewRegister, boolean isNewLogin);
}
