package com.qq.reader.module.usercenter.imp;

/**
 * Grid item builder for social contact info; adds nothing beyond the marker interface.
 */
public class SocialContactInfoGridItemBuilder implements IUserCenterGridItemBuilder {
}
