package com.tencent.qcloud.tuikit.tuichat.bean.message;

import java.io.Serializable;

/**
 * The change-word part of a message's cloud custom data (CloudCustomBean.changeWords).
 */
public class ChangeWordsDTO implements Serializable {
}
