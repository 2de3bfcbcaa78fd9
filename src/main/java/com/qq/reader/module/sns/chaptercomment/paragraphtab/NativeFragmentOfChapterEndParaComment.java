/*
 * Shows the end-of-chapter paragraph comment list and handles replies to it, building on the
 * chapter comment fragment. Tapping reply calls popupReplyLayout, which opens a reply dialog; any
 * chosen images are uploaded first, then the reply is sent through the task from
 * obtainAddReplyNetTask. The outcome comes back through onAddReplySuccess or onAddReplyFaild,
 * which tag the response with the current reply id, hand it to the paragraph tab page and refresh.
 * The image upload limit is loaded per book in loadPage and released in onDestroy. Expanding a
 * more-card goes through doFunction and addMoreCard, which edit the page's card list.
 */
package com.qq.reader.module.sns.chaptercomment.paragraphtab;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.db.handle.DraftHandler;
import com.qq.reader.common.readertask.protocol.UploadCommentPicTask;
import com.qq.reader.common.utils.QRToastUtil;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.common.utils.array.Iterators;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.replyboard.CommonReplyDialog;
import com.qq.reader.module.replyboard.ReplySendListener;
import com.qq.reader.module.replyboard.tools.BaseExtToolsBundle;
import com.qq.reader.module.replyboard.tools.ImageToolsBundle;
import com.qq.reader.module.sns.chaptercomment.paragraphtab.card.ChapterEndParagraphCommentCard;
import com.qq.reader.module.sns.chaptercomment.paragraphtab.card.ParagraphCommentMoreCard;
import com.qq.reader.module.sns.chaptercomment.paragraphtab.page.NativeServerPageOfParagraphTab;
import com.qq.reader.module.sns.reply.card.ReplyXListFooter;
import com.qq.reader.module.sns.reply.fragment.NativeFragmentOfChapterComment;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;
import com.qq.reader.utils.comment.CommentConstant;
import com.qq.reader.utils.comment.ImageLimitHandler;
import com.qq.reader.utils.comment.ImageLimitHandlerManager;
import com.qq.reader.view.ReaderToast;
import com.xx.reader.R;
import com.xx.reader.ugc.task.ParaCommentReplyTask;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderShortTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeFragmentOfChapterEndParaComment extends
        NativeFragmentOfChapterComment {
    /**
     * The doFunction bundle keys and the function type that asks for a more-card's hidden cards to
     * be inserted.
     */
    public static final String BUNDLE_KEY_CARD = "bundle_key_card_key";
    public static final String KEY_FUNCTION_TYPE = "key_function_type";
    public static final int FUNCTION_TYPE_MORE_CARD = 1;

    /**
     * Set each time the reply dialog opens, from the reply id or noReplyId.
     */
    private String draftId;
    /**
     * Created once in loadPage, keyed by book id, and refreshed on every load; it decides whether
     * the image tool is offered.
     */
    private ImageLimitHandler imageLimitHandler;
    private ImageToolsBundle imageToolsBundle;

    /**
     * insertReplyId runs before applyReplyResult so the page gets a response that already carries
     * the reply id. refreshAll then reloads every registered image limit, because a sent reply may
     * have used up some of it.
     */
    @Override
    protected void onAddReplySuccess(String result, JSONObject rootNode) {
        if (mHoldPage instanceof NativeServerPageOfParagraphTab) {
            insertReplyId(rootNode);
            ((NativeServerPageOfParagraphTab) mHoldPage).applyReplyResult(true, rootNode);
        }
        refresh();
        deleteDraft(result);
        ImageLimitHandlerManager.getInstance().refreshAll();
    }

    @Override
    protected void deleteDraft(String noReplyId) {
    }

    /**
     * A failed reply is still passed to the page with false, after a toast, so the page can settle
     * whatever it showed for that reply.
     */
    @Override
    protected void onAddReplyFaild(JSONObject rootNode) {
        showReplyToast(rootNode);
        if (mHoldPage instanceof NativeServerPageOfParagraphTab) {
            insertReplyId(rootNode);
            ((NativeServerPageOfParagraphTab) mHoldPage).applyReplyResult(false, rootNode);
        }
        refresh();
    }

    private void showReplyToast(JSONObject rootObj) {
        if (rootObj != null) {
            // Uses the server's "msg" text when there is one, else a generic failure text.
            String msg = rootObj.optString("msg", "回复失败");
            ReaderToast.makeTextWithMessage(getApplicationContext(), msg, 0).show();
        }
    }

    /**
     * 把当前回复的 REPLY_ID 写入返回的数据中
     */
    private void insertReplyId(JSONObject rootNode) {
        // The id comes from mCurReplyBundle, which popupReplyLayout stores when the dialog opens.
        // It is written only when that bundle exists and its REPLY_ID is non-empty, so a null or
        // empty id leaves the response unchanged.
        if (rootNode != null) {
            String replyId = mCurReplyBundle != null ? mCurReplyBundle.getString("REPLY_ID")
                    : "";
            if (!TextUtils.isEmpty(replyId)) {
                try {
                    rootNode.put("REPLY_ID", replyId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only a Bundle carrying REPLY_UID is used; any other message object does nothing.
     */
    private void setBandState(Object o, boolean band) {
        if (o instanceof Bundle) {
            String uid = ((Bundle) o).getString("REPLY_UID");
            updateUserBindState(uid, band);
        }
    }

    /**
     * Every ChapterEndParagraphCommentCard on the page is told the user's new state, so all
     * comments by that uid update together. Nothing happens when no page is held.
     */
    private void updateUserBindState(String uid, boolean state) {
        if (mHoldPage != null) {
            List<BaseCard> mCards = mHoldPage.getCards();
            for (BaseCard basecard : mCards) {
                if (basecard instanceof ChapterEndParagraphCommentCard) {
                    ((ChapterEndParagraphCommentCard) basecard).updateUserBlack(uid, state);
                }
            }
        }
    }

    @Override
    protected boolean handleMessageImp(Message msg) {
        // The first code marks the user in msg.obj as muted and the second clears that. Both
        // return true, so the parent handler never sees them; all other codes go to the parent.
        switch (msg.what) {
            case 12345008: {
                toast("已禁言");
                setBandState(msg.obj, true);
                return true;
            }
            case 12345009: {
                toast("已解禁");
                setBandState(msg.obj, false);
                return true;
            }
            default:
                return super.handleMessageImp(msg);
        }
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        // Removes the bottom margin of the comment list container. The cast means its parent must
        // be a RelativeLayout.
        View mHeaderView = ViewHolder.findCachedView(rootView, R.id.comment_list_container);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mHeaderView.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin,
                    layoutParams.rightMargin, 0);
        }
    }

    @Override
    protected void initListViews(View rootView) {
        super.initListViews(rootView);
        if (mXListView.getXListFooter() instanceof ReplyXListFooter) {
        }
    }

    @Override
    protected void initViewsDataEvent() {
        super.initViewsDataEvent();
        // Hides the title bar's right button and drops its listener, so it cannot be tapped even
        // if something makes it visible later.
        mRightButton.setVisibility(View.GONE);
        mRightButton.setOnClickListener(null);

    }

    @Override
    protected ReaderProtocolJSONTask obtainAddReplyNetTask(Bundle replyBundle) {
        // BID must be a numeric string, because Long.parseLong throws NumberFormatException on
        // null or non-numeric text. COMMENT_ID falls back to "", and images are attached only when
        // the joined id string is non-empty.
        String topNoteid = replyBundle.getString("COMMENT_ID", "");
        String content = replyBundle.getString("REPLY_CONTENT");
        String fakeReplyId = replyBundle.getString("REPLY_FAKE_REPLYID");
        long bid = Long.parseLong(replyBundle.getString("BID"));
        ParaCommentReplyTask task = new ParaCommentReplyTask(topNoteid, content, fakeReplyId);
        String imgs = replyBundle.getString("REPLY_CONTENT_IMGS", "");
        if (!TextUtils.isEmpty(imgs)) {
            task.setImgs(imgs);
        }
        task.setBid(bid + "");
        return task;
    }

    @Override
    protected void loadPage() {
        super.loadPage();
        // The book id comes from the page arguments, so the page must exist by now. For example,
        // book 100 keys the image limit handler with "100".
        Bundle bundle = mHoldPage.getArguments();
        long bookId = bundle.getLong("URL_BUILD_PERE_BOOK_ID");
        if (imageLimitHandler == null) {
            imageLimitHandler = new ImageLimitHandler(String.valueOf(bookId));
        }
        imageLimitHandler.refreshImageLimit();
    }

    @Override
    protected void foldReplyAndunfoldPanel() {
        // After the parent folds the reply area, the reply layout is hidden as well.
        super.foldReplyAndunfoldPanel();
        hideReplyLayout();
    }

    @Override
    public void doFunction(Bundle bundle) {
        // Any other function type is left to the parent call above.
        super.doFunction(bundle);
        int type = bundle.getInt(KEY_FUNCTION_TYPE);
        if (type == FUNCTION_TYPE_MORE_CARD) {
            final long key = bundle.getLong(BUNDLE_KEY_CARD);
            // Card insertion is started from a background task, which posts it to the handler's
            // thread.
            ReaderShortTask task = new ReaderShortTask() {
                @Override
                public void run() {
                    super.run();
                    // Without a handler the insert runs on the background task's thread itself.
                    if (mHandler != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                addMoreCard(key);
                            }
                        });
                    } else {
                        addMoreCard(key);
                    }
                }
            };
            ReaderTaskHandler.getInstance().addTask(task);
        }
    }

    /**
     * Synchronized, and run on the handler's thread, because it edits the page's card list. The
     * more-card's cards are inserted just before the first more-card whose hash matches, so the
     * more-card itself ends up after them.
     */
    private synchronized void addMoreCard(long key) {
        List<BaseCard> mCards = mHoldPage.getCards();
        if (mCards == null) {
            return;
        }
        // The size is read once, and the loop stops at the first insert, so the cards it just
        // added are never visited.
        int index = mCards.size();
        for (int i = 0; i < index; i++) {
            BaseCard basecard = mCards.get(i);
            if (basecard instanceof ParagraphCommentMoreCard) {
                if (((ParagraphCommentMoreCard) basecard).isSameHashcode(key)) {
                    mCards.addAll(i, ((ParagraphCommentMoreCard) basecard).getCards());
                    break;
                }
            }
        }
        // Without a handler the list is changed but the adapter is not refreshed.
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.refreshCards();
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public String getDynamicPageId() {
        // Example: book 100 and chapter 5 give "chapter_idea@100@5"; with no key_data bundle the
        // id is just "chapter_idea".
        StringBuilder stringBuilder = new StringBuilder().append("chapter_idea");
        Bundle bundle = (Bundle) getHashArguments().get("key_data");
        if (bundle != null) {
            stringBuilder.append("@").append(bundle.getLong("URL_BUILD_PERE_BOOK_ID"))
                    .append("@")
                    .append(bundle.getInt("URL_BUILD_PERE_CHAPTER_ID"));
        }
        return stringBuilder.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drafts for this screen are looked up under the "paragraph_comment" key.
        queryBuilder = new DraftHandler.QueryBuilder("paragraph_comment");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 11011) {
            // Handles only an OK result (-1) for request 11011 that carries data on a paragraph
            // tab page. A delete removes the whole comment, while a reply delete passes the top
            // note id, the reply id and the new reply count. Every action leads to a refresh, and
            // the parent always receives the result too.
            if (resultCode == -1 && data != null) {
                if (mHoldPage instanceof NativeServerPageOfParagraphTab) {
                    NativeServerPageOfParagraphTab paragraphTabPage = (NativeServerPageOfParagraphTab) mHoldPage;
                    final String action = data.getStringExtra("operation_comment_action");
                    if (action.equals("operation_comment_action_del")) {
                        paragraphTabPage.removeReply(data.getStringExtra("operation_comment_id"));
                    } else if (action.equals("operation_comment_action_del_reply")) {
                        paragraphTabPage.deleteReply(data.getStringExtra("operation_top_note_id"),
                                data.getStringExtra("operation_comment_id"),
                                data.getIntExtra("operation_comment_reply_count", 0));
                    } else if (action.equals("operation_comment_action_edit")) {
                        String topNoteId = data.getStringExtra("operation_top_note_id");
                        int replyCount = data.getIntExtra("operation_comment_reply_count", 0);
                    }
                    refresh();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Releases the handler registered through loadPage.
        super.onDestroy();
        if (imageLimitHandler != null) {
            imageLimitHandler.unregister();
        }
    }

    @Override
    protected void popupReplyLayout(Bundle bundle) {
        // Does nothing when the activity is gone or the user is banned; a ban shows a toast
        // instead of the dialog.
        if (com.qq.reader.common.utils.Utility.isActivityInvalid(getActivity())) {
            return;
        }

        if (showBannedCommentToastTip()) {
            return;
        }

        if (mReplyLayout != null) {
            mReplyLayout.setFitsSystemWindows(true);
        }
        String replyUserName = bundle.getString("REPLY_USER_NAME");

        CommonReplyDialog.Builder builder = new CommonReplyDialog.Builder();
        builder.setFrequencyChecker(CommentConstant.topicSendChecker);
        // A non-blank name clears the content and hints "reply to <name>". A blank name hints
        // "reply to the original poster". A missing name uses REPLY_LAYOUT_DEFAULT_HINT, or ""
        // when that is empty.
        if (replyUserName != null) {
            if (replyUserName.trim().length() > 0) {
                builder.setContent("");
                builder.setHint3("回复" + replyUserName + "：");

            } else {
                builder.setHint3("回复楼主");
            }
        } else {
            String hint = bundle.getString("REPLY_LAYOUT_DEFAULT_HINT");
            if (TextUtils.isEmpty(hint)) {
                hint = "";
            }
            builder.setHint3(hint);
        }
        // Kept for insertReplyId and for the image upload, which both read REPLY_ID from it later.
        mCurReplyBundle = bundle;

        List<BaseExtToolsBundle> imageToolList = new ArrayList<>();
        imageToolsBundle = new ImageToolsBundle(getContext(), false) {
            // Blocks picking images when the base limit is reached, or when the user is logged
            // out, which also starts login. Otherwise the per-book limit decides. With no limit
            // handler, picking is allowed.
            @Override
            public boolean isLimitReached() {
                if (!super.isLimitReached()) {
                    if (!LoginManager.isLogin()) {
                        FragmentActivity act = getActivity();
                        if (act instanceof ReaderBaseActivity) {
                            ((ReaderBaseActivity) act).startLogin();
                        }
                        return true;
                    } else if (NativeFragmentOfChapterEndParaComment.this.imageLimitHandler != null) {
                        return NativeFragmentOfChapterEndParaComment.this.imageLimitHandler.interceptSelection(getActivity(), 0);
                    }
                } else {
                    return true;
                }
                return false;
            }

            @Override
            public boolean isDefaultState() {
                return ImageLimitHandler.canUploadImage(NativeFragmentOfChapterEndParaComment.this.imageLimitHandler,
                        NativeFragmentOfChapterEndParaComment.this.imageToolsBundle);
            }
        };

        // The image tool is offered only when the limit handler exists and its status is 1;
        // otherwise the dialog has no tool bundles.
        if (imageLimitHandler != null) {
            int uploadPermi = imageLimitHandler.getImageLimit().detail.status;
            if (uploadPermi == 1) {
                imageToolsBundle.setExtraData(imageLimitHandler.getSourceId());
                imageToolList.add(imageToolsBundle);
            }
        }

        builder.setToolBundles(imageToolList);

        // 先把该页对应的草稿设置上
        draftId = mCurReplyBundle.getString("REPLY_ID", noReplyId);

        builder.setSendListener(new ReplySendListener() {
            @Override
            public boolean onSend(final String content, List<BaseExtToolsBundle> extToolsBundle) {
                final ArrayList[] images = {null};
                Iterators.forEach(extToolsBundle, new Iterators.Consumer<BaseExtToolsBundle>() {
                    @Override
                    public boolean accept(BaseExtToolsBundle baseToolBundle, int index) {
                        if (baseToolBundle instanceof ImageToolsBundle) {
                            images[0] = ((ImageToolsBundle) baseToolBundle).getSelectedImages();
                            return true;
                        }

                        return false;
                    }
                });

                // When images are selected they are uploaded first, and the reply is sent only
                // from the success callback with the returned ids. A failed upload shows a network
                // error and sends nothing. With no images the reply is sent at once with "".
                if (images[0] != null) {
                    if (images[0].size() > 0) {
                        UploadCommentPicTask addPhotoTask = new UploadCommentPicTask(images[0],
                                mCurReplyBundle.getString("REPLY_ID"), new UploadCommentPicTask.UploadImgCallback() {
                            @Override
                            public void onSuccess(String imageIds) {
                                sendReply(content, imageIds);
                            }

                            @Override
                            public void onFailed(Exception e) {
                                QRToastUtil.showNetError();
                            }
                        });
                        ReaderTaskHandler.getInstance().addTask(addPhotoTask);
                    } else {
                        sendReply(content, "");
                    }
                } else {
                    sendReply(content, "");
                }
                // Returns true right away, even while an upload is still running.
                return true;
            }

            @Override
            public void onCancel() {
            }
        });

        CommonReplyDialog dialog = builder.build(getActivity());
        // Tags the dialog's statistics with the "chapter_idea" page id.
        dialog.setStatistical(new IStatistical() {
            @Override
            public void collect(DataSet dataSet) {
                dataSet.put("pdid", "chapter_idea");
            }
        });
        dialog.show();
    }

    private boolean showBannedCommentToastTip() {
        // True only when the page is the paragraph tab page and the check finds the user banned,
        // using the page's black flag and expiry time.
        return mHoldPage instanceof NativeServerPageOfParagraphTab &&
                Utility.checkBannedAndToast(((NativeServerPageOfParagraphTab) mHoldPage).isBlack, ((NativeServerPageOfParagraphTab) mHoldPage).blackExpireTime);
    }

    @Override
    public void showSuccessPage() {
        super.showSuccessPage();
        if (mReplyLayout != null) {
            // An input in progress is resumed after reload; otherwise the reply layout stays
            // hidden.
            if (mReplyLayout.isInputActive()) {
                mReplyLayout.resumeInput();
            } else {
                mReplyLayout.setVisibility(View.GONE);
            }
        }
    }
}
