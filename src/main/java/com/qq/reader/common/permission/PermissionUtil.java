/*
 * Drives a runtime permission request for a fixed list of permissions and reacts to the result.
 * requestPermissions filters out permissions already granted, records a request and shows an
 * explanation through PermissionUtils. Only after that dialog is dismissed does it call
 * ActivityCompat.requestPermissions with the stored request code. The host activity must forward
 * its result to onRequestPermissionsResult: a full grant notifies the listener. A denial records
 * itself and either shows PermissionDialog, whose button asks again, or, once ReqPermissionRecord
 * says so, opens the settings page and finishes the activity. Outcomes are sent as real-time stat
 * events only for the phone-state list.
 */
package com.qq.reader.common.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.qq.reader.common.Init;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.BaseDialog;
import com.xx.reader.basic.R;
import com.ixlefen.component.rdm.RDM;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class PermissionUtil {
    public static final String[] phoneStatePermissions = {
            Manifest.permission.READ_PHONE_STATE};
    public static final String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    public static final String[] phoneStateFallbackPermissions = {Manifest.permission.READ_PHONE_STATE};
    public static final String[] installedAppsPermissions={"com.android.permission.GET_INSTALLED_APPS"};
    /**
     * 请求的权限liest
     */
    private String[] requestedPermissions;

    /**
     * 请求权限的Code
     */
    private int requestCode;

    /**
     * 记录请求记录
     */
    private ReqPermissionRecord reqPermissionRecord;


    /**
     * 控制是否允许请求权限
     */
    private VerifyPermissionListener verifyListener;

    /**
     * Result values that reportPermissionResult sends for the phone-state list.
     */
    private final String requestFailResult = "request_default_permission_fail";

    private final String requestSuccessResult = "request_default_permission_success";


    /**
     * Defaults the request code to 100, and onRequestPermissionsResult must receive that same code
     * to handle a result.
     */
    public PermissionUtil(VerifyPermissionListener listener, String[] requestedPermissions) {
        this(listener, requestedPermissions, 100);
    }

    public PermissionUtil(VerifyPermissionListener listener, String[] requestedPermissions, int requestCode) {
        this.verifyListener = listener;
        reqPermissionRecord = new ReqPermissionRecord();
        this.requestedPermissions = requestedPermissions;
        this.requestCode = requestCode;
    }

    /**
     * Keeps the input order; an empty input, or one whose permissions are all granted, yields an
     * empty array, which callers treat as nothing to ask for.
     */
    private String[] filterUngrantedPermissions(Context context, String[] requestedPermissions) {
        List<String> ungrantedPermissions = new ArrayList<String>();
        for (String permission : requestedPermissions) {
            boolean hasRead = (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
            if (!hasRead) {
                ungrantedPermissions.add(permission);
            }
        }
        return ungrantedPermissions.toArray(new String[ungrantedPermissions.size()]);
    }

    private void showPermissionDialog(final Activity activity, @NonNull String[] permissions) {
        // A listener that returns true from interceptPermissionRequest stops all denial handling,
        // including the denial record.
        if (verifyListener != null && verifyListener.interceptPermissionRequest()) {
            return;
        }
        // The denial is recorded before the check, so shouldOpenSettingsPage already sees this
        // denial.
        reqPermissionRecord.recordDenial();
        if (reqPermissionRecord.shouldOpenSettingsPage()) {
            PermissionJumpCompat mgr = new PermissionJumpCompat(activity);
            mgr.jumpPermissionPageAndFinish();
        } else {
            // Filters again because the result may list permissions that were granted in the same
            // round; if none remain, nothing is shown.
            permissions = filterUngrantedPermissions(activity, permissions);
            if (permissions.length > 0) {
                Bundle bundle = new Bundle();
                bundle.putStringArray("permission", permissions);
                //如果是6.0以上就弹dialog
                if (Build.VERSION.SDK_INT >= 23) {
                    // On confirm the dialog runs onDialogOpenClicked, which either asks again
                    // without the explanation dialog or opens settings.
                    final BaseDialog dialog = new PermissionDialog(activity, permissions, new Runnable() {
                        @Override
                        public void run() {
                            onDialogOpenClicked(activity);
                        }
                    });
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    // Shown only while the activity is not finishing.
                    if (activity != null && !activity.isFinishing()) {
                        dialog.show();
                    }
                }
            }
        }
    }

    private void notifyPermissionGranted() {
        if (verifyListener != null) {
            verifyListener.onGetPermissionSuccess();
        }
    }


    private void requestMissingPermissions(final Activity activity, boolean show) {
        // Below API 23 permissions are granted at install time, so success is reported at once.
        if (Build.VERSION.SDK_INT < 23) {
            notifyPermissionGranted();
        } else {
            final String[] permissions = filterUngrantedPermissions(activity, requestedPermissions);

            if (permissions.length > 0) {
                // Recorded in reqPermissionRecord before the explanation dialog appears.
                reqPermissionRecord.recordRequest();

                String classifyPermissions = PermissionUtils.classifyPermissions(permissions);
                // The system request is made only from the dismiss callback, so it follows the
                // explanation rather than overlapping it; show is passed through unchanged, and it
                // is false when asking again.
                PermissionUtils.showPermissionDialog(activity, classifyPermissions, new IDismissCallback() {
                    @Override
                    public void afterDismissCustomDialog() {
                        ActivityCompat.requestPermissions(activity, permissions, requestCode);
                    }
                }, show);


            } else {
                // Everything is already granted, so success is reported without any system prompt.
                notifyPermissionGranted();
            }
        }

    }

    /**
     * 再次申请权限，或跳转到权限管理页面
     */
    private void onDialogOpenClicked(Activity activity) {
        // When the record allows another request, the explanation dialog is skipped by passing
        // show as false.
        if (reqPermissionRecord.canRequestAgain()) {
            requestMissingPermissions(activity, false);
        } else {
            PermissionJumpCompat mgr = new PermissionJumpCompat(activity);
            mgr.jumpPermissionPageAndFinish();
        }
    }

    /**
     * 直接申请的4个权限
     */
    private static class PermissionDialog extends BaseDialog {
        /**
         * Maps a permission name to its row text and icon; it is filled before setupViews reads
         * it.
         */
        HashMap<String, PermissionEntity> entityMap = new HashMap<>();
        private Activity activity;
        private String[] permissions;
        Runnable confirmCallback;
        /**
         * Makes the read and write storage permissions share a single row.
         */
        boolean storageReported;

        PermissionDialog(Activity activity, String[] permissions, Runnable confirmCb) {
            this.activity = activity;
            this.permissions = permissions;
            this.confirmCallback = confirmCb;
            // initEntities must run before setupViews, because setupViews looks up each row in
            // entityMap.
            initEntities();
            initDialog(activity, null, R.layout.permission_dialog, 0, true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);
            setupViews();
        }

        private void bindEntityView(PermissionEntity entity, View itemView) {
            ImageView icon = itemView.findViewById(R.id.icon);
            icon.setImageResource(entity.iconRes);
            TextView titleTv = itemView.findViewById(R.id.permission_title);
            titleTv.setText(entity.title);
            TextView detailTv = itemView.findViewById(R.id.permission_detail);
            detailTv.setText(entity.detail);
        }


        private void initEntities() {

            String[] keys = {Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_SMS};

            // These arrays are parallel by index with keys, and only the first keys.length entries
            // are read.
            String[] title = {"设备信息", "存储空间", "存储空间", "短信权限", "录音权限"};
            String[] subtitle = {"确保你的账号安全", "下载书籍,降低流量消耗", "下载书籍,降低流量消耗", "读取短信"};

            int[] icons = new int[4];
            icons[0] = R.drawable.phone_status;
            icons[1] = R.drawable.storage;
            icons[2] = R.drawable.storage;
            icons[3] = R.drawable.phone_status;

            for (int i = 0; i < keys.length; i++) {
                PermissionEntity entity = new PermissionEntity();
                entity.detail = subtitle[i];
                entity.iconRes = icons[i];
                entity.title = title[i];
                entity.permissionKey = keys[i];
                entityMap.put(keys[i], entity);
            }

        }

        private void setupViews() {
            ViewGroup containerView = (ViewGroup) findViewById(R.id.permission_container);

            // Only phone-state and storage permissions get a row; others, such as READ_SMS, are
            // skipped even though they have an entry. For example, [READ_EXTERNAL_STORAGE,
            // WRITE_EXTERNAL_STORAGE] produces a single storage row.
            for (String permission : permissions) {
                PermissionEntity entity = entityMap.get(permission);
                View itemView = View.inflate(activity, R.layout.permission_dialog_item, null);
                if (permission.equalsIgnoreCase(Manifest.permission.READ_PHONE_STATE)) {
                    bindEntityView(entity, itemView);
                    containerView.addView(itemView);
                } else if (permission.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                        permission.equalsIgnoreCase(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    if (!storageReported) {
                        storageReported = true;
                        bindEntityView(entity, itemView);
                        containerView.addView(itemView);
                    }
                }
            }
            findViewById(R.id.open).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a callback the button only tracks the click.
                    if (confirmCallback != null) {
                        confirmCallback.run();
                        dismiss();
                        //phoneState单独统计
                        if (Arrays.equals(phoneStatePermissions, permissions)) {
                            HashMap<String, String> map判断用户是手动授权还是直接同意系统 = new HashMap<>();
                            map判断用户是手动授权还是直接同意系统.put("result", "open_default_permission");
                            RDM.statRealTime("event_request_permission", map判断用户是手动授权还是直接同意系统, Init.applicationContext);
                        }
                    }
                    EventTrackAgent.onClick(v);
                }
            });
        }
    }

    private static final class PermissionEntity {
        String permissionKey;
        String title;
        String detail;
        int iconRes;
    }


    public void requestPermissions(Activity context) {
        requestMissingPermissions(context, true);
    }

    /**
     * A static helper that needs no instance. It builds the message from the need_permission text
     * followed by the given names, one per line with no trailing newline: two names a and b give
     * the prefix, a, a newline, then b.
     */
    public static void showPermissionTipDialog(String[] permissions, final Activity activity, final Runnable onConfirm) {


        final StringBuilder errorBuilder = new StringBuilder();
        errorBuilder.append(activity.getString(R.string.need_permission));
        for (int i = 0; i < permissions.length; i++) {

            errorBuilder.append(permissions[i]);
            if (i < permissions.length - 1) {
                errorBuilder.append("\n");
            }
        }
        AlertDialog errorDialog = new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.please_apply_permission)).setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // onConfirm runs after dismissal and only for the positive button; the negative
                // button just dismisses.
                dialog.dismiss();
                if (onConfirm != null) {
                    onConfirm.run();
                }
                EventTrackAgent.trackDialogButtonClick(dialog, which);
            }
        }).setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                EventTrackAgent.trackDialogButtonClick(dialog, which);
            }
        }).setMessage(errorBuilder.toString()).create();

        errorDialog.setGravity(Gravity.LEFT | Gravity.TOP);
        // The dialog is not shown if the activity is finishing.
        if (!activity.isFinishing()) {
            errorDialog.show();
        }
    }

    private void reportPermissionResult(String[] permissions, String result) {
        // Only the exact phone-state list is reported; any other list sends no event.
        if (Arrays.equals(permissions, phoneStatePermissions)) {
            HashMap<String, String> mapPermissionResult = new HashMap<>();
            mapPermissionResult.put("result", result);
            RDM.statRealTime("event_request_permission", mapPermissionResult, Init.applicationContext);
        }
    }

    public void onRequestPermissionsResult(Activity context, int callCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results for any other request code are ignored, so several instances with different
        // codes can share one activity.
        if (callCode==this.requestCode) {
            // An empty grantResults array is treated as a denial.
            if (grantResults.length < 1) {
                showPermissionDialog(context, permissions);
                reportPermissionResult(permissions, requestFailResult);
            } else {
                // A single entry that is not granted makes the whole request a denial; for
                // example, results [0, -1] go to showPermissionDialog.
                boolean granted = true;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }

                if (!granted) {
                    showPermissionDialog(context, permissions);
                    reportPermissionResult(permissions, requestFailResult);
                } else {
                    notifyPermissionGranted();
                    reportPermissionResult(permissions, requestSuccessResult);
                }
            }
        }
    }


    /**
     * Supplied by the caller; this class does not read the boolean returned by
     * onGetPermissionSuccess.
     */
    public interface VerifyPermissionListener {

        boolean onGetPermissionSuccess();


        //是否拦截权限请求
        boolean interceptPermissionRequest();
    }


}
