/*
 * Publishes a new or edited comment from Intent extras in two stages: a ReaderShortTask uploads
 * the attached images, and only when that upload succeeds is the PostTopicTask queued. The inner
 * PostTopicReaderNetTaskListener turns the server reply into handler messages, reportResult calls
 * and onCommentResult callbacks, and parks failed tasks in ReaderTaskFailedManager so a later
 * submit can resume them by key. The cached postTask and commentType fields are shared between
 * submitComment and that listener, so a type change made during submission also shows in later
 * reports. CommentEditListenerManager is a separate singleton list of edit listeners.
 */
package com.qq.reader.common.emotion;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.qq.reader.common.login.UnityLogin;
import com.qq.reader.common.readertask.protocol.PostTopicTask;
import com.qq.reader.common.readertask.protocol.UploadCommentPicTask;
import com.qq.reader.module.sns.bookcomment.imgs.CommentHelper;
import com.qq.reader.module.sns.officialclub.util.OfficialClubUtil;
import com.qq.reader.view.ReaderToast;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ReaderTaskFailedManager;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTask;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderShortTask;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public abstract class CommentPublisher {

    /** Handler对象 */
    private Handler handler = null;
    private String source;
    private long topicId;
    /**
     * Type sent with the post and passed to reportResult and onCommentResult; submitComment
     * overwrites it with 4 for official club topics, and the change persists on this instance.
     */
    private int commentType;
    /**
     * Cached task, either built lazily by getPostTask or replaced by a task restored from the
     * failed manager, then reused by later submits on this instance.
     */
    private PostTopicTask postTask = null;

    public CommentPublisher(Handler handler, long topicId, String source, int commentType) {
        super();
        this.handler = handler;
        this.source = source;
        this.topicId = topicId;
        this.commentType = commentType;
    }

    /**
     * 获取任务队列长度
     *
     * @param position
     * @param type 评论类型
     * @return
     */
    public static int getFailedTaskCount(String position, int type) {
        ArrayList list = new ArrayList();
        // A listener-less probe task carrying only position and type, so the failed manager can
        // match stored failed tasks against it.
        PostTopicTask failedTask = new PostTopicTask(null, position, type);
        ArrayList<ReaderTask> arraylist = ReaderTaskFailedManager.getInstance().getFailedTasks(failedTask);
        // The count is the size of the returned list, and a null list yields 1.
        if (arraylist == null) {
            return 1;
        } else {
            return arraylist.size();
        }
    }

    /**
     * Returns the digits after the first "signal=" that follows a word boundary, or null if there
     * is none; for "a?signal=123&b" this gives "123", while "signal=abc" still matches with zero
     * digits and gives an empty string.
     */
    private static String extractSignal(String url) {
        Pattern pattern = Pattern.compile("\\bsignal=\\b\\d*");
        Matcher matcher = pattern.matcher(url);
        if (matcher.find()) {
            return url.substring(matcher.start() + "signal=".length(), matcher.end());
        }
        return null;
    }

    /**
     * Builds the task only when none is cached, so once postTask is set, whether created here or
     * restored by key, the arguments of later calls are ignored.
     */
    private PostTopicTask getPostTask(long bid, int type, String commentId, long createTime, long lastReplyTime) {
        if (postTask == null) {
            PostTopicReaderNetTaskListener listener =
                    new PostTopicReaderNetTaskListener(handler);

            listener.setCommentId(commentId);

            postTask = new PostTopicTask(listener, String.valueOf(bid), type, commentId, createTime, lastReplyTime);
        }

        return postTask;
    }

    /**
     * All extras are read inside the queued task, so this method returns at once and the Intent is
     * only read when the task runs.
     */
    public void submitComment(Intent data) {
        ReaderTaskHandler.getInstance().addTask(new ReaderShortTask() {
            @Override
            public void run() {
                final String taskKey = data.getStringExtra("KEY_TASK_KEY");
                final String commentId = data.getStringExtra("COMMIT_COMMENT_COMMENTID");
                final long createTime = data.getLongExtra("COMMIT_COMMENT_CREATE_TIME", 0);
                final long lastReplyTime = data.getLongExtra("COMMIT_COMMENT_LAST_REPLY_TIME", 0);
                // Runs before getPostTask, so a newly built task, and every later report through
                // commentType, uses type 4.
                if(OfficialClubUtil.isOfficialClub(CommentPublisher.this.topicId)) {
                    //当画评账号是官方书圈帖子id，此时修改type类型为4
                    commentType = 4;
                }
                // A key with no stored match sets postTask to null, which makes getPostTask below
                // build a fresh task.
                if (!TextUtils.isEmpty(taskKey)) {
                    postTask = (PostTopicTask) ReaderTaskFailedManager.getInstance()
                            .getTaskByKey(taskKey);
                    if (null != postTask) {
                        // A new listener is registered on the restored task so its result reaches
                        // this publisher's handler, and its onCommentResult receives the current
                        // commentId.
                        PostTopicReaderNetTaskListener listener = new PostTopicReaderNetTaskListener(handler);

                        listener.setCommentId(commentId);

                        postTask.registerNetTaskListener(listener);
                    }
                }

                final PostTopicTask topicTask = getPostTask(topicId, commentType, commentId, createTime, lastReplyTime);
                final String content = data.getStringExtra("COMMIT_COMMENT_CONTENT");
                topicTask.setRequest(content);

                // A restored task keeps its existing fake id; only a task without one takes the id
                // from the Intent.
                if (TextUtils.isEmpty(topicTask.getFakeCommentId())) {
                    topicTask.setFakeCommentId(data.getStringExtra("COMMIT_COMMENT_FAKECOMMITID"));
                }

                final String fakeCommentId = topicTask.getFakeCommentId();

                // Only new comments, which have no commentId, get onCommentPosted, posted on the
                // handler's thread before the upload and post tasks are queued.
                if (TextUtils.isEmpty(commentId)) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            onCommentPosted(CommentHelper.buildImgUrlsJson(content), fakeCommentId);
                        }
                    });
                }

                // 上传图片
                UploadCommentPicTask uploadTask = new UploadCommentPicTask(topicTask.getUploadImages(), String.valueOf(topicId), new UploadCommentPicTask.UploadImgCallback() {
                    @Override
                    public void onFailed(Exception e) {
                        // An upload failure is surfaced through the post task's own listener as a
                        // connection error, so callers see it the same way as a failed post.
                        ReaderJSONNetTaskListener callback = topicTask.getTaskListener();
                        if (callback != null) {
                            callback.onConnectionError(topicTask, e);
                        }

                        // 先加入失败
                        ReaderTaskFailedManager.getInstance().addFailedTask(topicTask);
                    }

                    @Override
                    public void onSuccess(String imgUrls) {
                        // The post task is queued only here, after its image URLs have been
                        // appended, so a post never goes out before its images are uploaded.
                        topicTask.appendImgUrls(imgUrls);

                        ReaderTaskHandler.getInstance().addTask(topicTask);
                    }
                });

                ReaderTaskHandler.getInstance().addTask(uploadTask);
            }

            @Override
            public String getTaskName() {
                return "addcommentthread";
            }
        });
    }

    /**
     * Called on the handler's thread with the JSON built from the content and the fake comment id,
     * for new comments only.
     */
    public abstract void onCommentPosted(String ids, String fakeId);

    /**
     * Receives byte 30 on a successful reply and byte 31 on every failure path of the listener
     * below.
     */
    public abstract void reportResult(Context context, byte errCode, long bid, String source, int type);

    /**
     * Does nothing by default; it is reached only for edits, meaning the listener's commentId is
     * non-empty.
     */
    public void onCommentResult(boolean isSuccess, JSONObject data, String commentId, int type) {
    }

    /**
     * Inner, not static, so it reads the outer topicId, source and commentType at reply time and
     * calls the outer reportResult and onCommentResult.
     */
    public class PostTopicReaderNetTaskListener implements ReaderJSONNetTaskListener {

        private Handler handler;
        private String commentId;// 评论的ID

        public PostTopicReaderNetTaskListener(Handler handler) {
            this.handler = handler;
        }

        /**
         * Skips new comments: onCommentResult is only called when a commentId is set.
         */
        private void notifyResult(boolean isSuccess, JSONObject data) {
            if (!TextUtils.isEmpty(commentId)) {
                onCommentResult(isSuccess, data, commentId, commentType);
            }
        }

        /**
         * Edits send message 6000021 carrying the commentId, new comments send 6000015 carrying
         * the signal taken from the task URL; with a null handler nothing is sent.
         */
        private void sendResultMessage(String url) {
            Message msg = null;
            String singal = extractSignal(url);
            if (handler != null) {
                if (!TextUtils.isEmpty(commentId)) {
                    msg = handler.obtainMessage(6000021);
                    msg.obj = commentId;
                } else {
                    msg = handler.obtainMessage(6000015);
                    msg.obj = singal;
                }
                msg.sendToTarget();
            }
        }

        /**
         * Records the error text on the task, keeps the task in the failed manager for a later
         * retry by key, sends the failure message, then deletes the images uploaded for it.
         */
        void onTaskFailed(Handler handler, ReaderProtocolTask task, String info) {
            ((PostTopicTask)task).setErrorMessage(info);
            ReaderTaskFailedManager.getInstance().addFailedTask(task);
            // 失败
            sendResultMessage(task.getUrl());

            CommentHelper.deleteUploadedImages(((PostTopicTask)task));
        }

        public void setCommentId(String commentId) {
            this.commentId = commentId;
        }

        @Override
        public void onConnectionError(ReaderProtocolTask task, Exception e) {
            // The stat is recorded before any callback, so it is counted even if a later step
            // throws.
            RDM.stat("event_C60", false, 0, 0, null, true, false, ReaderApplication.getApplicationImp());
            notifyResult(false, null);
            sendResultMessage(task.getUrl());
            reportResult(ReaderApplication.getApplicationImp(), (byte) 31, topicId, source, commentType);
        }

        @Override
        public void onConnectionRecieveData(ReaderProtocolTask task, String result, long l) {
            RDM.stat("event_C60", true, 0, 0, null, false, false, ReaderApplication.getApplicationImp());
            try {
                JSONObject json = new JSONObject(result);
                UnityLogin.handleLoginExpired(json);

                // optInt returns 0 when "code" is missing, so a reply without a code is handled as
                // success.
                int code = json.optInt("code");
                String info = json.optString("message");

                if (code == 0) {
                    reportResult(ReaderApplication.getApplicationImp(), (byte) 30, topicId, source, commentType);
                    notifyResult(true, json);
                    if (handler != null) {
                        // The task leaves the failed list and message 6000014 with the reply JSON
                        // is sent only when a handler exists.
                        ReaderTaskFailedManager.getInstance().removeFailedTask(task);
                        Message msg = handler.obtainMessage();
                        msg.what = 6000014;
                        msg.obj = json;
                        msg.sendToTarget();
                    }

                } else {
                    // 失败
                    onTaskFailed(handler, task, info);
                    if (!TextUtils.isEmpty(info)) {
                        // The toast is posted to the main looper because this callback may run on
                        // another thread; an empty message shows no toast.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), info, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    reportResult(ReaderApplication.getApplicationImp(), (byte) 31, topicId, source, commentType);
                    notifyResult(false, json);
                }

            } catch (Exception e) {
                // 失败
                onTaskFailed(handler, task, "");
                // Any exception while parsing or handling the reply, including a non-JSON body, is
                // treated as a failure with empty error text.
                reportResult(ReaderApplication.getApplicationImp(), (byte) 31, topicId, source, commentType);
                notifyResult(false, null);
            }
        }

    }

    /**
     * Process-wide singleton holding edit listeners; listeners are called in the order they were
     * added.
     */
    public static class CommentEditListenerManager {
        private static CommentEditListenerManager sInstance;

        private List<ICommentEditListener> listeners = new ArrayList<>();


        private Handler handler = new Handler(Looper.getMainLooper());
        private CommentEditListenerManager() {
        }

        /**
         * Forwards one result to every registered listener.
         */
        final void notifyListeners(boolean isSuccess, JSONObject data, final String commentId, final int type) {

            for (ICommentEditListener listener : listeners) {
                listener.onEditTrigger(isSuccess, data, commentId, type);
            }

        }

        /**
         * 获得单例对象
         *
         * @return CommentEditListenerManager
         */
        public static CommentEditListenerManager getInstance() {
            // Double-checked creation: the lock is taken only while no instance exists yet.
            if (sInstance == null) {
                synchronized (CommentEditListenerManager.class) {
                    if (sInstance == null) {
                        sInstance = new CommentEditListenerManager();
                    }
                }
            }
            return sInstance;
        }

        public void addListener(ICommentEditListener listener) {
            // Null and already-present listeners, compared with equals, are ignored, so each
            // listener is called at most once per notification.
            if(listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        public void removeListener(ICommentEditListener listener) {
            if(listener != null && listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }


    }

    /**
     * Callback for edit results, given the success flag, reply JSON, comment id and comment type.
     */
    public interface ICommentEditListener {
        void onEditTrigger(boolean isSuccess, JSONObject data, final String commentId, int type);
    }
}
