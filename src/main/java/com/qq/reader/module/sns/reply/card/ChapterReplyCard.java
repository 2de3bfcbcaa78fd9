/*
 * Renders one reply in a chapter comment list and handles praising it. attachView binds avatar,
 * name, medals, time, content, quoted origin and praise count from commentItem, and it wires the
 * three click listeners. A praise updates commentItem and the views at once, then sends a
 * ChapterEndParaiseTask. A connection error or a response code other than 0 or 1 posts
 * rollbackPraise to the main thread, which undoes the count and sets status -1.
 * commentItem.praiseStatus is the shared state that attachView reads to choose the icon and
 * colour.
 */
package com.qq.reader.module.sns.reply.card;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.common.emotion.EmoUtils;
import com.qq.reader.common.readertask.protocol.ChapterEndParaiseTask;
import com.qq.reader.common.utils.DateTimeUtil;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.StringFormatUtil;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.item.UserNode;
import com.qq.reader.module.sns.reply.util.ReplyUtil;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.widget.UserCircleImageView;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ReaderTaskHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class ChapterReplyCard extends ReplyBaseCard
{
  /**
   * Shared by the avatar mask and the user name views.
   */
  private View.OnClickListener avatarClickListener;
  /**
   * Set on the card root, so a tap anywhere else on the card opens a reply.
   */
  private View.OnClickListener cardClickListener;
  /**
   * Set on both the praise click layout and the praise icon.
   */
  private View.OnClickListener praiseClickListener;
  /**
   * Loaded once in the constructor and reused for every praise tap on this card.
   */
  private Animation praiseAnimation;
  /**
   * Shake played when the reply is already praised.
   */
  private Animation unpraiseAnimation;

  public ChapterReplyCard()
  {
    super();
    // The praise button, the card itself and the avatar/name each get their click handler.
    this.praiseClickListener = new ChapterReplyCard$1(this);
    this.cardClickListener = new ChapterReplyCard$2(this);
    this.avatarClickListener = new ChapterReplyCard$8(this);
    this.praiseAnimation = AnimationUtils.loadAnimation(ReaderApplication.getApplicationImp(), R.anim.agreescale_out);
    this.unpraiseAnimation = AnimationUtils.loadAnimation(ReaderApplication.getApplicationImp(), R.anim.hasagree_shake);
  }

  /**
   * Binds medal icons for commentItem.user into tempLayout. An author gets only the author tag;
   * others get activity and fan icons chosen by level. The rank icon shows when userlevel is above
   * 0. The admin and month-VIP icons are looked up on the card root, not in tempLayout. The method
   * ends with updateMedalStyle(2).
   */
  protected void bindUserMedals(LinearLayout tempLayout)
  {
    // Inflating only into an empty layout means repeated binds reuse one medal row instead of
    // stacking copies.
    if (tempLayout.getChildCount() == 0) {
      LayoutInflater.from(tempLayout.getContext()).inflate(R.layout.reply_comment_chapter_usermedal_layout, tempLayout, true);
    }
    ImageView userIconImageView = (ImageView)ViewHolder.findCachedView(tempLayout, R.id.avatar_text);
    ImageView actiIconImageView = (ImageView)ViewHolder.findCachedView(tempLayout, R.id.avatar_text1);
    ImageView fansIconImageView = (ImageView)ViewHolder.findCachedView(tempLayout, R.id.avatar_text2);
    UserNode user = this.commentItem.user;
    boolean touser = false;
    if (user.userlevel > 0)
    {
      touser = true;
    }
    boolean hasTopUser = user.istopuser > 0;
    boolean userAuthor = user.isauthor != 0;
    boolean hasActi = user.activitylevel > 0;
    boolean hasFans = user.fanslevel >= 0;
    boolean isAdmin = user.adminLevel > 0;
    // For an author, the author tag replaces both level icons, whatever the activity and fan
    // levels are.
    if (userAuthor) {
      userIconImageView.setVisibility(View.VISIBLE);
      userIconImageView.setImageResource(R.drawable.bookclub_comment_user_tag_author);
      actiIconImageView.setVisibility(View.GONE);
      fansIconImageView.setVisibility(View.GONE);
    } else {
      userIconImageView.setVisibility(View.GONE);
      if (hasActi)
      {
        actiIconImageView.setVisibility(View.VISIBLE);
        actiIconImageView.setImageResource(getActivityLevelIconId(this.commentItem.user.activitylevel));
      }
      else
      {
        actiIconImageView.setVisibility(View.GONE);
      }
      if (hasFans)
      {
        fansIconImageView.setVisibility(View.VISIBLE);
        fansIconImageView.setImageResource(getFanLevelIconId(this.commentItem.user.fanslevel));
      }
      else
      {
        fansIconImageView.setVisibility(View.GONE);
      }
    }
    ImageView imgLevel = (ImageView)ViewHolder.findCachedView(tempLayout, R.id.img_rank_level);
    // Only this icon is null-checked; the other lookups require their views to exist.
    if (imgLevel != null) {
      if (touser)
      {
        imgLevel.setVisibility(View.VISIBLE);
        // setImageLevel sets the drawable's level instead of swapping the resource.
        imgLevel.setImageLevel(Utility.getUserRankLevel(this.commentItem.user.userlevel));
      }
      else
      {
        imgLevel.setVisibility(View.GONE);
      }
    }
    ImageView adminView = (ImageView)ViewHolder.findCachedView(this.getCardRootView(), R.id.avatar_admin);
    if (isAdmin) {
      adminView.setVisibility(View.VISIBLE);
    } else {
      adminView.setVisibility(View.GONE);
    }
    ImageView imgTopUser = (ImageView)ViewHolder.findCachedView(tempLayout, R.id.img_comment_topuser);
    if (hasTopUser) {
      imgTopUser.setVisibility(View.VISIBLE);
    } else {
      imgTopUser.setVisibility(View.GONE);
    }
    ImageView imgVipLevel = (ImageView)ViewHolder.findCachedView(this.getCardRootView(), R.id.month_icon);
    if ((!userAuthor) && (touser) && (hasTopUser) && (hasActi) && (hasFans) && (isAdmin)) {
      imgVipLevel.setVisibility(View.GONE);
    } else {
      Utility.showMonthVipIcon(this.commentItem.getUserInfo().monthVipLevel, imgVipLevel, false);
    }
    updateMedalStyle(2);
    return;
  }

  /**
   * Called from the praise click handler, either directly or after login. A missing commentItem or
   * an empty replyId makes the tap do nothing, even though the views were already looked up.
   */
  public void onPraiseClicked()
  {
    final TextView praiseText = (TextView)ViewHolder.findCachedView(this.getCardRootView(), R.id.reply_comment_agree);
    final ImageView praiseTag = (ImageView)ViewHolder.findCachedView(this.getCardRootView(), R.id.reply_comment_agree_tag);
    if ((this.commentItem == null) || (TextUtils.isEmpty(this.commentItem.replyId))) {
      return;
    }
    // a praise status of 0 means the reply is already praised
    if (this.commentItem.praiseStatus == 0)
    {
      // In the already-praised case only the shake plays and the text turns orange; no request is
      // sent and the count stays unchanged.
      if (praiseTag != null)
      {
        praiseTag.startAnimation(this.unpraiseAnimation);
        // Icon clicks are disabled from animation start to end, so taps during the shake are
        // dropped.
        this.unpraiseAnimation.setAnimationListener(new Animation.AnimationListener()
        {
          @Override
          public void onAnimationEnd(Animation animation)
          {
            praiseTag.setClickable(true);
          }

          @Override
          public void onAnimationRepeat(Animation animation) {}

          @Override
          public void onAnimationStart(Animation animation)
          {
            praiseTag.setClickable(false);
          }
        });
      }
      if (praiseText != null)
      {
        praiseText.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.bookclub_textorange));

      }
    }
    else
    {
      // State and count change before the request so the UI responds at once, and rollbackPraise
      // undoes them if the request fails.
      this.commentItem.praiseStatus = 0;
      if (praiseText != null)
      {
        // Example: agreeCount 0 becomes 1, so the label switches from 赞 to the formatted count. A
        // count of -1 becomes 0 and still shows 赞.
        ++this.commentItem.agreeCount;
        if (this.commentItem.agreeCount <= 0) {
          praiseText.setText("赞");
        } else {
          praiseText.setText("" + StringFormatUtil.formatCount(this.commentItem.agreeCount));
        }
      }
      if (praiseTag != null)
      {
        praiseTag.setImageResource(R.drawable.praise_on_icon);
        praiseTag.startAnimation(this.praiseAnimation);
        // As with the shake, the icon ignores clicks while the scale animation plays.
        this.praiseAnimation.setAnimationListener(new Animation.AnimationListener()
        {
          @Override
          public void onAnimationEnd(Animation animation)
          {
            praiseTag.setClickable(true);
          }

          @Override
          public void onAnimationRepeat(Animation animation)
          {
          }

          @Override
          public void onAnimationStart(Animation animation)
          {
            praiseTag.setClickable(false);
          }
        });
      }
      if (praiseText != null) {
        praiseText.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.bookclub_textorange));

      }
      // The request carries book id, reply id and card type. Each rollback is posted to the main
      // looper, so view changes happen on the main thread whichever thread delivers the callback.
      ReaderTaskHandler.getInstance().addTask(new ChapterEndParaiseTask(new ReaderJSONNetTaskListener()
      {
        @Override
        public void onConnectionError(ReaderProtocolTask task, Exception exception)
        {
          Logger.d(ChapterReplyCard.this.cardName, "onConnectionError " + exception);
          new Handler(Looper.getMainLooper()).post(new Runnable()
          {
            @Override
            public void run()
            {
              ChapterReplyCard.this.rollbackPraise();
            }
          });
        }
        @Override
        public void onConnectionRecieveData(ReaderProtocolTask task, final String content, long size)
        {
          try
          {
            // Codes 0 and 1 both count as success and keep the praise; any other code, such as 2,
            // rolls it back. A response with no code field reads as 0 through optInt and also
            // counts as success.
            int code = new JSONObject(content).optInt("code");
            if ((code == 0) || (code == 1)) {
              return;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
              @Override
              public void run()
              {
                ChapterReplyCard.this.rollbackPraise();
              }
            });
            return;
          }
          catch (JSONException jsonException)
          {
            // Unparseable content is only printed, and the praise stays as it is.
            jsonException.printStackTrace();
          }
        }
      }, this.commentItem.bookId, this.commentItem.replyId, getCardType()));
    }
  }

  /**
   * Undoes a praise after a failed request. The toast shows before the guard, so it appears even
   * when nothing else changes. The count drops only while praiseStatus is still 0 and the count is
   * positive, so 1 becomes 0 and the label returns to 赞, while 0 stays 0. Status becomes -1, which
   * attachView renders with the content text colour.
   */
  public void rollbackPraise()
  {
    ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), "点赞失败", 0).show();
    if ((this.commentItem == null) || (TextUtils.isEmpty(this.commentItem.replyId))) {
      return;
    }

    TextView praiseText = (TextView)ViewHolder.findCachedView(this.getCardRootView(), R.id.reply_comment_agree);
    if ((this.commentItem.praiseStatus == 0) && (praiseText != null))
    {
      if (this.commentItem.agreeCount > 0)
      {
        --this.commentItem.agreeCount;
        if (this.commentItem.agreeCount <= 0) {
          praiseText.setText("赞");
        } else {
          praiseText.setText("" + StringFormatUtil.formatCount(this.commentItem.agreeCount));
        }
      }
    }
    ImageView praiseTag = (ImageView)ViewHolder.findCachedView(this.getCardRootView(), R.id.reply_comment_agree_tag);
    if (praiseText != null) {
      praiseText.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.bookclub_textlightgray));
    }
    this.commentItem.praiseStatus = -1;
  }

  /**
   * Binds every view of the card from commentItem, and binds nothing when commentItem is null.
   * Views come from ViewHolder.findCachedView, and these lookups require each id to exist in
   * chapterreply_layout.
   */
  @Override
  public void attachView()
  {
    if (this.commentItem == null) {
      return;
    }

    View cardRootView = this.getCardRootView();
    cardRootView.setOnClickListener(this.cardClickListener);

    ImageView avatarMaskView = (ImageView)ViewHolder.findCachedView(this.getCardRootView(), R.id.avatar_img_mask);
    UserCircleImageView avatarView = (UserCircleImageView)ViewHolder.findCachedView(cardRootView, R.id.avatar_img);

    UserNode user = this.commentItem.user;

    this.setAvatarImage(avatarView, user.usericon, user.authorId, null);
    // The avatar mask, not the avatar image, receives clicks, as does the user name.
    avatarMaskView.setOnClickListener(this.avatarClickListener);
    TextView userNameView = (TextView)ViewHolder.findCachedView(cardRootView, R.id.reply_comment_username);
    userNameView.setText(this.commentItem.user.username);
    userNameView.setOnClickListener(this.avatarClickListener);
    LinearLayout userMedalsFrame = (LinearLayout)ViewHolder.findCachedView(
            this.getCardRootView(), R.id.reply_comment_usermedal_container
    );
    this.bindUserMedals(userMedalsFrame);
    TextView publishTimeView = (TextView)ViewHolder.findCachedView(cardRootView, R.id.reply_comment_publishtime);
    // A non-empty publishTimeText is shown as is; otherwise createTime is formatted by
    // DateTimeUtil.
    if (!Utility.isNullString(this.commentItem.publishTimeText)) {
      publishTimeView.setText(this.commentItem.publishTimeText);
    } else {
      publishTimeView.setText(DateTimeUtil.formatPublishTime(this.commentItem.createTime));
    }
    TextView replyContentView = (TextView)ViewHolder.findCachedView(cardRootView, R.id.reply_comment_content);
    replyContentView.setOnTouchListener(this.touchListener);
    // Book links inside the content open that book's detail page from the listener's activity, and
    // emoticon codes are then replaced to match the view's text size.
    CharSequence content = ReplyUtil.buildReplyContent(this.commentItem, new ReplyUtil.OnBookSpanClickListener()
    {
      @Override
      public void onBookClick(String bookId)
      {
        JumpActivityUtil.goBookDetail(ChapterReplyCard.this.getEvnetListener().getFromActivity(), bookId);
      }
    });
    replyContentView.setText(EmoUtils.parseEmoString(ReaderApplication.getApplicationImp(), content, replyContentView.getTextSize()));
    TextView originView = (TextView)ViewHolder.findCachedView(cardRootView, R.id.reply_comment_origin_content);
    originView.setOnTouchListener(this.touchListener);
    // With no quoted reply, originStatus 1 shows the comment-lost text and any other status hides
    // the line. Otherwise the quoted reply is built the same way as the main content.
    if (this.commentItem.originReply == null)
    {
      if (this.commentItem.originStatus == 1)
      {
        originView.setVisibility(View.VISIBLE);
        originView.setText(R.string.comment_lost_text);
      }
      else
      {
        originView.setVisibility(View.GONE);
      }
    }
    else
    {
      originView.setVisibility(View.VISIBLE);
      CharSequence originContent = ReplyUtil.buildOriginContent(this.commentItem.originReply, new ReplyUtil.OnBookSpanClickListener()
      {
        @Override
        public void onBookClick(String bookId)
        {
          JumpActivityUtil.goBookDetail(ChapterReplyCard.this.getEvnetListener().getFromActivity(), bookId);
        }
      });
      originView.setText(EmoUtils.parseEmoString(ReaderApplication.getApplicationImp(), originContent, originView.getTextSize()));
    }

    View praiseClickLayout = ViewHolder.findCachedView(this.getCardRootView(), R.id.reply_comment_agree_clicklayout);
    praiseClickLayout.setOnClickListener(this.praiseClickListener);

    TextView praiseCountView = (TextView)ViewHolder.findCachedView(this.getCardRootView(), R.id.reply_comment_agree);
    ImageView praiseTagView = (ImageView)ViewHolder.findCachedView(this.getCardRootView(), R.id.reply_comment_agree_tag);
    // Zero or negative counts show the 赞 label instead of a number.
    if (this.commentItem.agreeCount <= 0) {
      praiseCountView.setText("赞");
    } else {
      praiseCountView.setText("" + StringFormatUtil.formatCount(this.commentItem.agreeCount));
    }
    praiseTagView.setOnClickListener(this.praiseClickListener);
    // Status 0 sets the praised icon and orange text. A status of -1 only resets the text colour,
    // and other values change neither icon nor colour.
    if (this.commentItem.praiseStatus == 0)
    {
      praiseTagView.setImageResource(R.drawable.praise_on_icon);
      praiseCountView.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.bookclub_textorange));
    }
    else
    {
      if (this.commentItem.praiseStatus == -1){
        praiseCountView.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.bookclub_textcontent));
      }
    }
  }

  @Override
  public int getResLayoutId()
  {
    // Layout for this card type; attachView and bindUserMedals look up their ids in it.
    return R.layout.chapterreply_layout;
  }
}
