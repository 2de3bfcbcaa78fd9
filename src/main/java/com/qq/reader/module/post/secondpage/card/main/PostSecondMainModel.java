/*
 * Implements the main post model. parseResponse builds a fresh MainPost from the noteInfo and
 * crowdfunding objects of a card response, and the getters read from it. agree changes the like
 * state at once and then settles it from the server's answer. Every getter and agree dereference
 * mainPost, so they need parseResponse to have run first.
 */
package com.qq.reader.module.post.secondpage.card.main;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.post.secondpage.MainPost;
import com.qq.reader.module.post.secondpage.PostUser;
import com.qq.reader.module.post.secondpage.task.PostCommentPraiseTask;
import com.qq.reader.utils.UinUtil;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ReaderTaskHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class PostSecondMainModel implements PostSecondMainContract.IPostModel {
    private MainPost mainPost;

    /**
     * Returns null only for a null object; missing keys give 0 from optInt and an empty string
     * from optString, so the flags default to false.
     */
    @Nullable
    private PostUser parseUser(JSONObject json) {
        if (json == null) {
            return null;
        }
        PostUser user = new PostUser();
        user.setActivelevel(json.optInt("activelevel"));
        user.setActivename(json.optString("activename"));
        // admin counts as true for any positive value, while isauthor and isBanned must be exactly
        // 1.
        user.setAdmin(json.optInt("admin") > 0);
        user.setAuthorId(json.optString("centerAuthorId"));
        user.setFanslevel(json.optInt("fanslevel"));
        user.setFansname(json.optString("fansname"));
        user.setIcon(json.optString("icon"));
        user.setAuthor(json.optInt("isauthor") == 1);
        user.setNickname(json.optString("nickname"));
        user.setUid(json.optString("uid"));
        user.setBanned(json.optInt("isBanned") == 1);
        return user;
    }

    @Override
    public long getBid() {
        return mainPost.getBid();
    }

    @Override
    public boolean parseResponse(JSONObject jsonObject) {
        // Each call replaces the previous post, dropping any like made through agree.
        mainPost = new MainPost();
        JSONObject info = jsonObject.optJSONObject("noteInfo");
        if (info != null) {
            JSONObject note = info.optJSONObject("note");
            if (note != null) {
                mainPost.setContent(note.optString("noteContent"));
                mainPost.setAgreeCount(note.optInt("agree"));
                // The default of -1 makes a missing isAgree read as not agreed; only 0 means
                // agreed, so 1 also counts as not agreed.
                mainPost.setAgreed(note.optInt("isAgree", -1) == 0);
                mainPost.setVisitor(note.optInt("isVisitor") == 1);
                mainPost.setReplyCount(note.optInt("replyCount"));
                mainPost.setNoteId(note.optString("id"));
            }

            PostUser user = parseUser(info.optJSONObject("user"));
            if (user != null) {
                mainPost.setUser(user);
            }
        }

        JSONObject funding = jsonObject.optJSONObject("crowdfunding");
        if (funding != null) {
            mainPost.setDesc(funding.optString("desc"));
            mainPost.setCommentId(funding.optString("commentId"));
            mainPost.setUrl(funding.optString("url"));
            mainPost.setFid(funding.optLong("fid"));
            mainPost.setBid(funding.optLong("bid"));
        }

        // Valid only with a non-empty commentId, a parsed user and a non-zero fid; a response
        // without crowdfunding therefore fails.
        return !TextUtils.isEmpty(mainPost.getCommentId())
                && mainPost.getUser() != null
                && mainPost.getFid() != 0;
    }

    @Override
    public boolean isVisitor() {
        return mainPost.isVisitor();
    }

    @Override
    public int getUserType() {
        int type;
        // Compares the logged-in uin, ignoring case, with the poster's decoded uid; it needs a
        // non-null user, which a true parseResponse result guarantees.
        if (LoginManager.getLoginUser().getUin().equalsIgnoreCase(UinUtil.decode(mainPost.getUser().getUid()))) {
            type = 2; // 主题作者
        } else {
            type = 1;
        }

        return type;
    }

    @Override
    public String getDesc() {
        return mainPost.getDesc();
    }

    @Override
    @Nullable
    public PostUser getUser() {
        return mainPost.getUser();
    }

    @Override
    public String getNoteId() {
        return mainPost.getNoteId();
    }

    @Override
    public int getAgreeCount() {
        return mainPost.getAgreeCount();
    }

    @Override
    public boolean isAgreed() {
        return mainPost.isAgreed();
    }

    @Override
    public String getContent() {
        return mainPost.getContent();
    }

    @Override
    public String getCommentId() {
        return mainPost.getCommentId();
    }

    @Override
    public void agree(DoAgreeCallback callback) {
        // Optimistic update before the request: a count of 10 becomes 10+1=11, with agreed set to
        // true.
        mainPost.setAgreed(true);
        mainPost.setAgreeCount(mainPost.getAgreeCount() + 1);

        PostCommentPraiseTask praiseTask = new PostCommentPraiseTask(mainPost.getBid(), mainPost.getNoteId(), 0, new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(ReaderProtocolTask readerTask, Exception e) {
                // A network error undoes both changes and reports code -1.
                mainPost.setAgreed(false);
                mainPost.setAgreeCount(mainPost.getAgreeCount() - 1);
                callback.onFailed(-1, "");
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String data, long flag) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.optInt("code");
                    if (code == 0) {
                        callback.onSuccess();
                    } else if (code == 1) {
                        mainPost.setAgreeCount(mainPost.getAgreeCount() - 1);
                        callback.onSuccess();
                    } else {
                        // Any other code undoes both changes and reports that code.
                        mainPost.setAgreed(false);
                        mainPost.setAgreeCount(mainPost.getAgreeCount() - 1);
                        callback.onFailed(code, "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unparseable data is handled the same way as a network error.
                    mainPost.setAgreed(false);
                    mainPost.setAgreeCount(mainPost.getAgreeCount() - 1);
                    callback.onFailed(-1, "");
                }
            }
        });
        ReaderTaskHandler.getInstance().addTask(praiseTask);
    }

    @Override
    public String getUrl() {
        return mainPost.getUrl();
    }

    /**
     * An extra accessor outside IPostModel, so callers need this concrete type to reach it.
     */
    public int getReplyCount() {
        return mainPost.getReplyCount();
    }


}
