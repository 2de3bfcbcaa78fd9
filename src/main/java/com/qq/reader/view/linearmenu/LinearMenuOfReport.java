/*
 * Supplies the report menu's reasons and network task for four menu types, 100 to 103. The base
 * class calls loadItems during construction to fill the menu. After a reason is chosen, the base
 * class calls createTask with the shared bundle. The task's listener then shows a toast on
 * failure, on a reply that cannot be parsed, or on success when the bundle holds no description.
 * Only type 103 sends to the ad report URL.
 */
package com.qq.reader.view.linearmenu;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.readertask.protocol.ReportBaseTask;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LinearMenuOfReport extends LinearMenuOfReportBase {
    /**
     * Builds a menu with no handler; the type i selects both the reason list and the request.
     */
    public LinearMenuOfReport(Activity activity, Bundle bundle, int i) {
        this(activity, null, bundle, i);
    }

    public LinearMenuOfReport(Activity activity, Handler handler, Bundle bundle, int i) {
        super(activity, handler, bundle, i);
    }

    @Override
    protected ReaderProtocolJSONTask createTask(int i, Bundle bundle) {
        // A type outside 100 to 103 leaves this null, and it is returned as is; types 100 to 102
        // keep whatever URL ReportBaseTask sets.
        ReaderProtocolJSONTask createReportTask = null;
        switch (i) {
            case 103:
                createReportTask = createReportTask(bundle);
                createReportTask.setUrl(OldServerUrl.AD_REPORT_URL);
                break;
            case 100:
            case 101:
            case 102:
                createReportTask = createReportTask(bundle);
                break;
        }
        return createReportTask;
    }

    @Override
    protected void loadItems(int i) {
        // Reason ids are chosen per list and are not unique across lists: id 4 is the same reason
        // in the ad and spam menus, while id 1 is a different reason in the ad menu than in the
        // book menu. An unknown type adds nothing and leaves the menu empty.
        switch (i) {
            case 100:
                loadBookReasons();
                return;
            case 101:
                loadSpamReasons();
                return;
            case 102:
                loadCommonReasons();
                return;
            case 103:
                loadAdReasons();
                return;
            default:
                return;
        }
    }

    /**
     * The listener captures the same bundle the request was built from, so it can tell whether a
     * description was attached.
     */
    private ReaderProtocolJSONTask createReportTask(final Bundle bundle) {
        return new ReportBaseTask(bundle, new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception exc) {
                LinearMenuOfReport.this.showNetworkErrorToast();
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String str, long j) {
                boolean hasDesc = true;
                try {
                    // A reply with no code field counts as a failure because optInt falls back to
                    // 1; only code 0 is success.
                    if (new JSONObject(str).optInt("code", 1) == 0) {
                        // Reports sent with a description were already confirmed by the dialog
                        if (bundle == null || TextUtils.isEmpty(bundle.getString("desc", ""))) {
                            hasDesc = false;
                        }
                        // On success with a description nothing is shown; without one, a
                        // confirmation toast appears.
                        if (!hasDesc) {
                            LinearMenuOfReport.this.showToast("已举报");
                            return;
                        }
                        return;
                    }
                    LinearMenuOfReport.this.showErrorToast();
                } catch (JSONException e) {
                    LinearMenuOfReport.this.showErrorToast();
                }
            }
        });
    }

    /**
     * Reasons for the ad menu (type 103). The base class never opens the description dialog for
     * type 103, so every ad reason reports at once.
     */
    private void loadAdReasons() {
        requestReasonItem(0, "色情低俗", null);
        requestReasonItem(1, "欺诈广告", null);
        requestReasonItem(2, "人身攻击", null);
        requestReasonItem(3, "恶意营销", null);
        requestReasonItem(4, "政治敏感", null);
        requestReasonItem(5, "涉未成年人不良信息", null);
    }

    /**
     * Reasons for the spam menu (type 101); picking id 9 opens the description dialog before
     * reporting.
     */
    private void loadSpamReasons() {
        requestReasonItem(6, "垃圾营销", null);
        requestReasonItem(7, "淫秽色情", null);
        requestReasonItem(8, "人身攻击", null);
        requestReasonItem(9, "冒充他人", null);
        requestReasonItem(4, "政治敏感", null);
        requestReasonItem(10, "涉未成年人不良信息", null);
    }

    /**
     * Reasons for the common menu (type 102); id 5 opens the description dialog. The list matches
     * the book menu item for item.
     */
    private void loadCommonReasons() {
        requestReasonItem(1, "色情低俗", null);
        requestReasonItem(2, "暴力血腥", null);
        requestReasonItem(3, "欺诈广告", null);
        requestReasonItem(4, "政治敏感", null);
        requestReasonItem(5, "抄袭侵权", null);
        requestReasonItem(10, "涉未成年人不良信息", null);
    }

    /**
     * Reasons for the book menu (type 100); id 5 opens the description dialog here as well.
     */
    private void loadBookReasons() {
        requestReasonItem(1, "色情低俗", null);
        requestReasonItem(2, "暴力血腥", null);
        requestReasonItem(3, "欺诈广告", null);
        requestReasonItem(4, "政治敏感", null);
        requestReasonItem(5, "抄袭侵权", null);
        requestReasonItem(10, "涉未成年人不良信息", null);
    }
}
