/*
 * Holds a clipboard month-card code, its account ID, and whether it is already claimed, which
 * selects the dialog's text.
 */
package com.qq.reader.module.clipcode.monthcardcode;

public class ClipCodeMonthCardInfo {
    public String secretKey;
    public String accountId;
    public boolean invoked = false;
    public ClipCodeMonthCardInfo(String secretKey, String accountId) {
        this.secretKey = secretKey;
        this.accountId = accountId;
    }

    public void setInvoked(boolean invoked){
        this.invoked = invoked;
    }
}
