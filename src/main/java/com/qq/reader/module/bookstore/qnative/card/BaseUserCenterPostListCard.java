/*
 * Renders a single post inside a user-center card. The parts are a title bar with the post count,
 * the publisher's avatar and name, the publish time, title and content, then either a horizontal
 * book list or a picture grid, the reply and like counts, and the top and bottom dividers.
 * Subclasses supply the post, the count and the divider flags. attachView rebuilds every view from
 * the PostData that getPost returns. toggleThumbUp changes that same PostData in place, calls
 * attachView to show the change at once, and restores the saved values and redraws again if the
 * like request fails.
 */
package com.qq.reader.module.bookstore.qnative.card;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.emotion.EmoUtils;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.common.utils.DateTimeUtil;
import com.qq.reader.common.utils.QRToastUtil;
import com.qq.reader.common.utils.StringFormatUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.booksquare.BookSquareBridge;
import com.qq.reader.module.booksquare.post.BookSquarePostThumbUpTask;
import com.qq.reader.module.booksquare.post.PostData;
import com.qq.reader.module.booksquare.post.list.BookSquarePostListItemView;
import com.qq.reader.module.booksquare.utils.StringUtil;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.view.CommentPicsView;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.BubbleDrawable;
import com.xx.reader.R;
import com.qq.reader.module.booksquare.utils.LinearSpaceItemDeco;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.task.ReaderTaskHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseUserCenterPostListCard extends BaseCard {

    /**
     * Read at the end of every attachView to show or hide the top divider, so a subclass can
     * change the answer between binds.
     */
    protected abstract boolean isTopAdvDividerShown();

    protected abstract boolean isBottomAdvDividerShown();

    /**
     * Drives the title bar only: the count subtitle and the "more" link appear only when this is
     * greater than 1.
     */
    protected abstract int getPostCount();

    /**
     * attachView uses this result and its publisher without null checks, so it must return a post
     * with a non-null publisher whenever the card is bound.
     */
    protected abstract PostData getPost();

    public BaseUserCenterPostListCard(NativeBasePage bindPage, String cardId) {
        super(bindPage, cardId);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.localstore_user_center_post_list;
    }

    /**
     * Registers a like for the post. It updates the model and UI first, then sends a network task
     * whose callbacks undo the change on any failure.
     */
    private void toggleThumbUp(final Activity activity, final ViewGroup group, final PostData post) {
        // A logged-out user on a ReaderBaseActivity is sent to login instead. The next-step
        // callback calls this method again with the same arguments only when loginResult is 1, so
        // a cancelled or failed login drops the like.
        if (activity instanceof ReaderBaseActivity && !LoginManager.isLogin()) {
            ReaderBaseActivity baseActivity = (ReaderBaseActivity) activity;
            baseActivity.setLoginNextTask(new ILoginNextTask() {
                @Override
                public void onNextStep(int loginResult) {
                    if (loginResult == 1) {
                        toggleThumbUp(activity, group, post);
                    }
                }
            });
            baseActivity.startLogin();
            return;
        }

        // update the UI right away; the old state is restored if the request fails
        final boolean oldState = post.isThumbUp();
        final long oldCount = post.getThumbCount();
        // The only caller in attachView runs this only for an unliked post, so the flip goes from
        // unliked to liked and the +1 matches. For example, a count of 4 shows 5 before the server
        // answers.
        post.setThumbUp(!post.isThumbUp());
        post.setThumbCount(1 + post.getThumbCount());
        attachView();
        // The task carries the new state (post.isThumbUp() after the flip), together with the
        // topic id and post id.
        BookSquarePostThumbUpTask thumbUpTask = new BookSquarePostThumbUpTask(post.getTopicId(), post.getId(), post.isThumbUp(), new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
                // A connection error restores the saved state and count. group.post queues the
                // redraw on the view's UI thread rather than running it inside the network
                // callback.
                post.setThumbUp(oldState);
                post.setThumbCount(oldCount);
                group.post(new Runnable() {
                    @Override
                    public void run() {
                        attachView();
                    }
                });
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String s, long l) {
                // Only a parsed body with code 0 keeps the change. A missing code (default -1), a
                // non-zero code or an unparsable body all fall through to the rollback below. For
                // example, {"code":2,"msg":"busy"} toasts "busy", and a body with no msg shows the
                // generic error toast.
                try {
                    JSONObject json = new JSONObject(s);
                    int code = json.optInt("code", -1);
                    String msg = json.optString("msg", "");
                    if (code == 0) {
                        return;
                    }
                    if (!TextUtils.isEmpty(msg)) {
                        QRToastUtil.showToast(msg);
                    } else {
                        QRToastUtil.showErrorToast();
                    }
                } catch (Exception e) {
                    QRToastUtil.showErrorToast();
                }
                post.setThumbUp(oldState);
                post.setThumbCount(oldCount);
                group.post(new Runnable() {
                    @Override
                    public void run() {
                        attachView();
                    }
                });
            }
        });
        ReaderTaskHandler.getInstance().addTask(thumbUpTask);
    }

    /**
     * Sets the fixed title and style 7. With a count of 3 the subtitle reads "（3）" and the "more"
     * link opens the publisher's post list. With a count of 1 or less the right part is hidden.
     */
    protected void bindTitleBar() {
        UnifyCardTitle cardTitle = (UnifyCardTitle) ViewHolder.get(getCardRootView(), R.id.layout_card_title);
        if (cardTitle == null) {
            return;
        }
        cardTitle.setVisibility(View.VISIBLE);
        cardTitle.setTitle("帖子");
        cardTitle.setStyle(7);
        if (getPostCount() > 1) {
            cardTitle.setSubTitle("（" + getPostCount() + "）");
            cardTitle.setRightPartVisibility(View.VISIBLE);
            cardTitle.setRightText("更多");
            cardTitle.setRightIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getPost() is read at click time, not at bind time, and the jump is skipped
                    // when the post or its publisher is null. The click is tracked either way.
                    if (getPost() != null && getPost().getPublisher() != null) {
                        BookSquareBridge.jumpToUserPostList((Activity) view.getContext(), getPost().getPublisher().getUid());
                    }
                    EventTrackAgent.onClick(view);
                }
            });
        } else {
            cardTitle.setRightPartVisibility(View.GONE);
        }
    }

    /**
     * Rebinds the whole card from the current PostData. It runs on each normal bind and again
     * after every like change, so each step must tolerate being repeated on the same views.
     */
    @Override
    public void attachView() {
        bindTitleBar();
        final PostData post = getPost();
        final ViewGroup group = (ViewGroup) ViewHolder.get(getCardRootView(), R.id.layout_square_post);
        final ImageView ivPublisherAvatar = (ImageView) ViewHolder.get(group, R.id.iv_publisher_avatar);
        // The avatar and the nickname both open the publisher's profile, using the avatar view's
        // context as the Activity.
        YWImageLoader.loadImage(ivPublisherAvatar, post.getPublisher().getAvatarUrl(), YWImageOptionUtil.getInstance().defaultAvatarCachedConfig());
        ivPublisherAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BookSquareBridge.jumpToAuthorProfile((Activity) ivPublisherAvatar.getContext(),
                        post.getPublisher());
                EventTrackAgent.onClick(view);
            }
        });
        TextView tvPublisherName = (TextView) ViewHolder.get(group, R.id.tv_publisher_name);
        tvPublisherName.setText(post.getPublisher().getNickname());
        tvPublisherName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BookSquareBridge.jumpToAuthorProfile((Activity) ivPublisherAvatar.getContext(),
                        post.getPublisher());
                EventTrackAgent.onClick(view);
            }
        });

        TextView tvPublishTime = (TextView) ViewHolder.get(group, R.id.tv_publish_time);
        // A publish time of 0 or below hides the time view rather than formatting it.
        if (post.getPublishTime() <= 0) {
            tvPublishTime.setVisibility(View.GONE);
        } else {
            tvPublishTime.setVisibility(View.VISIBLE);
            tvPublishTime.setText(DateTimeUtil.formatTime(post.getPublishTime()));
        }

        TextView tvTitle = (TextView) ViewHolder.get(group, R.id.tv_title);
        if (TextUtils.isEmpty(post.getTitle())) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(EmoUtils.parseEmoText(tvTitle.getContext(),
                    post.getTitle(),
                    tvTitle.getTextSize(),
                    0));
        }

        TextView tvContent = (TextView) ViewHolder.get(group, R.id.tv_content);
        // The description has its br tags turned into newlines before emoji parsing. Unlike the
        // title, it is always shown, even when empty.
        tvContent.setText(EmoUtils.parseEmoText(tvContent.getContext(),
                StringUtil.convertBrToNewlines(post.getDesc()),
                tvContent.getTextSize(),
                0));

        RecyclerView rvBookList = (RecyclerView) ViewHolder.get(group, R.id.rv_book_list);
        CommentPicsView cpvPicContainer = (CommentPicsView) ViewHolder.get(group, R.id.cpv_pic_container);
        // Books take priority over pictures: when both lists are non-empty, only the book list is
        // shown and the picture grid is hidden.
        if (!post.getBookList().isEmpty()) {
            rvBookList.setBackground(new BubbleDrawable(rvBookList.getContext().getResources().getColor(com.xx.pay.R.color.common_color_gray200),
                    YWCommonUtil.dpToPx(12f)));
            rvBookList.setLayoutManager(new LinearLayoutManager(rvBookList.getContext(), LinearLayoutManager.HORIZONTAL, false));
            // Existing decorations are removed before one is added. Because attachView repeats,
            // the spacing would otherwise stack on every rebind; with this step at most one
            // decoration stays attached.
            int count = rvBookList.getItemDecorationCount();
            for (int i = 0; i < count; i++) {
                rvBookList.removeItemDecorationAt(i);
            }
            rvBookList.addItemDecoration(new LinearSpaceItemDeco(YWCommonUtil.dpToPx(16f), YWCommonUtil.dpToPx(12f), YWCommonUtil.dpToPx(16f)));

            // The topic id and post id are passed to the adapter as a JSON string. If put throws,
            // the error is only logged and the adapter gets whatever fields were already added.
            JSONObject statObj = new JSONObject();
            try {
                statObj.put("topicId", post.getTopicId());
                statObj.put("postId", post.getId());
            } catch (Exception e) {
                Logger.e(TAG, "attachView | error = " + e.getMessage());
            }

            rvBookList.setAdapter(new BookSquarePostListItemView.BookListAdapter(post.getBookList(),
                    (Activity) rvBookList.getContext(),
                    statObj.toString()));
            rvBookList.setVisibility(View.VISIBLE);
            cpvPicContainer.setVisibility(View.GONE);
        } else if (!post.getPicList().isEmpty()) {
            List<CommentPicsView.ImgUrlBean> list = new ArrayList<>();
            // Each PicData is copied into an ImgUrlBean in the constructor's order: height, width,
            // id, status, url.
            for (PostData.PicData data : post.getPicList()) {
                list.add(new CommentPicsView.ImgUrlBean(
                        data.getHeight(),
                        data.getWidth(),
                        data.getId(),
                        data.getStatus(),
                        data.getUrl()));
            }
            cpvPicContainer.bindImages(list);
            rvBookList.setVisibility(View.GONE);
            cpvPicContainer.setVisibility(View.VISIBLE);
        } else {
            rvBookList.setVisibility(View.GONE);
            cpvPicContainer.setVisibility(View.GONE);
        }

        TextView tvReplyCount = (TextView) ViewHolder.get(group, R.id.tv_reply_count);
        // Counts above zero are formatted by StringFormatUtil. Zero or a negative count shows the
        // "回复" label instead of a number; the like count below follows the same rule with "赞".
        if (post.getReplyCount() > 0) {
            tvReplyCount.setText(StringFormatUtil.formatCount(post.getReplyCount()));
        } else {
            tvReplyCount.setText("回复");
        }

        TextView tvThumbCount = (TextView) ViewHolder.get(group, R.id.tv_thumb_count);
        if (post.getThumbCount() > 0) {
            tvThumbCount.setText(StringFormatUtil.formatCount(post.getThumbCount()));
        } else {
            tvThumbCount.setText("赞");
        }
        // The click starts a like only when the post is not yet liked, so this card offers no way
        // to unlike. The click is tracked whether or not anything is sent.
        tvThumbCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!post.isThumbUp()) {
                    toggleThumbUp((Activity) view.getContext(), group, post);
                }
                EventTrackAgent.onClick(view);
            }
        });

        // Tapping anywhere else on the post opens its detail page, passing the PostData along with
        // its topic id and post id.
        group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BookSquareBridge.jumpToPostMain((Activity) view.getContext(), post.getTopicId(), post.getId(), post);
                EventTrackAgent.onClick(view);
            }
        });
        ViewHolder.get(getCardRootView(), R.id.top_localstore_adv_divider).
                setVisibility(isTopAdvDividerShown() ? View.VISIBLE : View.GONE);
        ViewHolder.get(getCardRootView(), R.id.bottom_localstore_adv_divider).
                setVisibility(isBottomAdvDividerShown() ? View.VISIBLE : View.GONE);
    }
}
