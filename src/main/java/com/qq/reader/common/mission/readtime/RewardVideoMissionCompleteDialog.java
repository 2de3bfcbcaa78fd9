package com.qq.reader.common.mission.readtime;

import com.qq.reader.view.BaseDialog;

/**
 * <h1>看完阅读任务领取视频奖励的对话框</h1>
 */
public final class RewardVideoMissionCompleteDialog extends BaseDialog {
}
