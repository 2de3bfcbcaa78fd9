package com.qq.reader.module.redpacket.utils;

import com.qq.reader.appconfig.OldServerUrl;

/** Fixed values of the red packet pages. */
public class RedPacketConstant {
    /** H5 host the relative detail url of a red packet is appended to. */
    public static final String DETAIL_URL_PREFIX = OldServerUrl.WEB_BASE_URL;
}
