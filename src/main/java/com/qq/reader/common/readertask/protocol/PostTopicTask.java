package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.imagepicker.bean.ImageItem;
import com.qq.reader.module.sns.bookcomment.imgs.CommentHelper;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolPostGzipJSONTask;
import com.ixlefen.component.task.ReaderTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Posts a comment (topic) of a book or topic. The body is the comment JSON; its local images
 * ("comment_imgs_local") are uploaded first and their urls put in as "imgurls". A failed post is
 * kept by ReaderTaskFailedManager; tasks of the same position (bid) and type are of one kind.
 */
public class PostTopicTask extends ReaderProtocolPostGzipJSONTask {
    public static final String ADD_COMMENT_URL = OldServerUrl.SERVER_URL + "add/comment?";
    private static final String KEY_LOCAL_IMAGES = "comment_imgs_local";

    private final String position;
    private final int type;
    private String commentId;
    private long createTime;
    private long lastReplyTime;
    private String fakeCommentId;
    private String errorMsg;
    private final List<String> uploadUrlList = new ArrayList<>();

    public PostTopicTask(ReaderJSONNetTaskListener listener, String position, int type) {
        this(listener, position, type, null, 0, 0);
    }

    public PostTopicTask(ReaderJSONNetTaskListener listener, String position, int type, String commentId, long createTime, long lastReplyTime) {
        super(listener);
        this.position = position;
        this.type = type;
        this.commentId = commentId;
        this.createTime = createTime;
        this.lastReplyTime = lastReplyTime;
        mUrl = ADD_COMMENT_URL + "bid=" + position + "&ctype=" + type;
        setFailedType(1);
    }

    public void setRequest(String request) {
        mRequest = request;
    }

    @Override
    public String getRequestContent() {
        return mRequest;
    }

    public ReaderJSONNetTaskListener getTaskListener() {
        return getNetTaskListener() instanceof ReaderJSONNetTaskListener ? (ReaderJSONNetTaskListener) getNetTaskListener() : null;
    }

    public String getFakeCommentId() {
        return fakeCommentId;
    }

    public void setFakeCommentId(String fakeCommentId) {
        this.fakeCommentId = fakeCommentId;
    }

    public String getCommentId() {
        return commentId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getLastReplyTime() {
        return lastReplyTime;
    }

    public void setErrorMessage(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /** The local images of the comment body that are to be uploaded before the post. */
    public List<ImageItem> getUploadImages() {
        try {
            return new ArrayList<>(CommentHelper.getLocalImages(KEY_LOCAL_IMAGES, new JSONObject(mRequest)));
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /** Puts the uploaded images (a JSON array of width, height, imgurl) into the body in place of the local ones. */
    public void appendImgUrls(String imgUrls) {
        try {
            JSONObject body = new JSONObject(mRequest);
            body.remove(KEY_LOCAL_IMAGES);
            JSONArray urls = new JSONArray(imgUrls == null || imgUrls.isEmpty() ? "[]" : imgUrls);
            body.put("imgurls", urls);
            uploadUrlList.clear();
            for (int i = 0; i < urls.length(); i++) {
                JSONObject img = urls.optJSONObject(i);
                if (img != null && img.optString("imgurl").length() > 0) {
                    uploadUrlList.add(img.optString("imgurl"));
                }
            }
            mRequest = body.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The urls of the images uploaded for this post (to delete them when the post fails). */
    public List<String> getUploadUrlList() {
        return uploadUrlList;
    }

    @Override
    public String generateTaskKey() {
        return mUrl + mRequest;
    }

    @Override
    public boolean isSameKindofTask(ReaderTask task) {
        return task instanceof PostTopicTask && ((PostTopicTask) task).type == type
                && position != null && position.equals(((PostTopicTask) task).position);
    }

    @Override
    public boolean isNeedLogin() {
        return true;
    }
}
