package com.qq.reader.module.usercenter.imp;

/**
 * Grid item builder for the function center; adds nothing beyond the marker interface.
 */
public class FunctionCenterGridItemBuilder implements IUserCenterGridItemBuilder {
}
