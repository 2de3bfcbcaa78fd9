package com.qq.reader.module.usercenter.imp;

/**
 * Grid item builder for the more-function entries; adds nothing beyond the marker interface.
 */
public class MoreFunctionGridItemBuilder implements IUserCenterGridItemBuilder {
}
