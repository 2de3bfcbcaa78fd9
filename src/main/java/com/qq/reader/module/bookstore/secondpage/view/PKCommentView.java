/*
 * Renders one PK comment row (avatar, nickname, camp icon, time, reply-aware text and a like
 * button) and handles liking it. bindComment fills the child views found in onFinishInflate, then
 * calls bindAgreeState, which copies the item's like count and state into fields and wires the
 * like click. A click calls agree, either directly or after a successful login. agree updates the
 * view and the item at once, then sends a network task. Failures from that task are posted to the
 * main-thread handler and undone by onAgreeFailed. agree and onAgreeFailed share agreeCount,
 * agreeStatus and the lock monitor.
 */
package com.qq.reader.module.bookstore.secondpage.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.readertask.protocol.ChapterEndParaiseTask;
import com.qq.reader.common.utils.StringFormatUtil;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.item.CommentAndReplyItem;
import com.qq.reader.module.bookstore.qnative.item.UserNode;
import com.qq.reader.module.bookstore.secondpage.card.PkBaseCard;
import com.qq.reader.module.bookstore.secondpage.item.pk.PKCommentItem;
import com.qq.reader.module.sns.reply.util.ReplyUtil;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.popup.AgreePopupWindow;
import com.qq.reader.widget.UserCircleImageView;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ReaderTaskHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/*
 * PK评论视图
 * */
public class PKCommentView extends HookRelativeLayout {

    private UserCircleImageView avatarImage;
    private ImageView avatarMask;
    private TextView nickName;
    private ImageView campIcon;
    private TextView publishTime;
    private TextView contentText;
    private TextView  agreeCountView;
    private ImageView agreeIcon;
    private View agreeLayout;
    /**
     * Like count shown by this row. It is copied from the item on bind and moved up or down by
     * agree and onAgreeFailed, together with item.agreeCount.
     */
    public int agreeCount;
    /**
     * Like state: 0 means liked and -1 means not liked. Any other value from the item leaves the
     * icon and text colour as they were before binding.
     */
    public int agreeStatus = -1;

    private OnClickListener agreeClickListener;
    /**
     * Zero-length array used only as the monitor that serializes agree and onAgreeFailed over the
     * like fields.
     */
    private byte[] lock = new byte[0];

    private Animation agreeScaleOutAnim;
    private Animation agreeShakeAnim;

    /**
     * Bound to the main looper in the constructor, so network callbacks can run onAgreeFailed on
     * the UI thread.
     */
    Handler handler;

    /**
     * Copies the item's like state into this view and installs one listener on both the like area
     * and the icon. Returns early without reporting exposure when item is null; card is
     * dereferenced first, so it must not be null.
     */
    private void bindAgreeState(final PkBaseCard card, final PKCommentItem item, final int position , final long targetId) {
        if(item==null) return;
        card.statExposure(item.commentId,3,position,""+targetId);
        agreeCount = item.agreeCount;
        agreeStatus = item.agreeStatus;
        agreeClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                card.statItemClick("jump", item.commentId, position);
                // A logged-out user is sent to login, and the like is retried only when the login
                // result is 1. Nothing happens if the card has no event listener or activity.
                if (!LoginManager.isLogin()) {
                    if (card.getEvnetListener() != null) {
                        // Assumes the listener's activity is a ReaderBaseActivity; the cast throws
                        // otherwise.
                        ReaderBaseActivity fromActivity = (ReaderBaseActivity) card.getEvnetListener().getFromActivity();
                        if (fromActivity != null) {
                            fromActivity.setLoginNextTask(new ILoginNextTask() {
                                @Override
                                public void onNextStep(int loginResult) {
                                    if (loginResult == 1)
                                        agree(item, card);
                                }
                            });
                            fromActivity.startLogin();
                        }
                    }
                } else {
                    agree(item, card);
                }
                EventTrackAgent.onClick(v);

            }
        };

        // A count of zero or below shows the word 赞 instead of a number. For example, 0 shows 赞,
        // while 1234 shows whatever StringFormatUtil.formatCount returns for 1234.
        agreeCountView.setText(agreeCount <=0?"赞":"" + StringFormatUtil.formatCount(agreeCount));
        agreeLayout.setOnClickListener(agreeClickListener);
        agreeIcon.setOnClickListener(agreeClickListener);
        if (agreeStatus == 0) {
            agreeIcon.setImageResource(R.drawable.praise_on_icon);
            agreeCountView.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.bookclub_textorange));
        }else if( agreeStatus == -1 ){
            agreeIcon.setImageResource(R.drawable.praise_off_icon);
            agreeCountView.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(com.xx.pay.R.color.common_color_gray400));
        }
    }

    /**
     * Opens the author's native main page only for users with isManito above 0 and a non-empty
     * authorId. For anyone else, avatar and name clicks do nothing beyond event tracking.
     */
    private void openAuthorPage(UserNode authorNode, BaseCard card) {
        if(authorNode==null) return;
        if (authorNode != null && card != null && authorNode.isManito > 0) {
            if (TextUtils.isEmpty(authorNode.authorId)) {
                return;
            }
            HashMap<String, String> map = new HashMap<>();
            map.put("origin", "6");
            RDM.stat("event_D139", map, ReaderApplication.getApplicationImp());

            // Builds the page URL from authorId, username and usericon exactly as given. Errors
            // while launching it are printed and swallowed.
            String content = String.format("uniteqqreader://nativepage/authors/mainpage?authorId=%s&realname=%s&iconUrl=%s", authorNode.authorId, authorNode.username, authorNode.usericon);
            try {
                URLCenter.excuteURL(card.getEvnetListener().getFromActivity(), content, null);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * Applies a like locally first, then confirms it with the server. If the row is already liked
     * (agreeStatus 0), it only plays the shake animation and re-colours the count, and no request
     * is sent. Otherwise it sets both view and item to liked, increments both counts, shows the
     * agree popup and queues the request.
     */
    public void agree(final CommentAndReplyItem item , BaseCard card) {
        if (item == null)
            return;
        synchronized (lock) {
            if (TextUtils.isEmpty(item.commentId)) {
                return;
            }
            if (agreeStatus == 0) {//如果已赞
                if (agreeIcon != null) {
                    // The listener is attached after the animation starts. The icon is unclickable
                    // while the shake runs, so repeated taps cannot restart it.
                    agreeIcon.startAnimation(agreeShakeAnim);
                    agreeShakeAnim
                            .setAnimationListener(new Animation.AnimationListener() {

                                @Override
                                public void onAnimationStart(Animation animation) {
                                    agreeIcon.setClickable(false);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    agreeIcon.setClickable(true);

                                }
                            });
                }
                if( agreeCountView != null ){
                    agreeCountView.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.bookclub_textorange));
                }
            } else {
                agreeStatus = 0;
                item.agreeStatus = 0;
                item.agreeCount++;
                if (agreeCountView != null) {
                    // Pre-increments so the text shows the new count. For example, 0 becomes 1 and
                    // shows formatCount(1) rather than 赞.
                    agreeCountView.setText(++agreeCount <=0?"赞":"" + StringFormatUtil.formatCount(agreeCount));
                }
                if (agreeIcon != null) {
                    agreeIcon.setImageResource(R.drawable.praise_on_icon);
                    // card and its event listener must be non-null here, because the popup is
                    // anchored through the card's activity.
                    AgreePopupWindow.show(card.getEvnetListener().getFromActivity(), agreeLayout, this);
                }
                if( agreeCountView != null ){
                    agreeCountView.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.bookclub_textorange));
                }
                // The request is built from the item's bookId and commentId with type 11. Local
                // state has already changed, so only the failure paths below touch it again.
                ReaderTaskHandler.getInstance().addTask(
                        new ChapterEndParaiseTask(new ReaderJSONNetTaskListener() {
                            @Override
                            public void onConnectionError(ReaderProtocolTask task, Exception exp) {
                                Logger.d("PKCommentView", "onConnectionError " + exp);
                                // Network callbacks may arrive off the UI thread, so the rollback
                                // is posted to the main-looper handler.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        onAgreeFailed(item);
                                    }
                                });
                            }

                            @Override
                            public void onConnectionRecieveData(ReaderProtocolTask task, String data, long sequence) {
                                if (TextUtils.isEmpty(data)) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            onAgreeFailed(item);
                                        }
                                    });
                                    return;
                                }
                                try {
                                    JSONObject object = new JSONObject(data);
                                    int code = object.optInt("code");
                                    // Codes 0 and 1 count as success, and a missing code also
                                    // reads as 0 through optInt. Any other code rolls the like
                                    // back. Data that cannot be parsed is only printed, and the
                                    // like stays in place.
                                    if (code != 0 && code != 1) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                onAgreeFailed(item);
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, item.bookId, item.commentId, 11));
            }
        }
    }

    /**
     * Reverts a like that the server did not accept. The toast appears even when commentId is
     * empty, before the early return. The shown count drops only if this view was liked and the
     * count is above 0, e.g. 5 to 4. The item's count drops only if the item was liked and above
     * 0, so neither count goes below 0.
     */
    public void onAgreeFailed(CommentAndReplyItem item) {
        synchronized (lock) {
            ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), "点赞失败", Toast.LENGTH_SHORT).show();
            if (TextUtils.isEmpty(item.commentId)) {
                return;
            }
            if (agreeStatus == 0) {
                if (agreeCountView != null && agreeCount>0) {
                    agreeCountView.setText(--agreeCount <=0?"赞":"" + StringFormatUtil.formatCount(agreeCount));
                }
            }
            if (agreeIcon != null) {
                agreeIcon
                .setImageResource(R.drawable.praise_off_icon);
            }
            if( agreeCountView != null ){
                agreeCountView.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(com.xx.pay.R.color.common_color_gray400));
            }
            // Reset on every failure, so a new click sends a fresh request.
            agreeStatus = -1;
            if (item.agreeStatus == 0) {
                item.agreeStatus = -1;
                if (item.agreeCount > 0) {
                    item.agreeCount--;
                }
            }

        }
    }


    public PKCommentView(Context context) {
        this(context, null);
    }


    public PKCommentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PKCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates the row layout into this view. A subclass may supply another layout by
        // overriding getLayoutId, but that layout must contain the ids looked up in
        // onFinishInflate.
        LayoutInflater.from(context).inflate(getLayoutId(), this);

        agreeScaleOutAnim = AnimationUtils.loadAnimation(ReaderApplication.getApplicationImp(), R.anim.agreescale_out);
        agreeShakeAnim = AnimationUtils.loadAnimation(ReaderApplication.getApplicationImp(), R.anim.hasagree_shake);
        handler = new Handler(Looper.getMainLooper());
    }


    protected int getLayoutId(){
                return R.layout.secondpage_pk_comment_item_layout;
    }

    /*
       true 绑定成功
       false 绑定失败
    */
    public boolean bindComment(final PkBaseCard card, final PKCommentItem item, String url, final int position , final long targetId) {

        // Returns false without touching any view when either argument is null. Otherwise the row
        // is fully bound and true is returned.
        if (item == null || card == null) {
            return false;
        }
        // Reports exposure of the comment with type 2 before binding; bindAgreeState reports again
        // with type 3.
        card.statExposure(item.commentId,2,position,""+targetId);
        // A click on the row itself only records the tracking event.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTrackAgent.onClick(v);
            }
        });

        // When user is null, the avatar, nickname and their click handlers keep whatever the
        // previous binding set.
        if( item.user != null ) {
            YWImageLoader.displayImageWithConfig(avatarImage, item.user.usericon, YWImageOptionUtil.getInstance().userAvatarConfig(item.user.authorId));
            avatarMask.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAuthorPage(item.user, card);
                    EventTrackAgent.onClick(v);
                }
            });
            nickName.setText(item.user.username);
            nickName.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAuthorPage(item.user, card);
                    EventTrackAgent.onClick(v);
                }
            });

        }

        publishTime.setText(item.publishTimeText);

        ReplyUtil.UserNode replyUserNode = null;

        // Adds an @-reply prefix only for reply type 1 with a named target. The target is
        // identified by replyAuthorTag when it is an author, and by replyUid otherwise.
        if( item.replyType ==1 && !TextUtils.isEmpty(item.replyUserName) ){
            replyUserNode = new ReplyUtil.UserNode(item.replyUserName,item.replyIsAuthor ? item.replyAuthorTag : item.replyUid,item.replyIsAuthor);
        }
        // card.getEvnetListener() must also be non-null here.
        CharSequence contentSpan = ReplyUtil.buildAtReplyText(card.getEvnetListener().getFromActivity(), false, item.content, replyUserNode, contentText.getTextSize() );
        contentText.setText(contentSpan);
        contentText.setOnTouchListener(ReplyUtil.createTouchListener());

        // pkCount 1 and 2 both show the camp icon without changing its image; any other value
        // hides it.
        switch( item.pkCount ){
            case 1:
                campIcon.setVisibility(VISIBLE);
                break;
            case 2:
                campIcon.setVisibility(VISIBLE);
                break;

                default:
                    campIcon.setVisibility(GONE);
                    break;
        }

        bindAgreeState(card, item, position , targetId);

        return true;
    }

    /**
     * Looks up child views by id. The fields stay null until this runs, and bindComment uses them
     * without null checks.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatarImage = findViewById(R.id.avatar_img);
        avatarMask = findViewById(R.id.avatar_img_mask);
        nickName = findViewById(R.id.user_nick);
        campIcon = findViewById(R.id.pk_comment_camp);
        publishTime = findViewById(R.id.publishtime);
        contentText = findViewById(com.xx.pay.R.id.content);
        agreeCountView = findViewById(R.id.reply_comment_agree);
        agreeIcon = findViewById(R.id.reply_comment_agree_tag);
        agreeLayout = findViewById(R.id.reply_comment_agree_clicklayout);
    }

}
