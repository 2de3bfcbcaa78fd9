/*
 * Backs the post-comment screen: it loads the topic types for a book, sends a new post, and keeps
 * per-book drafts in the local database. postComment first uploads any picked images to COS and
 * stores the returned URLs in uploadedImages. It then queues the JSON POST, whose body
 * buildReplyBody builds from that list, so the upload must finish before the task is queued. Each
 * call returns its own LiveData, which a network or database callback fills later through
 * postValue. A response that parses also deletes the book's draft.
 */
package com.xx.reader.bookcomment.post;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.qq.reader.common.imagepicker.bean.ImageItem;
import com.qq.reader.component.logger.Logger;
import com.xx.reader.appconfig.ServerUrl;
import com.xx.reader.bookcomment.detail.bean.BaseResponse;
import com.xx.reader.bookcomment.detail.bean.CommentReplyReqBean;
import com.xx.reader.bookcomment.post.db.BookCommentDraft;
import com.xx.reader.bookcomment.post.db.BookCommentDraftDaoImpl;
import com.xx.reader.common.upload.bean.UploadedImage;
import com.xx.reader.cos.CosManager;
import com.xx.reader.cos.CosUploadCallback;
import com.xx.reader.ugc.bookclub.bean.TopicType;
import com.xx.reader.ugc.task.GetTopicTypeTask;
import com.ixlefen.baseutil.JsonUtilKt;
import com.ixlefen.baseutil.YWCollectionUtil;
import com.ixlefen.baseutil.YWFileUtil;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderDBTask;
import com.ixlefen.reader.zebra.utils.GSONUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class PostBookCommentViewModel extends AndroidViewModel {
    private static final String TAG = "PostBookCommentViewModel";
    /**
     * buildReplyBody reads this list when the request body is built. An image upload replaces its
     * contents; a post without images empties it.
     */
    List<UploadedImage> uploadedImages = new ArrayList<>();
    /**
     * Receives the parsed topic types, or null when the request fails or the body cannot be
     * parsed; the same LiveData is reused across loadTopicTypes calls.
     */
    public MutableLiveData<TopicType> topicTypeLiveData = new MutableLiveData<>();

    public PostBookCommentViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Fetches the post types and tags for bookId asynchronously; nothing is returned, and the
     * result lands in topicTypeLiveData.
     */
    public void loadTopicTypes(String bookId) {
        GetTopicTypeTask getTopicTypeTask = new GetTopicTypeTask(new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
                Logger.i(TAG, "onConnectionError = " + e.getMessage());
                topicTypeLiveData.postValue(null);
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String s, long l) {
                TopicType topicType;
                try {
                    topicType = JsonUtilKt.toDataObject(s, TopicType.class);
                } catch (JSONException e) {
                    // A body that is not JSON counts as a failed request.
                    onConnectionError(readerProtocolTask, e);
                    return;
                }
                if (topicType != null) {
                    if (YWCollectionUtil.INSTANCE.isNotEmpty(topicType.getPostTypeList())) {
                        List<TopicType.FirstLevelType> topicList = topicType.getPostTypeList();
                        // Only the last post type in the list gets the extra tag; the others are
                        // left unchanged.
                        TopicType.FirstLevelType lattestPostType = topicList.get(topicList.size() - 1);
                        if (lattestPostType != null) {
                            if (YWCollectionUtil.INSTANCE.isNotEmpty(lattestPostType.getTagList())) {
                                // prepend a tag with an empty name to the last post type's tags
                                List<TopicType.SecondLevelTag> secondLevelTagList = lattestPostType.getTagList();
                                TopicType.SecondLevelTag firstTag = secondLevelTagList.get(0);
                                // The added tag copies postType and subTagId from the current
                                // first tag and is flagged false, so tags [A, B] become [blank, A,
                                // B], where blank shares A's ids. The list is changed in place
                                // before it is posted.
                                secondLevelTagList.add(0, new TopicType.SecondLevelTag(firstTag.getPostType(), firstTag.getSubTagId(), "", false));
                            }
                        }
                    }
                }
                topicTypeLiveData.postValue(topicType);
            }

        }, bookId);
        ReaderTaskHandler.getInstance().addTask(getTopicTypeTask);
    }

    /**
     * Returns a fresh LiveData per call that receives either the server response or a code -1
     * error response; cbid is sent in the body and also used to delete the draft once a response
     * parses.
     */
    public LiveData<BaseResponse> postComment(Context context, int postType, String topicTree, String cbid,
                                              String title, String content, List<ImageItem> imageItems) {
        LiveData<BaseResponse> resultLiveData = new MutableLiveData<>();
        ReaderProtocolJSONTask task = new ReaderProtocolJSONTask(new ReaderJSONNetTaskListener() {

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception tr) {
                Logger.e(TAG, "post comment onConnectionError");
                BaseResponse baseResponse = new BaseResponse();
                // Code -1 with a fixed message is the local error shape used by all three failure
                // paths in this method.
                baseResponse.setCode(-1);
                baseResponse.setMsg("网络异常，请稍后再试");
                ((MutableLiveData) resultLiveData).postValue(baseResponse);
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String message, long time) {
                Logger.i(TAG, "post comment success");
                // When GSONUtil returns null, the response is reported like a network error
                // instead of being passed on.
                BaseResponse baseResponse = GSONUtil.fromJson(message, BaseResponse.class);
                if (baseResponse == null) {
                    BaseResponse errResponse = new BaseResponse();
                    errResponse.setCode(-1);
                    errResponse.setMsg("网络异常，请稍后再试");
                    ((MutableLiveData) resultLiveData).postValue(errResponse);
                } else {
                    ((MutableLiveData) resultLiveData).postValue(baseResponse);
                    // The draft is deleted whenever a response parses, whatever its code, since
                    // the code is not checked here.
                    deleteDraft(cbid);
                }
            }
        }) {

            @Override
            protected String getRequestContent() {
                // The body is built from the current uploadedImages, so the list must be filled
                // before the task is queued, as both branches below do.
                return buildReplyBody(postType, topicTree, cbid, title, content);
            }

            @Override
            public String getContentType() {
                return "application/json";
            }

            @Override
            public String getRequestMethod() {
                return "POST";
            }
        };
        task.setUrl(ServerUrl.BookClubCircle.createPostUrl);

        // With images the post waits for the COS upload; without them it is queued at once.
        if (imageItems != null && imageItems.size() > 0) {
            Logger.i(TAG, "uploadImages start ");
            List<String> cosFileNames = new ArrayList<>();
            List<String> localFilePaths = new ArrayList<>();
            for (ImageItem imageItem : imageItems) {
                // Each COS object name is the local file's name, index-matched with the entry in
                // localFilePaths.
                cosFileNames.add(YWFileUtil.getFileName(new File(imageItem.path)));
                localFilePaths.add(imageItem.path);
            }
            CosManager.INSTANCE.uploadToCos(context, 1, cosFileNames, localFilePaths, new CosUploadCallback() {
                @Override
                public void onSuccess(@NonNull List<String> urls) {
                    if (urls.isEmpty()) return;
                    List<UploadedImage> images = new ArrayList();
                    for (String imgUrl : urls) {
                        UploadedImage image = new UploadedImage();
                        image.setImgurl(imgUrl);
                        images.add(image);
                    }
                    // Replacing rather than appending keeps URLs from an earlier attempt out of
                    // this post's body, and the task is queued only after the list is filled.
                    uploadedImages.clear();
                    uploadedImages.addAll(images);
                    ReaderTaskHandler.getInstance().addTask(task);
                }

                @Override
                public void onError(@Nullable String message) {
                    Logger.i(TAG, "uploadImages failed " + message);
                    BaseResponse errResponse = new BaseResponse();
                    errResponse.setCode(-1);
                    errResponse.setMsg("出错啦，请稍后再试");
                    ((MutableLiveData) resultLiveData).postValue(errResponse);
                }
            });
        } else {
            Logger.i(TAG, "postCommentTask start ");
            // Cleared so images from an earlier post are not resent with a text-only one.
            uploadedImages.clear();
            ReaderTaskHandler.getInstance().addTask(task);
        }
        return resultLiveData;
    }

    /**
     * Serialises the post as a CommentReplyReqBean: topicTree goes in as the tag, title and
     * content are trimmed when not null, and the context unit list holds the text first, then one
     * unit per uploaded image.
     */
    private String buildReplyBody(int postType, String topicTree, String cbid, String title, String content) {
        CommentReplyReqBean reqBean = new CommentReplyReqBean();
        reqBean.setPostType(postType);
        reqBean.setTag(topicTree);
        reqBean.setCbid(cbid);
        if (title != null) {
            title = title.trim();
        }
        if (content != null) {
            content = content.trim();
        }
        reqBean.setTitle(title);
        List<CommentReplyReqBean.ReplyContent> list = new ArrayList<>();
        CommentReplyReqBean.ReplyContent textContent = new CommentReplyReqBean.ReplyContent();
        textContent.setType(1);
        textContent.setContext(content);
        // Text is always unit type 1 at order 1, even when content is null.
        textContent.setOrder(1);
        list.add(textContent);
        textContent.setSkipAudit(false);

        if (uploadedImages != null) {
            // Images are type 2 and numbered from 2 in list order; nulls are skipped without using
            // a number, so two images get orders 2 and 3.
            int order = 2;
            for (UploadedImage uploadedImage : uploadedImages) {
                if (uploadedImage == null) {
                    continue;
                }
                CommentReplyReqBean.ReplyContent image = new CommentReplyReqBean.ReplyContent();
                CommentReplyReqBean.Image replyImage = new CommentReplyReqBean.Image();
                replyImage.setImageUrl(uploadedImage.getImgurl());
                // Width and height are taken from the UploadedImage as stored; the COS path above
                // sets only the URL.
                replyImage.setWidth(uploadedImage.getWidth());
                replyImage.setHeight(uploadedImage.getHeight());
                image.setImage(replyImage);
                image.setType(2);
                image.setOrder(order++);
                image.setSkipAudit(false);
                list.add(image);
            }
        }

        reqBean.setContextUnitList(list);
        String postBookCommentBody = GSONUtil.toJson(reqBean);
        Logger.d(TAG, "post body = " + postBookCommentBody);
        return postBookCommentBody;
    }

    /**
     * Builds a draft stamped with the current time and queues two database tasks: the insert,
     * whose boolean result goes to the returned LiveData, and a trim that deletes the
     * eleventh-newest draft.
     */
    public MutableLiveData<Boolean> saveDraft(String cbid, String title, String content, List<ImageItem> imageList) {
        MutableLiveData<Boolean> draftLiveData = new MutableLiveData<>();
        BookCommentDraft draft = new BookCommentDraft();
        draft.setCreateTime(System.currentTimeMillis());
        draft.setTitle(title);
        draft.setContent(content);
        draft.setCbid(cbid);
        // The image list is kept as ImageItem objects and becomes JSON only when the DAO writes
        // it.
        draft.setImageList(imageList);

        ReaderDBTask saveDraftTask = new ReaderDBTask(new Runnable() {
            @Override
            public void run() {
                boolean result = BookCommentDraftDaoImpl.getInstance().insertDraft(draft);
                draftLiveData.postValue(result);
                Logger.i(TAG, "save draft result = " + result);
            }
        });
        ReaderTaskHandler.getInstance().addTask(saveDraftTask);

        // Each save removes at most one old draft, so the table is trimmed toward ten rows one row
        // per save.
        ReaderDBTask deleteTask = new ReaderDBTask(new Runnable() {
            @Override
            public void run() {
                boolean result = BookCommentDraftDaoImpl.getInstance().deleteOldest();
                Logger.i(TAG, "deleteOldest draft result = " + result);
            }
        });
        ReaderTaskHandler.getInstance().addTask(deleteTask);
        return draftLiveData;
    }

    /**
     * Queues removal of the draft for cbid; it is also called after a post response parses, and
     * its result is only logged.
     */
    public void deleteDraft(String cbid) {
        ReaderDBTask deleteDraftTask = new ReaderDBTask(new Runnable() {
            @Override
            public void run() {
                boolean result = BookCommentDraftDaoImpl.getInstance().deleteByCbid(cbid);
                Logger.i(TAG, "delete draft result = " + result);
            }
        });
        ReaderTaskHandler.getInstance().addTask(deleteDraftTask);
    }

    /**
     * Returns a LiveData that later receives the stored draft for cbid, or null when none exists
     * or the read fails.
     */
    public LiveData<BookCommentDraft> getDraft(String cbid) {
        MutableLiveData<BookCommentDraft> draftLiveData = new MutableLiveData<>();
        ReaderDBTask getDraftTask = new ReaderDBTask(new Runnable() {
            @Override
            public void run() {
                BookCommentDraft result = BookCommentDraftDaoImpl.getInstance().getDraft(cbid);
                draftLiveData.postValue(result);
                Logger.i(TAG, "get draft result = " + (result != null));
            }
        });
        ReaderTaskHandler.getInstance().addTask(getDraftTask);
        return draftLiveData;
    }
}
