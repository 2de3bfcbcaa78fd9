/*
 * Network task asking the server to show the mission-complete popup for the given missions, sent
 * as one comma-separated types parameter built from their ids.
 */
package com.qq.reader.common.mission.readtime;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.mission.IMission;
import com.qq.reader.common.utils.YWStringUtil;
import com.qq.reader.common.utils.YWUrlUtil;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

/**
 * <h1>通知服务端显示任务完成对话框接口</h1>
 */
public final class NotifyShowMissionCompleteTask extends ReaderProtocolJSONTask {

    public NotifyShowMissionCompleteTask(ReaderJSONNetTaskListener readerJSONNetTaskListener,
                                         @NonNull IMission... missions) {
        super(readerJSONNetTaskListener);
        // The full URL, with the joined ids, is fixed when the task is built.
        mUrl = YWUrlUtil.builderWith(YWStringUtil.concat(OldServerUrl.baseUrl, "task/sucPop"))
                .appendParam("types", combineAllMissionId(missions))
                .toString();
    }

    /**
     * Joins the non-empty ids with commas, e.g. ids "a", "" and "b" give "a,b"; with no usable id
     * the result is an empty string.
     */
    private String combineAllMissionId(@NonNull IMission... missions) {
        StringBuilder builder = new StringBuilder();
        for (IMission mission : missions) {
            String id = mission.getId();
            if (!TextUtils.isEmpty(id)) {
                builder.append(id).append(",");
            }
        }
        // 去掉末尾多余的逗号
        if (builder.length() > 0) {
            // Removes the trailing comma left by the loop; the length check keeps an empty builder
            // untouched.
            builder.delete(builder.length() - 1, builder.length());
        }
        return builder.toString();
    }

}
