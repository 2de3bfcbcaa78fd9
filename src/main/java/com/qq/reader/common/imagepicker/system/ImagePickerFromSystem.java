/*
 * Lets the user pick one image through the system picker and reports a file path or a failure to
 * an IGetPickFromSystemCallback. pickFromSystem stores the callback and starts the picker through
 * FragmentHelper, passing this object as the ITask. onTaskResult gets the result, resolves the
 * content Uri to a path inside a queued IO task and calls the callback. The callback is a single
 * field, so each instance serves one pick at a time.
 */
package com.qq.reader.common.imagepicker.system;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.qq.reader.common.imagepicker.utils.ContentUriUtil;
import com.qq.reader.component.logger.Logger;
import com.ixlefen.baseutil.YWFileUtil;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderIOTask;

import java.io.File;

public class ImagePickerFromSystem implements ITask {
    private static final int PICK_PICK_SYS = 1018;
    private static final String TAG_UNI = "PICK_PICK_SYS";

    private IGetPickFromSystemCallback callback;

    @Override
    public void onTaskResult(FragmentActivity activity,int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_PICK_SYS) {
            Uri uri = null;
            if (data != null) {
                uri = data.getData();
            }
            if (uri != null) {
                final Uri finalUri = uri;
                // onPickResult and onFail below are called from inside this queued task, not from
                // the caller of onTaskResult.
                ReaderTaskHandler.getInstance().addTask(new ReaderIOTask() {
                    @Override
                    public void run() {
                        super.run();
                        // A path from YWFileUtil is passed on without a readability check; only
                        // the fallback path is checked with canRead.
                        String path = YWFileUtil.getPathFromUri(activity,finalUri);
                        if (TextUtils.isEmpty(path)) {
                            // Fallback resolver; when only this finds a readable file,
                            // onPickResult gets the path it resolved.
                            path = ContentUriUtil.getPath(activity,finalUri);
                            if (!TextUtils.isEmpty(path)) {
                                File file = new File(path);
                                if (file.canRead()) {
                                    callback.onPickResult(activity,path, requestCode, resultCode, data);
                                } else {
                                    callback.onFail();
                                }
                            } else {
                                callback.onFail();
                            }
                        } else {
                            callback.onPickResult(activity, path, requestCode, resultCode, data);
                        }
                    }
                });
            } else {
                callback.onFail();
            }
        }
        FragmentHelper.removePluginFragment(activity);
    }



    public void pickFromSystem(FragmentActivity activity ,IGetPickFromSystemCallback callback){
        this.callback = callback;
        try{
            Logger.i(TAG_UNI,"getPicFromSystemThumb | code = " + PICK_PICK_SYS);
            Intent pickIntent = new Intent("android.intent.action.PICK");
            pickIntent.setType("image/*");
            if (pickIntent.resolveActivity(activity.getPackageManager()) == null) {
                pickIntent.setAction(Intent.ACTION_GET_CONTENT);
                if (pickIntent.resolveActivity(activity.getPackageManager()) == null) {
                    callback.onFail();
                    return;
                }
            }
            FragmentHelper.startForResult(pickIntent,PICK_PICK_SYS,activity,this);

        }catch (Exception e){
            e.printStackTrace();
            callback.onFail();
        }
    }

}
