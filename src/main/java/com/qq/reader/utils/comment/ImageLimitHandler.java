/*
 * Holds the image-upload permission loaded for one source id and decides whether another image may
 * be attached. Each constructor registers the handler with ImageLimitHandlerManager, where it
 * stays until unregister is called. requestImageLimit queues a CommentPicPermissionTask whose
 * callback replaces the stored limit before passing it to an optional listener.
 */
package com.qq.reader.utils.comment;

import android.app.Activity;

import com.qq.reader.common.readertask.protocol.CommentPicPermissionTask;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.replyboard.tools.ImageToolsBundle;
import com.ixlefen.component.task.ReaderTaskHandler;

public class ImageLimitHandler {
    /**
     * Starts as a freshly built limit and is replaced whenever a permission response arrives.
     */
    private CommentPicPermissionTask.ImageLimit imageLimit = new CommentPicPermissionTask.ImageLimit();
    private String sourceId;

    public static boolean canUploadImage(ImageLimitHandler handler, ImageToolsBundle bundle) {
        // Any image already selected blocks another, so at most one image is attached; a null
        // handler also denies.
        if (bundle != null && bundle.getSelectedImages().size() >= 1) {
            return false;
        }
        if (handler == null) return false;
        // Logged-in users need both book status 1 and an enabled condition; otherwise status 1
        // alone decides.
        return LoginManager.isLogin() ?
                handler.getImageLimit().book.status == 1 && handler.getImageLimit().condition.isEnabled() : handler.getImageLimit().book.status == 1;
    }

    public ImageLimitHandler() {
        ImageLimitHandlerManager.getInstance().register(this);
    }


    public ImageLimitHandler(String sourceId) {
        this();
        this.sourceId = sourceId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public CommentPicPermissionTask.ImageLimit getImageLimit() {
        return imageLimit;
    }

    public void refreshImageLimit() {
        requestImageLimit(null);
    }

    public void requestImageLimit(final CommentPicPermissionTask.OnImgLimitBack onImgLimitBack) {
        CommentPicPermissionTask task = new CommentPicPermissionTask(sourceId, new CommentPicPermissionTask.OnImgLimitBack() {
            @Override
            public void onLimitLoaded(CommentPicPermissionTask.ImageLimit imageLimit2) {
                ImageLimitHandler.this.imageLimit = imageLimit2;
                if (onImgLimitBack != null) {
                    onImgLimitBack.onLimitLoaded(imageLimit2);
                }
            }
        });
        ReaderTaskHandler.getInstance().addTask(task);
    }

    public void unregister() {
        ImageLimitHandlerManager.getInstance().unregister(this);
    }

    public boolean interceptSelection(Activity activity, int i) {
        return false;
    }
}
