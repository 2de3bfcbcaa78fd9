/*
 * Sends profile edits (gender, display name, signature and avatar image) to the server as tasks
 * queued on the shared ReaderTaskHandler, and reports each result back through the Handler given
 * to the constructor. Gender and avatar results arrive as Messages told apart by their what codes.
 * Name and signature results are posted as Runnables that call a per-call UploadUserInfoCallback
 * on the handler's thread. Every network callback reads the handler field when it runs, so after
 * detachHandler its result is dropped. Name and signature edits each allow only one request in
 * flight, guarded by an AtomicBoolean.
 */
package com.qq.reader.module.usercenter.helper;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.MainThread;

import com.qq.reader.common.readertask.protocol.ChangeUserGenderTask;
import com.qq.reader.common.readertask.protocol.ChangeUserNameTask;
import com.qq.reader.common.readertask.protocol.UserCenterEditSignatureTask;
import com.qq.reader.module.usercenter.protocol.UserIconUploadTask;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.businesstask.ordinal.ReaderUploadTaskListener;
import com.ixlefen.component.businesstask.ordinal.UploadFileData;
import com.ixlefen.component.task.ReaderTaskHandler;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.compress.utils.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传用户相关数据帮助类
 */
public class UserInfoUploadHelper {

    /**
     * Target for every result; set to null by detachHandler, and each listener checks it, or
     * catches the failure, before use.
     */
    Handler handler;
    /**
     * True while a signature request is in flight; editSignature ignores calls while it is set,
     * and both listener paths clear it.
     */
    AtomicBoolean signatureRunning = new AtomicBoolean(false);
    /**
     * Same role for changeUserName; starts false like the signature flag.
     */
    AtomicBoolean nameRunning = new AtomicBoolean();
    /**
     * One listener shared by all avatar uploads; it reads handler at callback time, not at upload
     * time.
     */
    private UploadTaskListener uploadListener = new UploadTaskListener();

    public UserInfoUploadHelper(Handler handler){
        this.handler = handler;
    }

    /**
     * Tasks already queued still run, but their listeners then send or post nothing.
     */
    public void detachHandler(){
        this.handler = null;
    }

    /**
     * Sends the gender as its decimal string, with no guard against overlap, so repeated calls
     * queue repeated tasks.
     */
    public void changeGender(final int gender) {
        ChangeUserGenderTask changeUserGenderTask = new ChangeUserGenderTask(new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask,
                                          Exception exc) {
                // A connection error sends what 20000001 with an empty string as obj.
                if(handler==null)return;
                handler.obtainMessage(20000001,"").sendToTarget();
            }

            @Override
            public void onConnectionRecieveData(
                    ReaderProtocolTask task, String result, long totalCost) {
                // Copies the field once so the null check and the later uses see the same
                // reference even if detachHandler runs in between.
                final Handler handler = UserInfoUploadHelper.this.handler;
                if(handler==null)return;
                String msg = "";
                try {
                    JSONObject object = new JSONObject(result);
                    msg = object.optString("msg");
                    // A missing code defaults to -1 and counts as failure; {"code":0,"msg":"ok"}
                    // sends 20000002 with obj "ok", while {"msg":"bad"} falls through to 20000001
                    // with obj "bad".
                    if(object.optInt("code", -1) == 0) {
                        Message successMsg = handler.obtainMessage();
                        successMsg.what = 20000002;
                        successMsg.obj = msg;
                        // 通过arg1来传递需要传递的用户性别值
                        successMsg.arg1 = gender;
                        successMsg.sendToTarget();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached on a non-zero code or a parse failure; if the JSON could not be parsed,
                // msg is still the empty string.
                Message failMsg = handler.obtainMessage();
                failMsg.what = 20000001;
                failMsg.obj = msg;
                failMsg.sendToTarget();
            }
        }, String.valueOf(gender));
        ReaderTaskHandler.getInstance().addTask(changeUserGenderTask);
    }

    /**
     * Wraps the path in a single-entry upload list with form field "icon" and type image/jpg,
     * whatever the file's real format; uploadListener then reports the result and deletes that
     * local file.
     */
    public void uploadIcon(String imagePath) {
        List<UploadFileData> uploadImageFileList = new ArrayList<>();
        File imageFile = new File(imagePath);
        UploadFileData uploadImageFileData = new UploadFileData();
        uploadImageFileData.setFileName(imageFile.getName());
        uploadImageFileData.setFilePath(imageFile.getAbsolutePath());
        uploadImageFileData.setMimeType("image/jpg");
        uploadImageFileData.setFormName("icon");
        uploadImageFileList.add(uploadImageFileData);

        UserIconUploadTask task = new UserIconUploadTask(uploadImageFileList, uploadListener);
        ReaderTaskHandler.getInstance().addTask(task);
    }

    public void changeUserName(final String newName, final UploadUserInfoCallback callback) {
        // getAndSet claims the flag atomically; if a rename is already running, the call returns
        // without ever invoking the callback.
        if (!nameRunning.getAndSet(true)) {
            ChangeUserNameTask changeUserNameTask = new ChangeUserNameTask(new ReaderJSONNetTaskListener() {
                @Override
                public void onConnectionError(ReaderProtocolTask readerProtocolTask,
                                              Exception exc) {
                    // The callback runs on the handler's thread, not the network thread, and gets
                    // the shared network-error text.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onError(ReaderApplication.getApplicationImp().getResources().getString(R.string.common_net_error));
                                }
                            }
                        });
                    }
                    // Cleared even when the handler is null, so a later rename can still start.
                    nameRunning.set(false);
                }

                @Override
                public void onConnectionRecieveData(
                        ReaderProtocolTask task, final String result, long totalCost) {
                    try {
                        JSONObject object = new JSONObject(result);
                        // As with gender, a missing code becomes -1 and goes to onError with the
                        // server's msg, which may be an empty string.
                        final int code = object.optInt("code", -1);
                        final String msg = object.optString("msg");
                        if(code == 0) {
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            // onSuccess echoes the requested name, not anything
                                            // returned by the server.
                                            callback.onSuccess(newName);
                                        }
                                    }
                                });
                            }
                        } else {
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.onError(msg);
                                        }
                                    }
                                });
                            }
                        }
                    } catch (JSONException e) {
                        // Unparseable responses are reported with the same network-error text as a
                        // connection failure.
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        String errorInfo = ReaderApplication.getApplicationImp().getResources().getString(R.string.common_net_error);
                                        callback.onError(errorInfo);
                                    }
                                }
                            });
                        }
                    }
                    // Runs after both the success branch and the JSONException branch, releasing
                    // the flag for the next rename.
                    nameRunning.set(false);
                }
            }, newName);
            ReaderTaskHandler.getInstance().addTask(changeUserNameTask);
        }
    }

    /**
     * Mirrors changeUserName with its own flag, but its parse step catches any Exception rather
     * than only JSONException.
     */
    public void editSignature(final String newSignature, final UploadUserInfoCallback callback) {
        if(!signatureRunning.getAndSet(true)) {
            UserCenterEditSignatureTask signatureTask = new UserCenterEditSignatureTask(new ReaderJSONNetTaskListener() {
                @Override
                public void onConnectionError(ReaderProtocolTask readerProtocolTask,
                                              Exception exc) {
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onError(ReaderApplication.getApplicationImp().getResources().getString(R.string.common_net_error));
                                }
                            }
                        });
                    }
                    signatureRunning.set(false);
                }

                @Override
                public void onConnectionRecieveData(
                        ReaderProtocolTask task, final String result, long totalCost) {
                    try {
                        JSONObject object = new JSONObject(result);
                        final int code = object.optInt("code", -1);
                        final String msg = object.optString("msg");
                        if (code == 0) {
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            // Like the name path, success echoes the submitted
                                            // signature.
                                            callback.onSuccess(newSignature);
                                        }
                                    }
                                });
                            }
                        } else {
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.onError(msg);
                                        }
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        String errorInfo = ReaderApplication.getApplicationImp().getResources().getString(R.string.common_net_error);
                                        callback.onError(errorInfo);
                                    }
                                }
                            });
                        }
                    }
                    // Cleared on every path through this method, since the catch covers any
                    // exception from parsing or posting.
                    signatureRunning.set(false);
                }
            }, newSignature);
            ReaderTaskHandler.getInstance().addTask(signatureTask);
        }
    }

    /**
     * Handles avatar upload outcomes: both paths send a String[] as obj and then delete the
     * uploaded local file.
     */
    private class UploadTaskListener implements ReaderUploadTaskListener {

        @Override
        public void onUploadFailed(Exception exception, List<UploadFileData> fileList) {
            // Only the first entry is deleted, which matches the single-entry list built by
            // uploadIcon.
            if(fileList != null && fileList.size() > 0) {
                UploadFileData fileData = fileList.get(0);
                File file = new File(fileData.getFilePath());
                file.delete();
            }
            if(handler != null) {
                String [] strs = new String[] {
                        ReaderApplication.getApplicationImp().getResources().getString(R.string.upload_header_error)};
                // On failure obj is a one-element array holding the upload error text.
                handler.obtainMessage(1100204, strs).sendToTarget();
            }
        }

        @Override
        public void onUploadSucceed(InputStream input, List<UploadFileData> fileList) {
            Message msg = null;
            try {
                // Obtained before parsing so the catch block can reuse it; with a detached handler
                // this call throws a NullPointerException that the catch absorbs.
                msg = handler.obtainMessage();
                byte[] buffer = IOUtils.toByteArray(input);
                String jsonString = new String(buffer,"utf-8");
                JSONObject jsonObject = new JSONObject(jsonString);
                // Without a default, optInt returns 0 when "code" is missing, so a missing code
                // counts as success here, unlike the name and signature paths.
                int errorCode = jsonObject.optInt("code");
                // Slot 0 holds the message text and slot 1 the checkIcon value;
                // {"code":0,"checkIcon":"x"} sends 1100205 with [upload success text, "x"].
                String[] strs = new String[2];
                strs[0] = jsonObject.optString("msg");
                strs[1] = jsonObject.optString("checkIcon");
                if (errorCode == 0) {
                    msg.what = 1100205;
                    if(TextUtils.isEmpty(strs[0])) {
                        strs[0] = ReaderApplication.getApplicationImp().getResources().getString(R.string.upload_icon_success);
                    }
                } else {
                    msg.what = 1100204;
                    if(TextUtils.isEmpty(strs[0])) {
                        strs[0] = ReaderApplication.getApplicationImp().getResources().getString(R.string.upload_header_error);
                    }
                }
                msg.obj = strs;
                handler.sendMessage(msg);
            }  catch(Exception e){
                e.printStackTrace();
                // msg is null only when obtainMessage itself threw. Otherwise the message is sent
                // as 1100204 with the upload error text.
                if(msg != null) {
                    // The fallback replaces obj with a one-element array, so receivers of 1100204
                    // cannot rely on a second slot.
                    msg.what = 1100204;
                    msg.obj = new String[] {
                            ReaderApplication.getApplicationImp().getResources().getString(R.string.upload_header_error)};
                    msg.sendToTarget();
                }
            }
            // Kept in its own try so the local file is deleted even when reporting failed;
            // deletion errors are only printed.
            try {
                if(fileList != null && fileList.size() > 0) {
                    UploadFileData fileData = fileList.get(0);
                    File file = new File(fileData.getFilePath());
                    file.delete();
                }
            } catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Both methods are reached through handler.post, so they run on the looper thread of the
     * Handler given to the helper.
     */
    public interface UploadUserInfoCallback {

        @MainThread
        void onError(String errorInfo);

        @MainThread
        void onSuccess(Object object);
    }
}
