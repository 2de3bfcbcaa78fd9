package com.qq.reader.module.usercenter.imp;

/**
 * Marker type shared by the user center grid item builders; it declares no methods.
 */
public interface IUserCenterGridItemBuilder {
}
