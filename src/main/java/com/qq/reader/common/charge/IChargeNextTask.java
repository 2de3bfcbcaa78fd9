package com.qq.reader.common.charge;

/**
 * What a screen does once the charge it started has ended; set on the screen before the charge
 * page opens (ReaderBaseActivity.setChargeNextTask).
 */
public interface IChargeNextTask {
}
