/*
 * Handles the result of an image upload task: on success it parses the JSON into UploadedImage
 * objects and replaces viewModel.uploadedImages with them, which buildReplyBody later reads; on
 * failure it shows the network error toast.
 */
package com.xx.reader.bookcomment.post;

import com.qq.reader.common.readertask.protocol.UploadCommentPicTask;
import com.qq.reader.common.utils.QRToastUtil;
import com.qq.reader.component.logger.Logger;
import com.xx.reader.common.upload.bean.UploadedImage;
import com.ixlefen.reader.zebra.utils.GSONUtil;

import java.util.List;

class UploadCommentPicCallback implements UploadCommentPicTask.UploadImgCallback {
    PostBookCommentViewModel viewModel;

    @Override
    public void onFailed(Exception e) {
        QRToastUtil.showNetError();
    }

    @Override
    public void onSuccess(String json) {
        Logger.i("PostBookCommentViewModel", "uploadImages image url = " + json);
        List data = GSONUtil.fromJsonList(json, UploadedImage.class);
        viewModel.uploadedImages.clear();
        viewModel.uploadedImages.addAll(data);
    }
}
