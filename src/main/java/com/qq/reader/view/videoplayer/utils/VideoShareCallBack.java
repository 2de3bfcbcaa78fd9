/*
 * Shares a saved image: on success it opens the share client's dialog for the image path, and on
 * failure it shows a toast.
 */
package com.qq.reader.view.videoplayer.utils;

import android.app.Activity;
import android.content.Context;

import com.qq.reader.module.medal.SaveImageCallBack;
import com.qq.reader.share.ShareRequestAction;
import com.qq.reader.share.request.IShareClientApi;
import com.qq.reader.share.request.IShareDialog;
import com.qq.reader.share.request.ShareRequestForImage;
import com.qq.reader.statistics.hook.HookToast;
import com.ixlefen.component.router.YWRouter;

final class VideoShareCallBack implements SaveImageCallBack {


    /**
     * Must be set before any callback arrives, because both the toast and the dialog use it.
     */
    Context context;


    @Override
    public void saveImageFail() {
        HookToast.makeText(context, "图片分享失败", 0).show();
    }

    @Override
    public void saveImageSuccess(String imagePath) {
        Activity activity = null;
        // Only an Activity context can host the dialog; with any other context, success does
        // nothing.
        if(context instanceof Activity){
            activity = (Activity)context;
        }
        if(activity != null) {
            IShareClientApi shareApi = YWRouter.getProvider(IShareClientApi.class);
            // Wraps the saved file path in an image share request for the dialog.
            ShareRequestAction request = (ShareRequestAction) new ShareRequestForImage(context).setImageUrl(imagePath);


            IShareDialog shareDialog = shareApi.createShareDialog(activity, request);
            shareDialog.show();
        }
    }
}
