package com.qq.reader.common.mission.readtime;

import com.qq.reader.view.BaseDialog;

/**
 * <h1>阅读时长任务完成的对话框</h1>
 */
public final class ReadTimeMissionCompleteDialog extends BaseDialog {

}
