/*
 * Shows one comment or reply as a card backed by a single NewCommentItem and turns taps on it into
 * action bundles for the page's event listener. parseData fills the item from JSON, either
 * directly or through a bound ChapterCommentCardViewModel. attachView then binds user marks, time,
 * content, first reply and agree row, and the replyType string picks each card kind's behaviour.
 * Reply and report actions retry after login and refuse replies still being sent; these, delete
 * and ban all fill a bundle via fillReplyBundle or fillSubReplyBundle plus a function_type code.
 * Agreeing updates the item and views at once, sends a praise task, and undoes the change on the
 * main thread if the request fails.
 */
package com.qq.reader.module.sns.reply.card;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.emotion.EmoUtils;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.readertask.protocol.ChapterEndParaiseTask;
import com.qq.reader.common.utils.DateTimeUtil;
import com.qq.reader.common.utils.StringFormatUtil;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.framework.note.note.ReadShareContent;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.login.client.api.model.LoginUser;
import com.qq.reader.module.bookstore.qnative.NativeAction;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.card.viewmodel.base.CardViewModel;
import com.qq.reader.module.bookstore.qnative.item.NewCommentItem;
import com.qq.reader.module.bookstore.qnative.item.ReplyItem;
import com.qq.reader.module.bookstore.qnative.item.UserNode;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.sns.authority.FansAuthorityMenuHandle;
import com.qq.reader.module.sns.chaptercomment.vm.ChapterCommentCardViewModel;
import com.qq.reader.module.sns.reply.listener.IAgreeChanged;
import com.qq.reader.module.sns.reply.page.NativeServerPageOfChapterEnd;
import com.qq.reader.module.sns.reply.util.ReplyUtil;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.model.DefaultItemStat;
import com.qq.reader.utils.UinUtil;
import com.qq.reader.view.ChapterCommentShareStyleSelectDialog;
import com.qq.reader.view.LoadStateImageView;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.linearmenu.LinearBaseMenu;
import com.qq.reader.view.linearmenu.LinearMenuOfBottom;
import com.qq.reader.view.popup.AgreePopupWindow;
import com.qq.reader.view.popup.PopupWindowWithArrow;
import com.qq.reader.widget.UserCircleImageView;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.qq.reader.view.CollapseExpandTextView;
import com.xx.reader.paracomment.task.ParaCommentPraiseTask;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTaskHandler;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click and long-click listener for every child view it wires, dispatching on view
 * id. As an IAgreeChanged it can also receive agree count and status from outside and rebind its
 * agree row.
 */
public class NewCommonReplyCard extends BaseCommentCard implements IAgreeChanged, View.OnClickListener, View.OnLongClickListener {
    /**
     * Icon bitmaps and text colours for the not-agreed and agreed looks. In this file they are
     * only read, by bindAgreeView, doAgree and rollbackAgree, and only when agreed is true.
     */
    protected Bitmap agreeBitmap;
    protected int agreeColor;
    protected Bitmap agreedBitmap;
    protected int agreedColor;
    /**
     * Set by bindViewModel. When present, parseData takes the item from this view model instead of
     * parsing the JSON itself.
     */
    private ChapterCommentCardViewModel chapterViewModel;
    /**
     * Uid of the comment's owner. getReplyStatus passes it through UinUtil.decode before comparing
     * it with the login user, and both bundle builders forward it as PARA_TYPE_COMMENT_UID.
     */
    public String commentUid;
    /**
     * Bound to the main looper so that network callbacks can hand rollback and resave work back to
     * the UI thread.
     */
    Handler mainHandler;
    /**
     * One of the reply kind strings compared throughout, such as CHAPTER_REPLY, PARA_REPLY,
     * BOOK_COMMENT_REPLY, BOOK_LIST_REPLY, BOOK_PK_REPLY, BIG_GOD_REPLY or TOPICS_REPLY; it
     * decides bundle keys, visible marks and stats.
     */
    String replyType;
    /**
     * Loaded once in the constructor and replayed on the agree icon each time an already agreed
     * item is tapped again.
     */
    private Animation shakeAnimation;
    /**
     * The int passed to the constructor. The only check on it is the value 10 in the
     * BOOK_LIST_REPLY branch of bindUserInfo.
     */
    private int cardType2 = 0;
    protected final int styleOne;
    protected final int styleTwo;
    /**
     * Picks between the bitmap-and-colour agree look (true) and the resource-colour look (false).
     */
    protected boolean agreed = false;
    /**
     * Read from the JSON placeholder flag in parseData and decides that method's return value.
     */
    private boolean isPlaceholder = false;
    /**
     * One touch listener built in the constructor and reused for the content text on every bind.
     */
    private View.OnTouchListener touchListener;

    /**
     * Stores the reply kind string and card type, then prepares the main-thread handler, the
     * shared touch listener and the shake animation, so all of them exist before the first bind.
     */
    public NewCommonReplyCard(NativeBasePage page, String str, int i) {
        super(page, str, i);
        this.styleOne = 1;
        this.styleTwo = 2;
        this.replyType = str;
        this.cardType2 = i;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.touchListener = ReplyUtil.createTouchListener();
        loadAgreeAnimation();
    }

    // Replies that are still being sent carry a client-side fake id.
    public boolean isFakeReply() {
        // With no item there is nothing to act on, so a missing item also counts as fake and
        // callers refuse the action.
        NewCommentItem currentItem = getCurrentItem();
        if (currentItem == null) {
            return true;
        }
        return !TextUtils.isEmpty(currentItem.replyId) && currentItem.replyId.contains("client_fake");
    }

    /**
     * Only stores the flag; it changes the views the next time bindAgreeView runs, for example
     * through refresh.
     */
    public void setAgreed(boolean agreed) {
        this.agreed = agreed;
    }

    /**
     * Hides the second reply line whatever the list holds, so a card shows at most one reply
     * inline. Subclasses may override it to use the list.
     */
    protected void hideSecondReply(List<NewCommentItem.ReplyItem> list) {
        TextView textView = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_reply_2);
        textView.setVisibility(View.GONE);
    }

    /**
     * Reply taps map to index 0 for tv_reply_1 and 1 for tv_reply_2, then go to the overridable
     * onReplyItemClick.
     */
    protected void onReplyClick(int i) {
        onReplyItemClick(i);
    }

    /**
     * Empty hook; subclasses give reply taps their meaning.
     */
    protected void onReplyItemClick(int i) {
    }

    /**
     * Shows a share, reply and report popup anchored at view. type 1 means the card's own content
     * and type 2 the sub-reply at i; both values are passed on unchanged to the onQuickMenu
     * methods.
     */
    protected void showQuickMenu(final View view, final int type, final int i) {
        // Highlights the pressed view while the popup is open; the dismiss listener below sets it
        // back to translucent.
        if (view != null) {
            view.setBackgroundResource(R.color.text_selected_background);
        }
        final PopupWindowWithArrow popupWindowWithArrow = new PopupWindowWithArrow(ReaderApplication.getApplicationImp(), true);
        View menuView = LayoutInflater.from(getEvnetListener().getFromActivity()).inflate(R.layout.popup_quick_menu_paragraph_comment, (ViewGroup) null, false);
        StatisticsBinder.bindStatistical(menuView, new DefaultItemStat());
        LinearLayout shareLayout = (LinearLayout) menuView.findViewById(R.id.ll_share);
        LinearLayout replyLayout = (LinearLayout) menuView.findViewById(R.id.ll_reply);
        LinearLayout reportLayout = (LinearLayout) menuView.findViewById(R.id.ll_report);
        StatisticsBinder.bindStatistical(shareLayout, new DefaultItemStat("text", "分享"));
        StatisticsBinder.bindStatistical(replyLayout, new DefaultItemStat("text", "回复TA"));
        StatisticsBinder.bindStatistical(reportLayout, new DefaultItemStat("text", "举报"));
        // Each entry dismisses the popup before it acts, so the dismiss listener clears the
        // highlight before any dialog or page opens.
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view3) {
                popupWindowWithArrow.dismiss();
                NewCommonReplyCard.this.onQuickMenuShare(type, i);
                EventTrackAgent.onClick(view3);
            }
        });
        replyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view3) {
                popupWindowWithArrow.dismiss();
                NewCommonReplyCard.this.onQuickMenuReply(type, i);
                EventTrackAgent.onClick(view3);
            }
        });
        reportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view3) {
                popupWindowWithArrow.dismiss();
                NewCommonReplyCard.this.onQuickMenuReport(type, i);
                EventTrackAgent.onClick(view3);
            }
        });
        popupWindowWithArrow.setContent(menuView);
        popupWindowWithArrow.setOutsideTouchable(false);
        popupWindowWithArrow.show(view, 48, 0);
        // Every path out of the popup, including the three entries, passes through this listener
        // and clears the anchor's highlight.
        popupWindowWithArrow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                view.setBackgroundResource(R.color.translucent);
            }
        });
    }

    /**
     * Quick-menu actions dispatch on type: 1 is the main comment and 2 the sub-reply at index. Any
     * other type does nothing.
     */
    protected void onQuickMenuShare(int type, int index) {
        if (type == 1) {
            shareComment();
        } else if (type == 2) {
            shareReply(index);
        }
    }

    /**
     * Uses the same type dispatch as sharing: type 1 opens the editor for the card, type 2 for the
     * sub-reply at index.
     */
    protected void onQuickMenuReply(int type, int index) {
        if (type == 1) {
            openReplyEditor();
        } else if (type == 2) {
            openSubReplyEditor(index);
        }
    }

    /**
     * The report entry routes to replyToCard or replyToSubReply, which send function_type 23
     * instead of the editor's 10.
     */
    protected void onQuickMenuReport(int type, int index) {
        if (type == 1) {
            replyToCard();
        } else if (type == 2) {
            replyToSubReply(index);
        }
    }

    /**
     * Writes the card's own reply identity and context into bundle for the page's reply, delete
     * and ban handlers. It leaves the bundle untouched when there is no item, and it never sets
     * function_type, so callers add that themselves.
     */
    private void fillReplyBundle(Bundle bundle) {
        NewCommentItem currentItem = getCurrentItem();
        if (currentItem == null) {
            return;
        }
        bundle.putInt("UNION_TYPE", currentItem.unionType);
        bundle.putString("REPLY_ID", currentItem.replyId);
        bundle.putString("REPLY_USER_NAME", currentItem.user.username);
        bundle.putString("REPLY_UID", currentItem.user.uid);
        bundle.putInt("REPLY_USER_BLACK", currentItem.user.black);
        bundle.putString("BID", String.valueOf(currentItem.bid));
        bundle.putString("COMMENT_ID", currentItem.commentId);
        bundle.putString("PARA_TYPE_COMMENT_UID", this.commentUid);
        bundle.putBoolean("is_reply", true);
        // Only PARA_REPLY sends a recomment type: 1190 when originType is 1, otherwise 190. Every
        // other kind leaves the key out, because -1 acts as a "skip" marker.
        int recommentType;
        if ("PARA_REPLY".equals(this.replyType)) {
            recommentType = 190;
            if (currentItem.originType == 1) {
                recommentType = 1190;
            }
        } else {
            recommentType = -1;
        }
        if (recommentType != -1) {
            bundle.putInt("key_recomment_type", recommentType);
        }
        // Sends the card's bottom edge in window coordinates. A card whose top is at y 400 and
        // whose height is 200 sends 600. The key is skipped when the card has no root view.
        int[] location = new int[2];
        if (getCardRootView() != null) {
            getCardRootView().getLocationInWindow(location);
            bundle.putInt("PARA_TYPE_REPLY_CARD_POSITION", location[1] + getCardRootView().getHeight());
        }
        bundle.putInt("CTYPE", getCardType());
        bundle.putInt("REPLY_STATUS", getReplyStatus(currentItem));
        // Chapter and paragraph replies mark REPLY_TYPE 1 and also attach the original reply
        // below.
        if ("CHAPTER_REPLY".equals(this.replyType) || "PARA_REPLY".equals(this.replyType)) {
            bundle.putInt("REPLY_TYPE", 1);
        }
        // Builds a ReplyItem from the item's replied nick, content and author so the receiver gets
        // the original reply as a parcelable. If building it throws, the error is logged and the
        // partly filled item is still attached.
        if ("CHAPTER_REPLY".equals(this.replyType) || "PARA_REPLY".equals(this.replyType)) {
            ReplyItem replyItem = new ReplyItem();
            try {
                JSONObject originJson = new JSONObject();
                originJson.put("repliednick", currentItem.repliedNick);
                originJson.put("content", currentItem.content);
                JSONObject userJson = new JSONObject();
                userJson.put("uid", currentItem.user.uid);
                userJson.put("nickname", currentItem.user.username);
                originJson.put("user", userJson);
                replyItem.parseData(originJson);
            } catch (Exception e) {
                Logger.e(this.cardName, e.getMessage());
            }
            bundle.putParcelable("REPLY_ORIGIN_REPLY", replyItem);
        }
    }

    /**
     * Builds the bundle for a reply to the sub-reply at index i. It returns with nothing written
     * when there is no item, no reply list, or i is outside 0 to size minus 1.
     */
    private void fillSubReplyBundle(Bundle bundle, int i) {
        NewCommentItem currentItem = getCurrentItem();
        if (currentItem == null) {
            return;
        }
        List<NewCommentItem.ReplyItem> subReplyList = currentItem.getReplyList();
        if (subReplyList == null || i < 0 || i >= subReplyList.size()) {
            return;
        }
        // Starts with the main item's union type and reply id. These stay in place only if the
        // list entry is null; otherwise they are replaced below.
        bundle.putInt("UNION_TYPE", currentItem.unionType);
        bundle.putString("REPLY_ID", currentItem.replyId);
        if (currentItem.getReplyList() != null && currentItem.getReplyList().get(i) != null) {
            NewCommentItem.ReplyItem replyItem = currentItem.getReplyList().get(i);
            // PK, chapter and paragraph kinds get function_type 5. Book comment, book list, big
            // god and topics kinds get 4 and ask for the keyboard. The editor callers later
            // replace this with 10 and the report callers with 23.
            if ("BOOK_PK_REPLY".equals(this.replyType) || "CHAPTER_REPLY".equals(this.replyType) || "PARA_REPLY".equals(this.replyType)) {
                bundle.putInt("function_type", 5);
            } else if ("BOOK_COMMENT_REPLY".equals(this.replyType) || "BOOK_LIST_REPLY".equals(this.replyType) || "BIG_GOD_REPLY".equals(this.replyType) || "TOPICS_REPLY".equals(this.replyType)) {
                bundle.putInt("function_type", 4);
                bundle.putBoolean("SHOWKEYBOARD", true);
            }
            // A sub-reply target always has union type 2 and uses the sub-reply's own id, author
            // and comment id.
            bundle.putInt("UNION_TYPE", 2);
            bundle.putString("REPLY_ID", replyItem.getReplyId());
            bundle.putString("REPLY_USER_NAME", replyItem.getUser().username);
            bundle.putString("REPLY_UID", replyItem.getUser().uid);
            // The black flag and book id still come from the main item, not from the sub-reply.
            bundle.putInt("REPLY_USER_BLACK", currentItem.user.black);
            bundle.putString("BID", String.valueOf(currentItem.bid));
            bundle.putString("COMMENT_ID", replyItem.getCommentId());
            bundle.putString("PARA_TYPE_COMMENT_UID", this.commentUid);
            bundle.putBoolean("is_reply", true);
            int recommentType;
            if ("PARA_REPLY".equals(this.replyType)) {
                recommentType = 190;
                if (currentItem.originType == 1) {
                    recommentType = 1190;
                }
            } else {
                recommentType = -1;
            }
            if (recommentType != -1) {
                bundle.putInt("key_recomment_type", recommentType);
            }
            int[] location = new int[2];
            if (getCardRootView() != null) {
                getCardRootView().getLocationInWindow(location);
                bundle.putInt("PARA_TYPE_REPLY_CARD_POSITION", location[1] + getCardRootView().getHeight());
            }
            bundle.putInt("CTYPE", getCardType());
            bundle.putInt("REPLY_STATUS", getReplyStatus(currentItem));
            // Only these four kinds say whether the main item is a top reply.
            if ("BIG_GOD_REPLY".equals(this.replyType) || "TOPICS_REPLY".equals(this.replyType) || "BOOK_LIST_REPLY".equals(this.replyType) || "BOOK_COMMENT_REPLY".equals(this.replyType)) {
                bundle.putBoolean("IS_TOPREPLY", currentItem.isTopReply());
            }
            if ("BOOK_PK_REPLY".equals(this.replyType) || "CHAPTER_REPLY".equals(this.replyType) || "PARA_REPLY".equals(this.replyType)) {
                bundle.putInt("REPLY_TYPE", 1);
            }
            if ("BOOK_LIST_REPLY".equals(this.replyType)) {
                bundle.putInt("REPLY_FROM", 1001);
            }
            // The original reply attached here is built from the main item, not from the sub-reply
            // at i.
            if ("CHAPTER_REPLY".equals(this.replyType) || "PARA_REPLY".equals(this.replyType)) {
                ReplyItem replyItem2 = new ReplyItem();
                try {
                    JSONObject originJson = new JSONObject();
                    originJson.put("repliednick", currentItem.repliedNick);
                    originJson.put("content", currentItem.content);
                    JSONObject userJson = new JSONObject();
                    userJson.put("uid", currentItem.user.uid);
                    userJson.put("nickname", currentItem.user.username);
                    originJson.put("user", userJson);
                    replyItem2.parseData(originJson);
                } catch (Exception e) {
                    Logger.e(this.cardName, e.getMessage());
                }
                bundle.putParcelable("REPLY_ORIGIN_REPLY", replyItem2);
            }
        }
    }

    /**
     * Encodes who the login user is relative to the thread. 0 means not logged in, 3 means they
     * own both the comment and this reply, 7 means they own only the comment, 2 means only this
     * reply, and 1 means neither. Example: the login user equals the decoded commentUid but not
     * the decoded reply author uid, so the result is 7. Comparisons ignore case.
     */
    private int getReplyStatus(NewCommentItem newCommentItem) {
        LoginUser loginUser = getLoginUser();
        String userId = loginUser != null ? loginUser.getUserId() : null;
        if (userId == null) {
            return 0;
        }
        if (userId.equalsIgnoreCase(UinUtil.decode(this.commentUid))) {
            return userId.equalsIgnoreCase(UinUtil.decode(newCommentItem.user.uid)) ? 3 : 7;
        }
        return userId.equalsIgnoreCase(UinUtil.decode(newCommentItem.user.uid)) ? 2 : 1;
    }

    /**
     * Opens the reply editor for the card's own item. Action and data go through NativeAction with
     * function_type 10 and the bundle from fillReplyBundle.
     */
    protected void openReplyEditor() {
        // The stat is recorded before the login check, so it also counts taps that only lead to
        // the login screen.
        if ("CHAPTER_REPLY".equals(this.replyType) || "PARA_REPLY".equals(this.replyType)) {
            RDM.stat("event_B365", null, ReaderApplication.getApplicationImp());
        }
        // When the user is logged out, a task is registered that runs this method again when login
        // reports 1, and then login starts. Without a listener or an activity, the tap is dropped.
        if (!isLogin()) {
            if (getEvnetListener() == null) {
                return;
            }
            ReaderBaseActivity readerBaseActivity = (ReaderBaseActivity) getEvnetListener().getFromActivity();
            if (readerBaseActivity == null) {
                return;
            }
            readerBaseActivity.setLoginNextTask(new ILoginNextTask() {
                @Override
                public void onNextStep(int i) {
                    // The retry also needs the card's root view, so a card that was unbound during
                    // login does not reopen the editor.
                    if (i == 1 && NewCommonReplyCard.this.getCardRootView() != null) {
                        NewCommonReplyCard.this.openReplyEditor();
                    }
                }
            });
            readerBaseActivity.startLogin(12);
            return;
        }
        NativeAction nativeAction = new NativeAction(null);
        Bundle bundle = nativeAction.getExtras();
        // The fake-reply check comes after login, so a logged-out user still passes through login
        // before being told the reply is still sending.
        if (isFakeReply()) {
            ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), "正在发送回复，请稍后再试", 0).show();
            return;
        }
        // function_type is written after fillReplyBundle, so 10 is the value the action carries.
        fillReplyBundle(bundle);
        bundle.putInt("function_type", 10);
        nativeAction.execute(getEvnetListener());
    }

    /**
     * Like openReplyEditor, but aimed at the sub-reply at index i. The index is captured, so the
     * retry after login targets the same entry.
     */
    protected void openSubReplyEditor(final int i) {
        if ("CHAPTER_REPLY".equals(this.replyType) || "PARA_REPLY".equals(this.replyType)) {
            RDM.stat("event_B365", null, ReaderApplication.getApplicationImp());
        }
        if (!isLogin()) {
            if (getEvnetListener() == null) {
                return;
            }
            ReaderBaseActivity readerBaseActivity = (ReaderBaseActivity) getEvnetListener().getFromActivity();
            if (readerBaseActivity == null) {
                return;
            }
            readerBaseActivity.setLoginNextTask(new ILoginNextTask() {
                @Override
                public void onNextStep(int i2) {
                    if (i2 == 1) {
                        NewCommonReplyCard.this.openSubReplyEditor(i);
                    }
                }
            });
            readerBaseActivity.startLogin(12);
            return;
        }
        NativeAction nativeAction = new NativeAction(null);
        Bundle bundle = nativeAction.getExtras();
        if (isFakeReply()) {
            ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), "正在发送回复，请稍后再试", 0).show();
            return;
        }
        // Writing 10 after fillSubReplyBundle replaces the 4 or 5 that it may have set.
        fillSubReplyBundle(bundle, i);
        bundle.putInt("function_type", 10);
        nativeAction.execute(getEvnetListener());
    }

    /**
     * Same login and fake-reply checks as the editor, but it sends function_type 23 for the card's
     * own item. This is the report entry's action for type 1.
     */
    protected void replyToCard() {
        if ("CHAPTER_REPLY".equals(this.replyType) || "PARA_REPLY".equals(this.replyType)) {
            RDM.stat("event_B363", null, ReaderApplication.getApplicationImp());
        }
        NativeAction nativeAction = new NativeAction(null);
        Bundle bundle = nativeAction.getExtras();
        if (!isLogin()) {
            if (getEvnetListener() == null) {
                return;
            }
            ReaderBaseActivity readerBaseActivity = (ReaderBaseActivity) getEvnetListener().getFromActivity();
            if (readerBaseActivity == null) {
                return;
            }
            readerBaseActivity.setLoginNextTask(new ILoginNextTask() {
                @Override
                public void onNextStep(int i) {
                    if (i == 1) {
                        NewCommonReplyCard.this.replyToCard();
                    }
                }
            });
            readerBaseActivity.startLogin(12);
            return;
        }
        if (isFakeReply()) {
            ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), "正在发送回复，请稍后再试", 0).show();
            return;
        }
        // fillReplyBundle may write 190 or 1190 for paragraph replies; the -1 written after it
        // replaces that value in every case.
        fillReplyBundle(bundle);
        bundle.putInt("function_type", 23);
        bundle.putInt("key_recomment_type", -1);
        nativeAction.execute(getEvnetListener());
    }

    /**
     * Sub-reply counterpart of replyToCard: function_type 23 with recomment type -1, written after
     * fillSubReplyBundle so both override it.
     */
    protected void replyToSubReply(final int i) {
        if ("CHAPTER_REPLY".equals(this.replyType) || "PARA_REPLY".equals(this.replyType)) {
            RDM.stat("event_B363", null, ReaderApplication.getApplicationImp());
        }
        NativeAction nativeAction = new NativeAction(null);
        Bundle bundle = nativeAction.getExtras();
        if (!isLogin()) {
            if (getEvnetListener() == null) {
                return;
            }
            ReaderBaseActivity readerBaseActivity = (ReaderBaseActivity) getEvnetListener().getFromActivity();
            if (readerBaseActivity == null) {
                return;
            }
            readerBaseActivity.setLoginNextTask(new ILoginNextTask() {
                @Override
                public void onNextStep(int i2) {
                    if (i2 == 1) {
                        NewCommonReplyCard.this.replyToSubReply(i);
                    }
                }
            });
            readerBaseActivity.startLogin(12);
            return;
        }
        if (isFakeReply()) {
            ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), "正在发送回复，请稍后再试", 0).show();
            return;
        }
        fillSubReplyBundle(bundle, i);
        bundle.putInt("function_type", 23);
        bundle.putInt("key_recomment_type", -1);
        nativeAction.execute(getEvnetListener());
    }

    /**
     * parseData clears the list and adds one item, so the card's data is always entry 0. Null
     * before parsing or when the list is empty.
     */
    public NewCommentItem getCurrentItem() {
        if (getItemList() != null && !getItemList().isEmpty()) {
            return (NewCommentItem) getItemList().get(0);
        }
        return null;
    }

    /**
     * The flag is read by bindContent through setIsExpand, so the next bind shows the content
     * expanded.
     */
    public void markExpanded() {
        if (getCurrentItem() != null) {
            getCurrentItem().expanded = true;
        }
    }

    /**
     * Puts a reply parsed from JSON at the head of the list so the first inline line shows it.
     * Nothing happens unless the item already holds at least one reply.
     */
    public void addReplyFromJson(JSONObject jSONObject) {
        if (getCurrentItem() != null && getCurrentItem().getReplyList() != null && getCurrentItem().getReplyList().size() >= 1) {
            NewCommentItem.ReplyItem replyItem = new NewCommentItem.ReplyItem();
            replyItem.parseData(jSONObject);
            getCurrentItem().getReplyList().add(0, replyItem);
            // Only reply type 1 raises the total and updates the all-replies link in place; other
            // types only join the list.
            if (replyItem.getReplyType() == 1) {
                getCurrentItem().replyCount++;
                TextView textView = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_to_all_reply);
                // Example: replyCount goes from 1 to 2, so the link shows with 2 formatted into
                // all_reply_comment. At 1 or below the link is hidden.
                if (getCurrentItem().replyCount > 1) {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(String.format(getEvnetListener().getFromActivity().getString(R.string.all_reply_comment), Integer.valueOf(getCurrentItem().replyCount)));
                    textView.setOnClickListener(this);
                    StatisticsBinder.bindStatistical(textView, new DefaultItemStat());
                } else {
                    textView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * For big god, topics, book list and book comment kinds, a non-negative base level gives way
     * to the item's own UI level. Other kinds always return the base level.
     */
    @Override
    public float getUILevel() {
        if (!"BIG_GOD_REPLY".equals(this.replyType) && !"TOPICS_REPLY".equals(this.replyType) && !"BOOK_LIST_REPLY".equals(this.replyType) && !"BOOK_COMMENT_REPLY".equals(this.replyType)) {
            return this.mUILevel;
        }
        // Example: a base level of -1 is returned as -1. A base of 0 with an item returns the
        // item's getUiLevel(). Without items the base is kept.
        float f = this.mUILevel;
        if (f < 0.0f) {
            return f;
        }
        if (getItemList() != null && !getItemList().isEmpty()) {
            return ((NewCommentItem) getItemList().get(0)).getUiLevel();
        }
        return this.mUILevel;
    }

    /**
     * Rebuilds the single item. The card id and right text both become the reply id, and the
     * item's kols are copied to the card.
     */
    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        // Clearing first keeps the one-item rule that getCurrentItem relies on.
        getItemList().clear();
        this.isPlaceholder = jSONObject.optBoolean("placeholder");
        NewCommentItem newCommentItem;
        ChapterCommentCardViewModel chapterCommentCardViewModel = this.chapterViewModel;
        // When the view model is bound, it parses the JSON and supplies the item. A null item
        // makes parsing fail with the list left empty.
        if (chapterCommentCardViewModel != null) {
            chapterCommentCardViewModel.bindData(jSONObject);
            newCommentItem = this.chapterViewModel.getCommentItem();
            if (newCommentItem == null) {
                return false;
            }
        } else {
            newCommentItem = new NewCommentItem();
            newCommentItem.parseData(jSONObject);
        }
        addItem(newCommentItem);
        String str = newCommentItem.replyId;
        setCardId(str);
        setRightText(str);
        this.kols = newCommentItem.kols;
        // A placeholder still stores its item but reports false to the caller.
        return !this.isPlaceholder;
    }

    /**
     * Fills the original-content view. It is shown for chapter and paragraph kinds and for any
     * item whose originType is 1, and hidden otherwise.
     */
    protected void bindContent(final NewCommentItem newCommentItem) {
        final CollapseExpandTextView collapseExpandTextView = (CollapseExpandTextView) ViewHolder.findCachedView(getCardRootView(), R.id.original_content_tv);
        boolean isChapterReply = true;
        if (!"CHAPTER_REPLY".equals(this.replyType) && !"PARA_REPLY".equals(this.replyType)) {
            isChapterReply = false;
        }
        if (isChapterReply || newCommentItem.originType == 1) {
            collapseExpandTextView.setVisibility(View.VISIBLE);
            // With null content, chapter and paragraph kinds hide the view, while other kinds show
            // the comment_lost_text string in its place.
            if (newCommentItem.content == null) {
                if (isChapterReply) {
                    collapseExpandTextView.setVisibility(View.GONE);
                } else {
                    collapseExpandTextView.setContentText(R.string.comment_lost_text);
                }
            } else {
                // Taps and long presses on the text are passed on to the root view, so they reach
                // onClick and onLongClick the same way as taps on the card itself.
                collapseExpandTextView.setOnContentTextClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        View cardRootView = NewCommonReplyCard.this.getCardRootView();
                        if (cardRootView != null) {
                            cardRootView.performClick();
                        }
                        EventTrackAgent.onClick(view);
                    }
                });
                collapseExpandTextView.setOnContentTextLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        View cardRootView = NewCommonReplyCard.this.getCardRootView();
                        if (cardRootView != null) {
                            cardRootView.performLongClick();
                        }
                        return true;
                    }
                });
                StatisticsBinder.bindStatistical(collapseExpandTextView, new DefaultItemStat());
                // The text is first passed through wrapContent, which subclasses may override, and
                // then emotion codes are turned into images sized to the content text.
                CharSequence content = wrapContent(newCommentItem.content);
                collapseExpandTextView.setContentText(EmoUtils.parseEmotion(getEvnetListener().getFromActivity(), content, collapseExpandTextView.getContentTextSize(), 1.0f, 3));
                collapseExpandTextView.setOnContentTextTouchListener(this.touchListener);
                // Uses the getCollapseJudgeLines value as the line count for judging collapse and
                // a fixed collapse limit of 5 lines.
                collapseExpandTextView.setCollapseMaxLineForJudgment(getCollapseJudgeLines());
                collapseExpandTextView.setCollapseMaxLine(5);
                // Writing the state back into the item lets a later bind, through setIsExpand,
                // restore the same expanded or collapsed view.
                collapseExpandTextView.setOnCollapseExpandStateChangeListener(new CollapseExpandTextView.OnCollapseExpandStateChangeListener() {
                    @Override
                    public void onCollapse() {
                        newCommentItem.expanded = false;
                    }

                    @Override
                    public void onExpand() {
                        newCommentItem.expanded = true;
                    }
                });
                collapseExpandTextView.setIsExpand(newCommentItem.expanded);
                ((LoadStateImageView) ViewHolder.findCachedView(getCardRootView(), R.id.paragraph_loading_pic)).setVisibility(View.GONE);
                StatisticsBinder.bindStatistical(collapseExpandTextView, new DefaultItemStat("text", "展开"));
            }
            return;
        }
        collapseExpandTextView.setVisibility(View.GONE);
    }

    /**
     * Identity by default; subclasses may decorate the content before emotions are parsed.
     */
    protected CharSequence wrapContent(String str) {
        return str;
    }

    /**
     * Line count passed to the content view when judging collapse; subclasses may override it.
     */
    protected int getCollapseJudgeLines() {
        return 8;
    }

    /**
     * Binds the avatar, user name and the row of author, VIP, fan-level and PK marks. Which marks
     * show depends on replyType and on the user's flags.
     */
    protected void bindUserInfo(NewCommentItem newCommentItem) {
        LinearLayout linearLayout = (LinearLayout) ViewHolder.findCachedView(getCardRootView(), R.id.reply_comment_usermedal_container);
        ImageView avatarMask = (ImageView) ViewHolder.findCachedView(getCardRootView(), R.id.avatar_img_mask);
        avatarMask.setOnClickListener(this);
        UserCircleImageView userCircleImageView = (UserCircleImageView) ViewHolder.findCachedView(getCardRootView(), R.id.avatar_img);
        UserNode userNode = newCommentItem.user;
        setAvatarImage(userCircleImageView, userNode.usericon, userNode.authorId, null);
        TextView userNameView = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.reply_comment_username);
        userNameView.setText(newCommentItem.user.username);
        userNameView.setOnClickListener(this);
        // The mark layout is inflated only the first time, so recycled cards reuse the same child
        // views.
        if (linearLayout.getChildCount() == 0) {
            LayoutInflater.from(linearLayout.getContext()).inflate(R.layout.layout_common_reply_card_user_mark, linearLayout, true);
        }
        UserNode userNode2 = newCommentItem.user;
        // A fan level of 0 or more counts as having one. monthVipLevel 1 and 2 are mutually
        // exclusive, so at most one VIP mark applies.
        boolean hasFansLevel = userNode2.fanslevel >= 0;
        boolean isMonthVip = userNode2.monthVipLevel == 1;
        boolean isYearVip = userNode2.monthVipLevel == 2;
        boolean isAuthor = userNode2.isauthor != 0;
        // showMarks and vipMarks are parallel arrays in year VIP, fan level, month VIP order.
        // marginOrder lists the same views in the order used to pick which one gets the left
        // margin.
        boolean[] showMarks = {isYearVip, hasFansLevel, isMonthVip};
        ImageView authorMark = (ImageView) ViewHolder.findCachedView(linearLayout, R.id.iv_author_mark);
        ImageView yearVipMark = (ImageView) ViewHolder.findCachedView(linearLayout, R.id.iv_year_vip_mark);
        ImageView fansLevelMark = (ImageView) ViewHolder.findCachedView(linearLayout, R.id.iv_fans_level_mark);
        ImageView monthVipMark = (ImageView) ViewHolder.findCachedView(linearLayout, R.id.iv_month_vip_mark);
        ImageView pkMark = (ImageView) ViewHolder.findCachedView(linearLayout, R.id.iv_pk_mark);
        ImageView[] vipMarks = {yearVipMark, fansLevelMark, monthVipMark};
        ImageView[] marginOrder = {fansLevelMark, monthVipMark, yearVipMark};
        // Book comment, chapter and paragraph kinds use the author-or-marks logic in the else
        // branch; each other kind has its own branch, and any other value changes no mark.
        if (!"BOOK_COMMENT_REPLY".equals(this.replyType) && !"CHAPTER_REPLY".equals(this.replyType) && !"PARA_REPLY".equals(this.replyType)) {
            // PK replies hide the author and VIP marks and show the PK mark only for pkSide 1 or
            // 2.
            if ("BOOK_PK_REPLY".equals(this.replyType)) {
                authorMark.setVisibility(View.GONE);
                for (int i = 0; i < 3; i++) {
                    vipMarks[i].setVisibility(View.GONE);
                }
                pkMark.setVisibility(View.VISIBLE);
                if (newCommentItem.pkSide != 1 && newCommentItem.pkSide != 2) {
                    pkMark.setVisibility(View.GONE);
                }
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) pkMark.getLayoutParams();
                marginLayoutParams.setMargins(YWCommonUtil.dpToPx(6.0f), marginLayoutParams.topMargin, marginLayoutParams.rightMargin, marginLayoutParams.bottomMargin);
                pkMark.setLayoutParams(marginLayoutParams);
            } else if ("BOOK_LIST_REPLY".equals(this.replyType)) {
                if (this.cardType2 == 10) {
                    if (isAuthor) {
                        authorMark.setVisibility(View.VISIBLE);
                        ViewGroup.MarginLayoutParams marginLayoutParams2 = (ViewGroup.MarginLayoutParams) authorMark.getLayoutParams();
                        marginLayoutParams2.setMargins(YWCommonUtil.dpToPx(6.0f), marginLayoutParams2.topMargin, marginLayoutParams2.rightMargin, marginLayoutParams2.bottomMargin);
                        authorMark.setLayoutParams(marginLayoutParams2);
                    } else {
                        authorMark.setVisibility(View.GONE);
                    }
                    for (int i = 0; i < 3; i++) {
                        vipMarks[i].setVisibility(View.GONE);
                    }
                    pkMark.setVisibility(View.GONE);
                }
            } else if ("BIG_GOD_REPLY".equals(this.replyType)) {
                if (isAuthor) {
                    authorMark.setVisibility(View.VISIBLE);
                    authorMark.setImageResource(R.drawable.author_note_icon);
                    ViewGroup.MarginLayoutParams marginLayoutParams3 = (ViewGroup.MarginLayoutParams) authorMark.getLayoutParams();
                    marginLayoutParams3.setMargins(YWCommonUtil.dpToPx(6.0f), marginLayoutParams3.topMargin, marginLayoutParams3.rightMargin, marginLayoutParams3.bottomMargin);
                    authorMark.setLayoutParams(marginLayoutParams3);
                } else {
                    authorMark.setVisibility(View.GONE);
                    for (int i = 0; i < 3; i++) {
                        vipMarks[i].setVisibility(View.GONE);
                    }
                    pkMark.setVisibility(View.GONE);
                }
            } else if ("TOPICS_REPLY".equals(this.replyType)) {
                authorMark.setVisibility(View.GONE);
                for (int i = 0; i < 3; i++) {
                    vipMarks[i].setVisibility(View.GONE);
                }
                pkMark.setVisibility(View.GONE);
            }
        } else {
            // Authors show only the author mark with a 6dp left margin. Everyone else gets the VIP
            // and fan-level marks that apply.
            if (isAuthor) {
                authorMark.setVisibility(View.VISIBLE);
                authorMark.setImageResource(R.drawable.author_note_icon);
                for (int i = 0; i < 3; i++) {
                    vipMarks[i].setVisibility(View.GONE);
                }
                ViewGroup.MarginLayoutParams marginLayoutParams4 = (ViewGroup.MarginLayoutParams) authorMark.getLayoutParams();
                marginLayoutParams4.setMargins(YWCommonUtil.dpToPx(6.0f), marginLayoutParams4.topMargin, marginLayoutParams4.rightMargin, marginLayoutParams4.bottomMargin);
                authorMark.setLayoutParams(marginLayoutParams4);
            } else {
                // Example: fan level 2 and monthVipLevel 1 show the fan-level mark, with its icon
                // for level 2, and the month VIP mark, and hide the year VIP mark; shownCount ends
                // at 2.
                int shownCount = 0;
                for (int i = 0; i < 3 && i < 3; i++) {
                    if (showMarks[i] && shownCount < 4) {
                        vipMarks[i].setVisibility(View.VISIBLE);
                        if (vipMarks[i] == fansLevelMark) {
                            fansLevelMark.setImageResource(getFanLevelIconId(newCommentItem.user.fanslevel));
                        }
                        shownCount++;
                    } else {
                        vipMarks[i].setVisibility(View.GONE);
                    }
                }
                // Only the first visible mark in marginOrder gets the 6dp left margin. In the
                // example above that is the fan-level mark, because it is checked before month
                // VIP.
                if (shownCount > 0) {
                    for (int i = 0; i < 3; i++) {
                        ImageView markView = marginOrder[i];
                        if (markView.getVisibility() == 0) {
                            ViewGroup.MarginLayoutParams marginLayoutParams5 = (ViewGroup.MarginLayoutParams) markView.getLayoutParams();
                            marginLayoutParams5.setMargins(YWCommonUtil.dpToPx(6.0f), marginLayoutParams5.topMargin, marginLayoutParams5.rightMargin, marginLayoutParams5.bottomMargin);
                            markView.setLayoutParams(marginLayoutParams5);
                            break;
                        }
                    }
                }
                authorMark.setVisibility(View.GONE);
            }
            pkMark.setVisibility(View.GONE);
        }
    }

    /**
     * Overridable; by default it opens the author page when the user qualifies.
     */
    protected void onAvatarClick() {
        jumpToAuthorPage();
    }

    /**
     * Owners and managers get the bottom comment menu. When showCommentMenu returns false, the tap
     * opens the reply editor instead.
     */
    private void onContentClick() {
        if (showCommentMenu()) {
            return;
        }
        openReplyEditor();
    }

    /**
     * Opens the quick menu as type 1 with index -1, since the index is only read for type 2.
     */
    protected void onContentLongClick(View view) {
        showQuickMenu(view, 1, -1);
    }

    /**
     * Opens the quick menu as type 2 for the inline reply at index i.
     */
    protected void onReplyLongClick(View view, int i) {
        showQuickMenu(view, 2, i);
    }

    /**
     * Overridable; by default it calls the empty onMoreReplyClick hook.
     */
    protected void onReplyAllClick() {
        onMoreReplyClick();
    }

    protected void onMoreReplyClick() {
    }

    /**
     * Puts the reply at the head of the list and raises the total, but does not touch any view; a
     * later attachView shows it.
     */
    public void addReply(NewCommentItem.ReplyItem replyItem) {
        NewCommentItem currentItem = getCurrentItem();
        if (currentItem != null && currentItem.getReplyList() != null && replyItem != null) {
            currentItem.getReplyList().add(0, replyItem);
            currentItem.replyCount++;
        }
    }

    /**
     * Binds the agree count, icon and colour. An agreeStatus of 0 gets the agreed look, and any
     * other value the not-agreed look.
     */
    protected void bindAgreeView(NewCommentItem newCommentItem) {
        View cardRootView = getCardRootView();
        LinearLayout linearLayout = (LinearLayout) ViewHolder.findCachedView(cardRootView, R.id.ll_agree_layout);
        ImageView imageView = (ImageView) ViewHolder.findCachedView(cardRootView, R.id.iv_agree);
        TextView textView2 = (TextView) ViewHolder.findCachedView(cardRootView, R.id.tv_agree_count);
        // Big god and topics cards hide the agree row entirely.
        if (!"BIG_GOD_REPLY".equals(this.replyType) && !"TOPICS_REPLY".equals(this.replyType)) {
            View findCachedView = ViewHolder.findCachedView(cardRootView, R.id.original_content_tv);
            if (findCachedView != null) {
                // The content view's minimum height is reset to 0 and raised to 25dp only when
                // there is at least one agree, so recycled cards do not keep an old height.
                findCachedView.setMinimumHeight(YWCommonUtil.dpToPx(0.0f));
                if (newCommentItem != null && newCommentItem.agreeCount > 0) {
                    findCachedView.setMinimumHeight(YWCommonUtil.dpToPx(25.0f));
                }
            }
            linearLayout.setVisibility(View.VISIBLE);
            // A count of 0 or less shows empty text; for example 1234 is shown through
            // StringFormatUtil.formatNumber.
            textView2.setText(newCommentItem.agreeCount <= 0 ? "" : StringFormatUtil.formatNumber(newCommentItem.agreeCount));
            linearLayout.setOnClickListener(this);
            imageView.setOnClickListener(this);
            // An agree status of 0 means the current user has agreed.
            if (newCommentItem.agreeStatus == 0) {
                if (this.agreed) {
                    imageView.setImageBitmap(this.agreedBitmap);
                    textView2.setTextColor(this.agreedColor);
                } else {
                    textView2.setTextColor(ContextCompat.getColor(ReaderApplication.getApplicationImp(), R.color.bookclub_textorange));
                }
            } else if (this.agreed) {
                imageView.setImageBitmap(this.agreeBitmap);
                textView2.setTextColor(this.agreeColor);
            } else {
                textView2.setTextColor(ContextCompat.getColor(ReaderApplication.getApplicationImp(), com.xx.pay.R.color.common_color_gray400));
            }
            if ("BOOK_COMMENT_REPLY".equals(this.replyType)) {
                RDM.stat("event_Z443", null, ReaderApplication.getApplicationImp());
            }
            return;
        }
        linearLayout.setVisibility(View.GONE);
    }

    /**
     * Loaded from the application context so the card can build it before any view is attached.
     */
    private void loadAgreeAnimation() {
        this.shakeAnimation = AnimationUtils.loadAnimation(ReaderApplication.getApplicationImp(), R.anim.hasagree_shake);
    }

    /**
     * Users with isManito above 0 and an author id get a stat and the native author page. isManito
     * 0 with a uid only records a stat, and other values do nothing.
     */
    protected void jumpToAuthorPage() {
        NewCommentItem currentItem = getCurrentItem();
        if (currentItem != null && currentItem.user != null) {
            if (currentItem.user.isManito > 0 && !TextUtils.isEmpty(currentItem.user.authorId)) {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("origin", "6");
                RDM.stat("event_D139", hashMap, ReaderApplication.getApplicationImp());
                // The author id, name and icon are formatted into the URL as they are. A failure
                // to run the URL is printed and otherwise ignored.
                String format = String.format("uniteqqreader://nativepage/authors/mainpage?authorId=%s&realname=%s&iconUrl=%s", currentItem.user.authorId, currentItem.user.username, currentItem.user.usericon);
                try {
                    URLCenter.excuteURL(getEvnetListener().getFromActivity(), format, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (currentItem.user.isManito == 0 && !TextUtils.isEmpty(currentItem.user.uid)) {
                HashMap<String, String> hashMap2 = new HashMap<>();
                hashMap2.put("origin", "3");
                RDM.stat("event_C286", hashMap2, ReaderApplication.getApplicationImp());
            }
        }
    }

    /**
     * Offers four ban lengths; createReplyMenuListener maps their ids 110 to 113 to 3, 7, 15 and
     * 30 days.
     */
    protected void showBanMenu() {
        LinearMenuOfBottom linearMenuOfBottom = new LinearMenuOfBottom(getEvnetListener().getFromActivity());
        linearMenuOfBottom.addMenuItem(110, "禁言3天", null);
        linearMenuOfBottom.addMenuItem(111, "禁言7天", null);
        linearMenuOfBottom.addMenuItem(112, "禁言15天", null);
        linearMenuOfBottom.addMenuItem(113, "禁言30天", null);
        linearMenuOfBottom.setOnMenuListener(createReplyMenuListener());
        linearMenuOfBottom.show();
    }

    /**
     * Returns true after showing the bottom menu and false when it shows nothing. onContentClick
     * relies on that result to choose between this menu and the editor.
     */
    protected boolean showCommentMenu() {
        boolean isLogin;
        NewCommentItem currentItem = getCurrentItem();
        if (currentItem != null && currentItem.user != null) {
            // Here isLogin means the login user wrote this item: the raw uid is compared, with no
            // decoding, against the login user id.
            if (LoginManager.isLogin()) {
                isLogin = currentItem.user.uid.equals(String.valueOf(LoginManager.getLoginUser().getUserId()));
            } else {
                isLogin = false;
            }
            // Someone who is neither the owner nor holding authority 4 or 5 gets no menu.
            if (!isLogin && !hasManageAuthority(currentItem.authorityFlags)) {
                return false;
            }
            LinearMenuOfBottom linearMenuOfBottom = new LinearMenuOfBottom(getEvnetListener().getFromActivity());
            linearMenuOfBottom.addMenuItem(104, "回复", null);
            // Owners always get reply, delete and share.
            if (isLogin) {
                linearMenuOfBottom.addMenuItem(106, "删除", null);
                linearMenuOfBottom.addMenuItem(105, "分享", null);
            } else {
                // Managers get delete with authority 5, and with authority 4 either unban or ban,
                // depending on the user's black flag.
                if (FansAuthorityMenuHandle.hasAuthority(currentItem.authorityFlags, 5)) {
                    linearMenuOfBottom.addMenuItem(106, "删除", null);
                }
                if (FansAuthorityMenuHandle.hasAuthority(currentItem.authorityFlags, 4)) {
                    if (currentItem.user.black == 1) {
                        linearMenuOfBottom.addMenuItem(108, "解禁", null);
                    } else {
                        linearMenuOfBottom.addMenuItem(107, "禁言", null);
                    }
                }
            }
            linearMenuOfBottom.setOnMenuListener(createCommentMenuListener());
            linearMenuOfBottom.show();
            return true;
        }
        return false;
    }

    /**
     * True when the flags grant authority 5 or authority 4, the two that add menu entries.
     */
    protected boolean hasManageAuthority(int i) {
        return FansAuthorityMenuHandle.hasAuthority((long) i, 5) || FansAuthorityMenuHandle.hasAuthority((long) i, 4);
    }

    protected LinearBaseMenu.OnLinearMenuListener createReplyMenuListener() {
        return new LinearBaseMenu.OnLinearMenuListener() {
            @Override
            public boolean onMenuItemClick(int i, Bundle bundle) {
                // Every entry sends the ban with user black 0 and the chosen number of days, then
                // returns false.
                switch (i) {
                    case 110:
                        NewCommonReplyCard.this.sendBanFunction(0, 3);
                        return false;
                    case 111:
                        NewCommonReplyCard.this.sendBanFunction(0, 7);
                        return false;
                    case 112:
                        NewCommonReplyCard.this.sendBanFunction(0, 15);
                        return false;
                    case 113:
                        NewCommonReplyCard.this.sendBanFunction(0, 30);
                        return false;
                    default:
                        return false;
                }
            }
        };
    }

    /**
     * Opens the share-style dialog for a reply. The nickname, avatar, text and time are taken from
     * the first entry of the item's reply list.
     */
    protected void shareReply(int i) {
        NewCommentItem currentItem = getCurrentItem();
        ReadShareContent readShareContent = new ReadShareContent();
        readShareContent.setBookId(currentItem.bid);
        // Book name, author and source are only filled when the card sits on a chapter-end page.
        if (getBindPage() instanceof NativeServerPageOfChapterEnd) {
            NativeServerPageOfChapterEnd nativeServerPageOfChapterEnd = (NativeServerPageOfChapterEnd) getBindPage();
            readShareContent.setBookName(nativeServerPageOfChapterEnd.getBookName());
            readShareContent.setAuthor(nativeServerPageOfChapterEnd.getAuthor());
            readShareContent.setSource(nativeServerPageOfChapterEnd.getCommentTitle());
        }
        readShareContent.setUserNickname(currentItem.getReplyList().get(0).getUser().username);
        readShareContent.setAvatarUrl(currentItem.getReplyList().get(0).getUser().usericon);
        readShareContent.setComment(currentItem.getReplyList().get(0).getContent());
        readShareContent.setPublishTime(currentItem.getReplyList().get(0).getCreateTime());
        new ChapterCommentShareStyleSelectDialog(getEvnetListener().getFromActivity(), readShareContent, 0).showDialog();
    }

    /**
     * Shares the card's own comment with the same optional chapter-end book details.
     */
    protected void shareComment() {
        NewCommentItem currentItem = getCurrentItem();
        ReadShareContent readShareContent = new ReadShareContent();
        if (getBindPage() instanceof NativeServerPageOfChapterEnd) {
            NativeServerPageOfChapterEnd nativeServerPageOfChapterEnd = (NativeServerPageOfChapterEnd) getBindPage();
            readShareContent.setBookName(nativeServerPageOfChapterEnd.getBookName());
            readShareContent.setAuthor(nativeServerPageOfChapterEnd.getAuthor());
            readShareContent.setSource(nativeServerPageOfChapterEnd.getCommentTitle());
        }
        readShareContent.setBookId(currentItem.bid);
        readShareContent.setUserNickname(currentItem.user.username);
        readShareContent.setAvatarUrl(currentItem.user.usericon);
        readShareContent.setComment(currentItem.content);
        readShareContent.setPublishTime(currentItem.createTime);
        new ChapterCommentShareStyleSelectDialog(getEvnetListener().getFromActivity(), readShareContent, 0).showDialog();
    }

    /**
     * function_type 24 survives fillReplyBundle because that method never writes function_type.
     */
    private void deleteReply() {
        Bundle bundle = new Bundle();
        bundle.putInt("function_type", 24);
        fillReplyBundle(bundle);
        getEvnetListener().doFunction(bundle);
    }

    /**
     * Sends the ban function with user black i and banned days -1.
     */
    private void unbanUser(int i) {
        sendBanFunction(i, -1);
    }

    /**
     * Maps the comment menu ids to actions: 104 reply, 105 share, 106 delete, 107 ban menu, 108
     * unban. Every entry returns false.
     */
    protected LinearBaseMenu.OnLinearMenuListener createCommentMenuListener() {
        return new LinearBaseMenu.OnLinearMenuListener() {
            @Override
            public boolean onMenuItemClick(int i, Bundle bundle) {
                switch (i) {
                    case 104:
                        NewCommonReplyCard.this.openReplyEditor();
                        return false;
                    case 105:
                        NewCommonReplyCard.this.shareComment();
                        return false;
                    case 106:
                        NewCommonReplyCard.this.deleteReply();
                        return false;
                    case 107:
                        NewCommonReplyCard.this.showBanMenu();
                        return false;
                    case 108:
                        NewCommonReplyCard.this.unbanUser(1);
                        return false;
                    default:
                        return false;
                }
            }
        };
    }

    /**
     * Agrees now when logged in; otherwise doAgree is queued to run after a login that reports 1.
     */
    private void handleAgreeClick() {
        if (!isLogin()) {
            // Without a listener or an activity, the method returns before the stats below, so
            // nothing is recorded.
            if (getEvnetListener() == null || getEvnetListener().getFromActivity() == null) {
                return;
            }
            ReaderBaseActivity readerBaseActivity = (ReaderBaseActivity) getEvnetListener().getFromActivity();
            readerBaseActivity.setLoginNextTask(new ILoginNextTask() {
                @Override
                public void onNextStep(int i) {
                    if (i == 1) {
                        NewCommonReplyCard.this.doAgree();
                    }
                }
            });
            readerBaseActivity.startLogin(12);
        } else {
            doAgree();
        }
        // The stat is recorded after the login branch, so taps that only start login are counted
        // too.
        if ("BOOK_COMMENT_REPLY".equals(this.replyType)) {
            RDM.stat("event_Z444", null, ReaderApplication.getApplicationImp());
        } else if ("BOOK_PK_REPLY".equals(this.replyType)) {
            RDM.stat("event_Z449", null, ReaderApplication.getApplicationImp());
        } else if ("CHAPTER_REPLY".equals(this.replyType) || "PARA_REPLY".equals(this.replyType)) {
            RDM.stat("event_B367", null, ReaderApplication.getApplicationImp());
        }
    }

    /**
     * Returns -1 when the card has no item.
     */
    public int getUnionType() {
        NewCommentItem currentItem = getCurrentItem();
        if (currentItem == null) {
            return -1;
        }
        return currentItem.unionType;
    }

    /**
     * Optimistic agree. The item and views switch to agreed at once, and a praise task follows;
     * rollbackAgree undoes the change if the request fails.
     */
    public void doAgree() {
        RDM.stat("event_C177", null, ReaderApplication.getApplicationImp());
        final NewCommentItem currentItem = getCurrentItem();
        if (currentItem == null) {
            return;
        }
        if (isFakeReply()) {
            ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), "正在发送回复，请稍后再试", 0).show();
            return;
        }
        // Every instance locks on the same class object, so agree updates from different cards run
        // one at a time.
        synchronized (NewCommonReplyCard.class) {
            final ImageView imageView = (ImageView) ViewHolder.findCachedView(getCardRootView(), R.id.iv_agree);
            TextView textView = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_agree_count);
            View agreeLayout = ViewHolder.findCachedView(getCardRootView(), R.id.ll_agree_layout);
            // A second agree on an agreed item sends no request. It only shakes the icon, and the
            // icon is not clickable while the animation runs.
            if (currentItem.agreeStatus == 0) {
                if (imageView != null) {
                    imageView.startAnimation(this.shakeAnimation);
                    this.shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            imageView.setClickable(true);
                        }

                        @Override
                        public void onAnimationStart(Animation animation) {
                            imageView.setClickable(false);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                }
            } else {
                // The status is set to agreed before the request, so a quick second tap takes the
                // shake branch above.
                currentItem.agreeStatus = 0;
                if (textView != null) {
                    currentItem.agreeCount++;
                    textView.setText(currentItem.agreeCount <= 0 ? "" : StringFormatUtil.formatNumber(currentItem.agreeCount));
                }
                // The minimum height is changed in a posted runnable, so it runs after the text
                // and icon updates have been queued.
                final View contentView = ViewHolder.findCachedView(getCardRootView(), R.id.original_content_tv);
                if (contentView != null) {
                    if (currentItem.agreeCount > 0) {
                        contentView.post(new Runnable() {
                            @Override
                            public void run() {
                                contentView.setMinimumHeight(YWCommonUtil.dpToPx(25.0f));
                            }
                        });
                    } else {
                        contentView.post(new Runnable() {
                            @Override
                            public void run() {
                                contentView.setMinimumHeight(YWCommonUtil.dpToPx(0.0f));
                            }
                        });
                    }
                }
                // The popup is anchored at the icon for the bitmap look and at the whole agree row
                // for the default look.
                if (imageView != null) {
                    if (this.agreed) {
                        imageView.setImageBitmap(this.agreedBitmap);
                        textView.setTextColor(this.agreedColor);
                        AgreePopupWindow.show(getEvnetListener().getFromActivity(), imageView, getCardRootView());
                    } else {
                        imageView.setImageResource(R.drawable.praise_on_icon);
                        textView.setTextColor(ContextCompat.getColor(ReaderApplication.getApplicationImp(), R.color.bookclub_textorange));
                        AgreePopupWindow.show(getEvnetListener().getFromActivity(), agreeLayout, getCardRootView());
                    }
                }
                // Every failure path, that is a connection error, an empty body, a code other than
                // 0 or 1, or JSON that fails to parse, posts rollbackAgree to the main handler so
                // the views are touched on the UI thread.
                ReaderJSONNetTaskListener praiseListener = new ReaderJSONNetTaskListener() {
                    @Override
                    public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception exc) {
                        Logger.d(NewCommonReplyCard.this.cardName, "onConnectionError " + exc);
                        NewCommonReplyCard.this.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                NewCommonReplyCard.this.rollbackAgree(currentItem);
                            }
                        });
                    }

                    @Override
                    public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String str, long j) {
                        if (TextUtils.isEmpty(str)) {
                            NewCommonReplyCard.this.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    NewCommonReplyCard.this.rollbackAgree(currentItem);
                                }
                            });
                            return;
                        }
                        try {
                            int optInt = new JSONObject(str).optInt("code");
                            // Codes 0 and 1 both count as success.
                            if (optInt != 0 && optInt != 1) {
                                NewCommonReplyCard.this.mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        NewCommonReplyCard.this.rollbackAgree(currentItem);
                                    }
                                });
                            } else if (!"CHAPTER_REPLY".equals(NewCommonReplyCard.this.replyType) && !"BOOK_LIST_REPLY".equals(NewCommonReplyCard.this.replyType) && !"PARA_REPLY".equals(NewCommonReplyCard.this.replyType)) {
                                NewCommonReplyCard.this.doReSave();
                                NewCommonReplyCard.this.mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        NewCommonReplyCard.this.notifyResave();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            NewCommonReplyCard.this.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    NewCommonReplyCard.this.rollbackAgree(currentItem);
                                }
                            });
                        }
                    }
                };
                // Paragraph replies send ParaCommentPraiseTask with the paragraph reply id. Every
                // other kind sends ChapterEndParaiseTask with the book id, reply id and card type.
                if ("PARA_REPLY".equals(this.replyType)) {
                    ReaderTaskHandler.getInstance().addTask(new ParaCommentPraiseTask(currentItem.paraReplyId, praiseListener));
                } else {
                    ReaderTaskHandler.getInstance().addTask(new ChapterEndParaiseTask(praiseListener, currentItem.bid, currentItem.replyId, getCardType()));
                }
            }
        }
    }

    /**
     * Undoes an optimistic agree. It always shows the failure toast, but it skips the view and
     * state reset when the item has no reply id.
     */
    final void rollbackAgree(NewCommentItem newCommentItem) {
        synchronized (CommonReplyCard.class) {
            ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), "点赞失败", 0).show();
            if (TextUtils.isEmpty(newCommentItem.replyId)) {
                return;
            }
            ImageView imageView = (ImageView) ViewHolder.findCachedView(getCardRootView(), R.id.iv_agree);
            TextView textView = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_agree_count);
            // If either view is missing, neither the item nor the views are reverted and no
            // refresh is broadcast.
            if (imageView != null && textView != null) {
                // Takes back the one agree added earlier. Example: 5 becomes 4 and shows as 4, and
                // 1 becomes 0 and shows empty text. A count of 0 is left as it is.
                if (newCommentItem.agreeStatus == 0 && newCommentItem.agreeCount >= 1) {
                    int i = newCommentItem.agreeCount - 1;
                    newCommentItem.agreeCount = i;
                    textView.setText(i <= 0 ? "" : StringFormatUtil.formatNumber(i));
                }
                if (this.agreed) {
                    imageView.setImageBitmap(this.agreeBitmap);
                    textView.setTextColor(this.agreeColor);
                } else {
                    textView.setTextColor(ContextCompat.getColor(ReaderApplication.getApplicationImp(), com.xx.pay.R.color.common_color_gray400));
                }
                // -1 marks the item as not agreed; the new count and status are then sent to the
                // page through notifyAgreeRefresh.
                newCommentItem.agreeStatus = -1;
                notifyAgreeRefresh();
            }
        }
    }

    /**
     * Takes agree data from outside and rebinds only the agree row through refresh.
     */
    @Override
    public void onAgreeStateChanged(int agreeCount, int agreeStatus) {
        NewCommentItem currentItem = getCurrentItem();
        if (currentItem == null) {
            return;
        }
        currentItem.agreeCount = agreeCount;
        currentItem.agreeStatus = agreeStatus;
        refresh();
    }

    /**
     * The reply id serves as the key for agree events; without an item an empty string is
     * returned.
     */
    @Override
    public String getAgreeKey() {
        NewCommentItem currentItem = getCurrentItem();
        return currentItem == null ? "" : currentItem.replyId;
    }

    /**
     * Errors from doReSave are printed and swallowed, so the caller's loop is not interrupted.
     */
    @Override
    public void onAgreeRefresh() {
        try {
            doReSave();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebinds only the agree row, and only when the card has both a root view and an item.
     */
    @Override
    public void refresh() {
        NewCommentItem currentItem;
        if (getCardRootView() != null && (currentItem = getCurrentItem()) != null) {
            bindAgreeView(currentItem);
        }
    }

    /**
     * Sends function_type 1001 with sub action resave, this card's hash code and the reply id to
     * the event listener. Nothing is sent without an item or a listener.
     */
    final void notifyResave() {
        NewCommentItem currentItem = getCurrentItem();
        if (currentItem == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("function_type", 1001);
        bundle.putString("key_sub_action", "resave");
        bundle.putInt("key_card_hashcode", hashCode());
        bundle.putString("key_replyid", currentItem.replyId);
        if (getEvnetListener() != null) {
            getEvnetListener().doFunction(bundle);
        }
    }

    /**
     * Same 1001 message with sub action refresh, also carrying the current agree count and status
     * so the page can apply them.
     */
    private void notifyAgreeRefresh() {
        NewCommentItem currentItem = getCurrentItem();
        if (currentItem == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("function_type", 1001);
        bundle.putString("key_sub_action", "refresh");
        bundle.putInt("key_agree", currentItem.agreeCount);
        bundle.putInt("key_agree_status", currentItem.agreeStatus);
        bundle.putInt("key_card_hashcode", hashCode());
        bundle.putString("key_replyid", currentItem.replyId);
        if (getEvnetListener() != null) {
            getEvnetListener().doFunction(bundle);
        }
    }

    /**
     * Binds every section in order. Without an item it returns at once, and the views keep
     * whatever a previous bind left.
     */
    @Override
    public void attachView() {
        NewCommentItem currentItem = getCurrentItem();
        if (currentItem == null) {
            return;
        }
        View cardRootView = getCardRootView();
        // The root view's click and long-click go to this card; content text taps are passed on to
        // these same handlers.
        cardRootView.setOnClickListener(this);
        cardRootView.setOnLongClickListener(this);
        bindUserInfo(currentItem);
        bindTimeAndIndex(currentItem);
        bindContent(currentItem);
        bindReplyLayout(currentItem);
        bindAgreeView(currentItem);
    }

    /**
     * Book comment replies with index text get it as a prefix, followed by a space. The server's
     * time text wins over the formatted create time. Example: index text plus time text gives the
     * index text, a space, then the time text.
     */
    protected void bindTimeAndIndex(NewCommentItem newCommentItem) {
        TextView textView = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_reply_index_and_time);
        StringBuilder sb = new StringBuilder();
        if (this.replyType.equals("BOOK_COMMENT_REPLY") && !Utility.isNullString(newCommentItem.getIndexText())) {
            sb.append(newCommentItem.getIndexText());
            sb.append(" ");
        }
        if (!Utility.isNullString(newCommentItem.timeText)) {
            sb.append(newCommentItem.timeText);
        } else {
            sb.append(DateTimeUtil.formatTime(newCommentItem.createTime));
        }
        textView.setText(sb.toString());
    }

    /**
     * Sends function_type 25 with the black flag and number of days, then adds the reply identity
     * through fillReplyBundle.
     */
    private void sendBanFunction(int userBlack, int bannedDays) {
        Bundle bundle = new Bundle();
        bundle.putInt("REPLY_USER_BLACK", userBlack);
        bundle.putInt("REPLY_BANNED_DAY", bannedDays);
        bundle.putInt("function_type", 25);
        fillReplyBundle(bundle);
        getEvnetListener().doFunction(bundle);
    }

    /**
     * Shows the reply area when there is at least one reply in the list or a total above 1. The
     * first reply goes into tv_reply_1, and the all-replies link appears only for totals above 1.
     */
    private void bindReplyLayout(NewCommentItem newCommentItem) {
        LinearLayout linearLayout = (LinearLayout) ViewHolder.findCachedView(getCardRootView(), R.id.ll_repley_content);
        boolean hasMoreReplies = false;
        // Example: replyCount 3 with one loaded reply shows that reply and a link with 3 formatted
        // in. replyCount 1 with one reply shows the reply and no link.
        if (newCommentItem.replyCount > 1) {
            hasMoreReplies = true;
        }
        if ((newCommentItem.getReplyList() != null && newCommentItem.getReplyList().size() > 0) || hasMoreReplies) {
            linearLayout.setVisibility(View.VISIBLE);
            TextView textView = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_reply_1);
            TextView textView2 = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_reply_2);
            if (newCommentItem.getReplyList() != null && newCommentItem.getReplyList().size() > 0) {
                List<NewCommentItem.ReplyItem> replyList = newCommentItem.getReplyList();
                textView.setVisibility(View.VISIBLE);
                NewCommentItem.ReplyItem replyItem = replyList.get(0);
                textView.setOnTouchListener(ReplyUtil.createTouchListener());
                textView.setOnLongClickListener(this);
                textView.setOnClickListener(this);
                UserNode replyUser = replyItem.getUser();
                // Reply type 2 is an answer to another user, so the replied user is also passed to
                // the text builder.
                if (replyItem.getReplyType() == 2) {
                    UserNode repliedUser = replyItem.getReplyedUser();
                    textView.setText(buildReplyText(replyItem, textView.getTextSize(), ReplyUtil.toUserNode(replyUser), ReplyUtil.toUserNode(repliedUser)));
                } else {
                    textView.setText(buildReplyText(replyItem, textView.getTextSize(), ReplyUtil.toUserNode(replyUser), null));
                }
                // The second line goes through the overridable hook and is hidden by default.
                hideSecondReply(replyList);
            } else {
                textView.setVisibility(View.GONE);
                textView2.setVisibility(View.GONE);
            }
            TextView textView3 = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_to_all_reply);
            if (hasMoreReplies) {
                textView3.setVisibility(View.VISIBLE);
                textView3.setText(String.format(getEvnetListener().getFromActivity().getString(R.string.all_reply_comment), Integer.valueOf(newCommentItem.replyCount)));
                textView3.setOnClickListener(this);
                StatisticsBinder.bindStatistical(textView3, new DefaultItemStat());
                return;
            }
            textView3.setVisibility(View.GONE);
            return;
        }
        linearLayout.setVisibility(View.GONE);
    }

    /**
     * Overridable; by default the text and user nodes go to ReplyUtil with the view's text size.
     */
    protected CharSequence buildReplyText(NewCommentItem.ReplyItem replyItem, float f, ReplyUtil.UserNode userNode, ReplyUtil.UserNode userNode2) {
        return ReplyUtil.buildReplyText(getEvnetListener().getFromActivity(), replyItem.getContent(), userNode, userNode2, f);
    }

    /**
     * Routes taps by view id: avatar and name open the author page, the agree row agrees, content
     * and root open the menu or editor, reply lines pass their index, and the link opens all
     * replies.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.avatar_img_mask:
            case R.id.reply_comment_username:
                onAvatarClick();
                break;
            case R.id.iv_agree:
            case R.id.ll_agree_layout:
                handleAgreeClick();
                break;
            case R.id.original_content_tv:
            case R.id.root:
                onContentClick();
                break;
            case R.id.tv_reply_1:
                onReplyClick(0);
                break;
            case R.id.tv_reply_2:
                onReplyClick(1);
                break;
            case R.id.tv_to_all_reply:
                onReplyAllClick();
                break;
            default:
                break;
        }
        // Every click is reported to the tracking agent, including those on ids with no action.
        EventTrackAgent.onClick(view);
    }

    /**
     * Content text and root long presses open the type 1 quick menu anchored at the content view;
     * reply lines open the type 2 menu for their index.
     */
    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()) {
            case com.xx.pay.R.id.collapse_expand_text_layout_tv_content:
            case R.id.root:
                onContentLongClick(ViewHolder.findCachedView(view, R.id.original_content_tv));
                break;
            case R.id.tv_reply_1:
                onReplyLongClick(view, 0);
                break;
            case R.id.tv_reply_2:
                onReplyLongClick(view, 1);
                break;
            default:
                break;
        }
        // Always returns true, so every long press is consumed and no tap follows it.
        return true;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.card_new_common_reply;
    }

    /**
     * Returns the item's UI level, or 0 before any item exists.
     */
    @Override
    public int getLayoutType() {
        NewCommentItem currentItem = getCurrentItem();
        if (currentItem == null) {
            return 0;
        }
        return currentItem.getUiLevel();
    }

    /**
     * Other view model types are ignored. This must run before parseData for the view model to be
     * used.
     */
    @Override
    public void bindViewModel(CardViewModel cardViewModel) {
        if (cardViewModel instanceof ChapterCommentCardViewModel) {
            this.chapterViewModel = (ChapterCommentCardViewModel) cardViewModel;
        }
    }
}
