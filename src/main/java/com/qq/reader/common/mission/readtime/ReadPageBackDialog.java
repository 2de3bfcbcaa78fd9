package com.qq.reader.common.mission.readtime;

import com.qq.reader.view.BaseDialog;

/**
 * <h1>用户阅读完成后，返回功能</h1>
 */
public final class ReadPageBackDialog extends BaseDialog {
}
