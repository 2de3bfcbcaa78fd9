package com.qq.reader.common.mission.readtime;

import com.qq.reader.view.BaseDialog;

/**
 * <h1>阅读时长任务前往阅读按钮点击后弹出任务细节的对话框</h1>
 */
public final class ReadTimeMissionInfoDialog extends BaseDialog {
}
