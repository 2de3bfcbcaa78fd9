package com.qq.reader.component.gamedownload.rdm;

/**
 * Supplies the device and user identifiers that DLoadRDMWrapper puts into report parameters.
 */
public interface IRdmUserInfo {
    String getQimei();
    String getOaid();
    String getDeviceId();
    String getYwGuid();
    String getPlatformId();
}
