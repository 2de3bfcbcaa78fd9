/*
 * Drives the screen for composing a post under a topic. It reads the topic and an optional draft
 * from the entry bundle or from local storage, then fills a RecyclerView whose header holds the
 * title, body and picture editors and whose rows are the recommended books. A bottom bar of emoji
 * and add-picture buttons is kept in step with the soft keyboard, which is detected from global
 * layout passes. Submitting first validates the text and copies header and adapter state into
 * postData. It then uploads local pictures, swaps in the returned URLs, posts the JSON and hands
 * the server's post back to the caller. Leaving without a successful submit collects the same
 * state and saves it as a draft keyed by user id and topic id on a background task.
 */
package com.qq.reader.module.booksquare.post.commit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.qq.reader.activity.ReaderBaseActivity;
import com.xx.reader.bookshelf.db.BookmarkHandle;
import com.qq.reader.common.emotion.EmoUtils;
import com.qq.reader.common.emotion.EmoticonCallback;
import com.qq.reader.common.emotion.EmoticonInfo;
import com.qq.reader.common.emotion.SystemEmoticonInfo;
import com.qq.reader.common.emotion.SystemEmoticonPanel;
import com.qq.reader.common.imagepicker.ImagePicker;
import com.qq.reader.common.imagepicker.activity.ImagePreviewActivity;
import com.qq.reader.common.imagepicker.bean.ImageItem;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.common.readertask.protocol.UploadCommentPicTask;
import com.qq.reader.common.receiver.EventReceiver;
import com.qq.reader.common.stat.spider.AppStaticButtonStat;
import com.qq.reader.common.stat.spider.AppStaticPageStat;
import com.qq.reader.common.utils.ColorDrawableUtils;
import com.qq.reader.common.utils.QRToastUtil;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.booklist.common.BookListBook;
import com.qq.reader.module.booklist.editbooklist.BookListAddBookActivity;
import com.qq.reader.module.booksquare.BookSquareBridge;
import com.qq.reader.module.booksquare.BookSquareConfig;
import com.qq.reader.module.booksquare.base.BookSquareNoListBaseFragment;
import com.qq.reader.module.booksquare.post.PostData;
import com.qq.reader.module.booksquare.topic.TopicData;
import com.qq.reader.module.booksquare.utils.IntRange;
import com.qq.reader.module.booksquare.utils.UIUtil;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.hook.view.HookPopupWindow;
import com.qq.reader.utils.comment.CommentUtils;
import com.qq.reader.view.BlueCircleBlackBGDialog;
import com.qq.reader.view.ReaderToast;
import com.xx.reader.R;
import com.qq.reader.module.booksquare.utils.LinearSpaceItemDeco;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.baseutil.YWKotlinExtensionKt;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderShortTask;
import com.ixlefen.reader.zebra.utils.GSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发表Post的Fragment.
 */

@SuppressLint("NonConstantResourceId")
@Keep
@Route(path = "/book_square/commit_post")
public final class BookSquareCommitPostFragment extends BookSquareNoListBaseFragment {
    // 传入参数的Bundle
    public static final String FRAGMENT_PARAMS = "BookSquareCommitPostFragment/params";
    // 话题数据
    public static final String FRAGMENT_PARAMS_TOPIC_DATA = FRAGMENT_PARAMS + "/topicData";
    // PostData草稿[optional]
    public static final String FRAGMENT_PARAMS_POST_DATA = FRAGMENT_PARAMS + "/postData";
    //日志Tag
    private static final String TAG = "BookSquareCPFragment";
    //标题文字数量限制，[min, max]
    private static final IntRange titleTextRange = new IntRange(0, 30);
    //正文文字数量限制，[min, max]
    private static final IntRange descTextRange = new IntRange(10, 3000);
    //正文中添加图片的上限
    private static final IntRange picCountRange = new IntRange(0, 9);
    //推荐书籍数量限制，[min, max]
    private static final IntRange bookCountRange = new IntRange(0, 50);

    //键盘上的退格键的KeyEvent
    private static final KeyEvent DEL_KEY_EVENT = new KeyEvent(
            KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);

    //顶部标题栏的返回按钮
    private ImageView ivTitleBarBack;
    //标题栏的提交按钮
    private Button btnTitleBarSubmit;
    //顶部标题栏的话题标题左侧的icon
    private ImageView ivTitleBarTitleLeftIcon;
    //顶部标题栏的标题
    private TextView tvTitleBarTitle;
    //内容列表
    private RecyclerView rvContent;
    //添加图片按钮
    private ImageView ivAddPicBtn;
    //文字数量
    private TextView tvTextNum;
    //底部键盘（Emoji表情、添加图片按钮）菜单布局
    private Group groupBottom;
    //底部键盘（Emoji表情）按钮，兼Emoji表情面板开关
    private CheckBox cbEmojiBtn;
    //仅用于键盘高度测量的View
    private View viewBottomAnchor;

    //加载等待的Dialog
    private BlueCircleBlackBGDialog loadingDialog;

    //整个页面的总的布局View
    private View rootView;
    //内容列表适配器
    private BookSquareCommitPostAdapter adapter;
    //内容列表中的Header View封装类
    private BookSquareCommitPostHeaderViewHolder headerViewHolder;
    //话题数据
    private TopicData topicData;
    //自己编辑的帖子数据
    private PostData postData;
    //推荐编辑Dialog
    private BookSquareBookRecEditDialog bookRecEditDialog;
    //当前正在编辑推荐语的书籍
    private PostData.BookData curEditRecBook = null;

    //键盘高度
    private int softInputPanelHeight;
    //键盘是否处于显示状态
    private boolean isSoftInputPanelShown;
    //Emoji面板
    private PopupWindow emojiPopup;

    //表示是否需要保存草稿
    private boolean isNeedSaveDraft = true;

    //图片选择结果监听
    private final EventReceiver<List<ImageItem>> imagePickerEventReceiver =
            (requestCode, pickedList) -> onImagePickerResult(requestCode, pickedList);

    /**
     * Registered on the host activity just before the add-book screen starts. It reacts only to
     * event code 1001 carrying an ActivityResult whose own request code is 1, which matches the
     * startActivityForResult call in onViewClicked. It removes itself on the first matching
     * result, so a later result cannot add the same books a second time.
     */
    private final EventReceiver<Object> activityEventReceiver = new EventReceiver<Object>() {
        @Override
        public void onEvent(int requestCode, @Nullable Object data) {
            if (requestCode != 1001 || !(data instanceof ReaderBaseActivity.ActivityResult)) {
                return;
            }
            ReaderBaseActivity.ActivityResult activityResult = (ReaderBaseActivity.ActivityResult) data;
            if (activityResult.requestCode != 1) {
                return;
            }
            activityResult.activity.removeEventReceiver(this);
            Intent intent = activityResult.data;
            if (intent != null) {
                // The picked books come back as BookListBook and are converted one by one to
                // PostData.BookData. A missing intent, a missing extra or an empty list leaves the
                // adapter unchanged.
                List<BookListBook> addBookDataList = intent.getParcelableArrayListExtra("addBookDataListKey");
                if (addBookDataList != null && !addBookDataList.isEmpty()) {
                    List<PostData.BookData> postDataList = new ArrayList<>(addBookDataList.size());
                    for (BookListBook bookListBook : addBookDataList) {
                        postDataList.add(PostData.BookData.createFromBookListBook(bookListBook));
                    }
                    adapter.prependBooks(postDataList);
                }
            }
        }
    };

    /**
     * Passed to the recommendation dialog when it is created. Saved text arrives in
     * onRecommendEdited, which writes it into curEditRecBook, the book remembered when the dialog
     * was opened.
     */
    private final EventReceiver<CharSequence> bookRecSaveEventReceiver =
            (requestCode, newRec) -> onRecommendEdited(requestCode, newRec);

    /**
     * One listener is shared by the title bar buttons, the add-picture button and the header's
     * picture, delete and add-book views. onViewClicked tells them apart by view id.
     */
    private final View.OnClickListener onClickListener =
            view -> onViewClicked(view);

    /**
     * Handles clicks inside a book row by the clicked child's id. The row root opens the book, and
     * both the recommendation text and its pencil icon open the shared recommendation editor.
     */
    private final BookSquareCommitPostAdapter.OnBookClickListener onBookClickListener =
            new BookSquareCommitPostAdapter.OnBookClickListener() {
                @Override
                public void onBookClick(@NonNull View view, @NonNull PostData.BookData bookData) {
                    switch (view.getId()) {
                        case R.id.cl_root:
                            //跳转到书籍详情
                            FragmentActivity activity = getActivity();
                            if (activity == null) {
                                return;
                            }
                            BookSquareBridge.jumpToBook(activity, bookData);
                            break;
                        case R.id.tv_book_rec:
                        case R.id.iv_write_rec_btn:
                            //弹出推荐语编辑框
                            FragmentActivity activityInst = getActivity();
                            if (activityInst == null) {
                                return;
                            }
                            // This must be set before show(), because the save callback writes
                            // into whatever book is stored here when the text comes back.
                            curEditRecBook = bookData;
                            // The dialog is created once and then reused. It takes the keyboard
                            // height measured so far only at construction, so later changes to
                            // softInputPanelHeight are not passed to it.
                            if (bookRecEditDialog == null) {
                                bookRecEditDialog = new BookSquareBookRecEditDialog(activityInst,
                                        bookRecSaveEventReceiver, softInputPanelHeight);
                            }
                            // The reused dialog is reset to this book's current recommendation, so
                            // it never shows text left over from the previously edited book.
                            bookRecEditDialog.setInitialText(curEditRecBook.getRecommend());
                            bookRecEditDialog.show();
                            break;
                        case R.id.iv_book_del_btn:
                            getActivity();
                            break;
                        default:
                            break;
                    }
                }
            };

    /**
     * Toggles emojiPopup from the emoji checkbox. On show, the popup takes the last measured
     * keyboard height and is anchored to the bottom of rootView, so it fills the area the keyboard
     * used.
     */
    @SuppressLint("NonConstantResourceId")
    private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    switch (compoundButton.getId()) {
                        case R.id.cb_emoji_btn:
                            //Emoji面板开关
                            if (isChecked) {
                                Logger.i(TAG, "onCheckedChanged | show emoji panel", true);
                                // The height is reapplied on every show because
                                // checkSoftInputPanel updates softInputPanelHeight on each layout
                                // pass while the keyboard is up.
                                emojiPopup.setHeight(softInputPanelHeight);
                                emojiPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                            } else {
                                Logger.i(TAG, "onCheckedChanged | hide emoji panel", true);
                                emojiPopup.dismiss();
                            }
                            break;
                        default:
                            break;
                    }
                    // The click is reported to statistics for every checkbox change, whether
                    // checked or unchecked.
                    EventTrackAgent.onClick(compoundButton);
                }
            };

    /**
     * Runs after each edit of the title or the body, counting length with EmoUtils.getTextLength
     * rather than raw characters. Over the limit, the text is cut to the upper bound, a toast
     * names the limit and the counter shows the upper bound. For example, a title counting 31 is
     * trimmed at 30 and the counter reads 30 of 30.
     */
    private final BookSquareCommitPostHeaderViewHolder.AfterTextChangedListener afterTextChangedListener =
            new BookSquareCommitPostHeaderViewHolder.AfterTextChangedListener() {
                @Override
                public void onAfterTextChanged(@NotNull TextView view, @Nullable Editable editable) {
                    int textCount = EmoUtils.getTextLength(editable);
                    switch (view.getId()) {
                        case R.id.et_post_title:
                            if (textCount > titleTextRange.getUpper()) {
                                CommentUtils.trimLeadingEmoticons(editable, titleTextRange.getUpper());
                                ReaderToast.makeText(getContext(), "标题最多" + titleTextRange.getUpper() + "字", Toast.LENGTH_SHORT).show();
                                textCount = titleTextRange.getUpper();
                            }
                            tvTextNum.setText(getString(com.xx.pay.R.string.index_and_count, textCount, titleTextRange.getUpper()));
                            break;
                        case R.id.et_post_desc:
                            if (textCount > descTextRange.getUpper()) {
                                CommentUtils.trimLeadingEmoticons(editable, descTextRange.getUpper());
                                ReaderToast.makeText(getContext(), "正文最多" + descTextRange.getUpper() + "字", Toast.LENGTH_SHORT).show();
                                textCount = descTextRange.getUpper();
                            }
                            // Submit is enabled whenever the body count is above zero, and the
                            // title never affects it. The body's minimum of 10 is only checked
                            // when submit is tapped, in checkCanSubmit.
                            btnTitleBarSubmit.setEnabled(textCount > 0);
                            tvTextNum.setText(getString(com.xx.pay.R.string.index_and_count, textCount, descTextRange.getUpper()));
                            break;
                        default:
                            break;
                    }
                }
            };

    /**
     * Sends focus changes on the title and body editors to onEditFocusChanged, which switches the
     * bottom bar and the counter between the two fields.
     */
    @SuppressLint("NonConstantResourceId")
    private final View.OnFocusChangeListener onFocusChangeListener =
            (view, hasFocus) -> onEditFocusChanged(view, hasFocus);

    /**
     * Receives taps from the system emoticon panel. An emoticon goes only into whichever of body
     * or title has focus, and only as a SystemEmoticonInfo. If the combined count would pass that
     * field's limit, the insert is refused as a whole instead of being trimmed afterwards.
     */
    private final EmoticonCallback emoticonCallback = new EmoticonCallback() {
        @Override
        public void onShowPopup(EmoticonInfo oldInfo, EmoticonInfo newInfo, Drawable drawable) {
        }

        @Override
        public void onEmoticonClick(EmoticonInfo emoticonInfo) {
            if (headerViewHolder.getDescEdit().isFocused() && emoticonInfo instanceof SystemEmoticonInfo) { //选中描述
                SystemEmoticonInfo systemEmoticonInfo = (SystemEmoticonInfo) emoticonInfo;
                // For example, with the body counting 2999 and an emoticon whose text counts 4,
                // the total of 3003 exceeds 3000, so the toast appears and nothing is inserted.
                if (EmoUtils.getTextLength(headerViewHolder.getDescText()) +
                        EmoUtils.getTextLength(systemEmoticonInfo.text) > descTextRange.getUpper() ) {
                    ReaderToast.makeText(getContext(), "正文最多" + descTextRange .getUpper() + "字", Toast.LENGTH_SHORT).show();
                } else {
                    EmoUtils.insertEmoticon(getContext(), headerViewHolder.getDescEdit(), emoticonInfo);
                }
            } else if (headerViewHolder.getTitleEdit().isFocused() && emoticonInfo instanceof SystemEmoticonInfo){
                SystemEmoticonInfo systemEmoticonInfo = (SystemEmoticonInfo) emoticonInfo;
                if (EmoUtils.getTextLength(headerViewHolder.getTitleText()) +
                        EmoUtils.getTextLength(systemEmoticonInfo.text) > titleTextRange.getUpper() ) {
                    ReaderToast.makeText(getContext(), "标题最多" + titleTextRange .getUpper() + "字", Toast.LENGTH_SHORT).show();
                } else {
                    EmoUtils.insertEmoticon(getContext(), headerViewHolder.getTitleEdit(), emoticonInfo);
                }

            }
        }

        // The panel's delete key is replayed as a KEYCODE_DEL key-down on the focused editor, so
        // deletion follows that editor's normal backspace handling. With neither editor focused,
        // nothing happens.
        @Override
        public void onDeleteClick() {
            if (headerViewHolder.getTitleEdit().isFocused()) { //选择标题
                headerViewHolder.getTitleEdit().onKeyDown(DEL_KEY_EVENT.getKeyCode(), DEL_KEY_EVENT);

            } else if (headerViewHolder.getDescEdit().isFocused()) {//选择描述
                headerViewHolder.getDescEdit().onKeyDown(DEL_KEY_EVENT.getKeyCode(), DEL_KEY_EVENT);
            }
        }

        @Override
        public void onHidePopup(EmoticonInfo emoticonInfo) {

        }

        // Long presses are not consumed by this callback.
        @Override
        public boolean onLongClick(EmoticonInfo emoticonInfo) {
            return false;
        }
    };

    /**
     * Fires on every global layout pass of rootView. This is the only place keyboard show and hide
     * are detected.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener =
            () -> checkSoftInputPanel();

    /**
     * Posted from initUi through rootView.post, so the draft's pictures are added to the header
     * after the current layout work has run.
     */
    private void restorePicsToHeader() {
        headerViewHolder.addPics(postData.getPicList());
    }

    /**
     * Attaches page and button statistics tags to the root view and to the add-picture, back and
     * submit controls.
     */
    private void bindStat() {
        StatisticsBinder.bindPageStat(rootView, new AppStaticPageStat("invitation_publisher_page"));
        StatisticsBinder.bindButtonStat(ivAddPicBtn, new AppStaticButtonStat("add_picture"));
        StatisticsBinder.bindButtonStat(ivTitleBarBack, new AppStaticButtonStat("close"));
        StatisticsBinder.bindButtonStat(btnTitleBarSubmit, new AppStaticButtonStat("submit"));

    }

    /**
     * Only changes how the add-picture icon looks. At 9 or more pictures it is tinted gray810 at
     * 30% alpha, otherwise at full strength. The button stays clickable either way.
     */
    private void checkCanAddPic() {
        // The count covers every picture holder in the header, including pictures that isNetPic
        // reports as network pictures.
        int picCount = headerViewHolder.getPicHolders().size();
        if (picCount >= picCountRange.getUpper()) {
            ivAddPicBtn.setImageDrawable(ColorDrawableUtils.tintDrawables(
                    YWKotlinExtensionKt.adjustColorAlpha(YWKotlinExtensionKt.getColorFromRes(com.xx.pay.R.color.common_color_gray810,
                            ivAddPicBtn.getContext()), 0.3f), YWKotlinExtensionKt.getDrawableFromRes(R.drawable.
                            ic_add_pic_btn, ivAddPicBtn.getContext())
            )[0]);
        } else {
            ivAddPicBtn.setImageDrawable(ColorDrawableUtils.tintDrawables(
                    YWKotlinExtensionKt.getColorFromRes(com.xx.pay.R.color.common_color_gray810, ivAddPicBtn.getContext()),
                    YWKotlinExtensionKt.getDrawableFromRes(R.drawable.ic_add_pic_btn, ivAddPicBtn.getContext()))[0]
            );
        }
    }

    /**
     * Two checks must pass before submitting. First, the body is counted with
     * CommentUtils.getHanCharCount, which differs from the length count used for the upper limit,
     * and must reach the lower bound of 10. Second, a non-empty title must contain text besides
     * emoticons. An empty title passes.
     */
    private boolean checkCanSubmit() {
        if (CommentUtils.getHanCharCount(headerViewHolder.getDescText()) < descTextRange.getLower()) {
            //字数检测
            ReaderToast.makeText(getContext(), "正文最少" + descTextRange.getLower()
                    + "个汉字", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!TextUtils.isEmpty(headerViewHolder.getTitleText()) && !EmoUtils.hasNonEmoticonText(headerViewHolder.getTitleText().toString())) {
            ReaderToast.makeText(getContext(), "标题不支持纯表情", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Removes the draft stored under the logged-in user's id and the topic id, the same key
     * saveDraft writes. Nothing happens without a login or a non-empty user id.
     */
    private void clearDraft() {
        if (LoginManager.isLogin() && !TextUtils.isEmpty(LoginManager.getLoginUser().getUserId())) {
            BookSquareConfig.removePostDraft(LoginManager.getLoginUser().getUserId(), topicData.getId());
        }
    }

    /**
     * Makes the given PostData match the screen: the header fills title, body and pictures, and
     * the book list is replaced in place with the adapter's books. It runs before every submit and
     * before the draft is saved on finish.
     */
    private void collectData(PostData collectedPostData) {
        headerViewHolder.fillPostData(collectedPostData);
        List<PostData.BookData> bookList = collectedPostData.getBookList();
        bookList.clear();
        bookList.addAll(adapter.getBooks());
        Logger.i(TAG, "collectData | postData = " + collectedPostData.toString());
    }

    /**
     * Only picker events with code 10 and a non-empty list are handled, so cancelling or picking
     * nothing leaves the current pictures as they are. Display is posted to rootView so it runs on
     * the UI thread.
     */
    private void onImagePickerResult(int requestCode, List picList) {
        if (requestCode != 10 || picList == null || picList.size() <= 0) {
            return;
        }
        rootView.post(() -> showPickedImages(picList));
    }

    /**
     * Only code 1000 with non-null text is applied, and it goes to curEditRecBook, the book set
     * when the dialog opened. An empty string is still applied, which clears that book's
     * recommendation.
     */
    private void onRecommendEdited(int requestCode, CharSequence newRec) {
        if (requestCode == 1000 && newRec != null) {
            curEditRecBook.setRecommend(newRec.toString());
            adapter.notifyBookChanged(curEditRecBook);
        }
    }

    /**
     * Central click dispatch by view id. It covers back, submit, add picture, preview picture,
     * delete picture and add book, and every click is reported to statistics at the end.
     */
    private void onViewClicked(View view) {
        int btnId = view.getId();
        if (btnId == com.qq.reader.ad.R.id.profile_header_left_back) {
            // 顶部返回按钮
            isNeedSaveDraft = true;
            finishActivity(false);
        } else if (btnId == com.xx.pay.R.id.profile_header_right_button) {
            //点击提交
            if (checkCanSubmit()) {
                submitPost();
            }
        } else if (btnId == R.id.iv_add_pic_btn) {
            //添加图片
            List<BookSquareCommitPostHeaderViewHolder.PicViewHolder> picViewHolders = headerViewHolder.getPicHolders();
            List<ImageItem> currentSelPicList = new ArrayList<>(picViewHolders.size());
            int netPicCount = 0;
            for (int i = 0; i < picViewHolders.size(); i++) {
                PostData.PicData picData = picViewHolders.get(i).getPicData();
                if (picData != null) {
                    if (picData.isNetPic()) {
                        netPicCount++;
                    } else {
                        currentSelPicList.add(new ImageItem(picData.getPath(), picData.getWidth(), picData.getHeight()));
                    }
                }
            }
            ImagePicker imagePicker = ImagePicker.getInstance();
            imagePicker.setOutputWidth(200);
            imagePicker.setOutputHeight(200);
            // The receiver is added on each open, and the picker's result comes back through
            // onImagePickerResult with code 10.
            imagePicker.addEventReceiver(imagePickerEventReceiver);
            imagePicker.setSelectLimit(picCountRange.getUpper() - netPicCount);
            imagePicker.startPick(this, currentSelPicList);
        } else if (btnId == R.id.iv_pic) {
            //查看大图
            List<BookSquareCommitPostHeaderViewHolder.PicViewHolder> picViewHolders = headerViewHolder.getPicHolders();
            ArrayList<ImageItem> currentSelPicList = new ArrayList<>(picViewHolders.size());
            BookSquareCommitPostHeaderViewHolder.PicViewHolder currentHolder;
            PostData.PicData picData;
            int curPicPos = 0;
            int curPosInPickedPic = 0;
            for (int i = 0; i < picViewHolders.size(); i++) {
                currentHolder = picViewHolders.get(i);
                picData = currentHolder.getPicData();
                if (picData != null && !picData.isNetPic()) {
                    currentSelPicList.add(new ImageItem(picData.getPath(), picData.getWidth(), picData.getHeight()));
                    if (currentHolder.getPicImage() == view) {
                        curPicPos = curPosInPickedPic;
                    }
                    curPosInPickedPic++;
                }
            }
            // The picker's shared selection is reset to exactly the current local pictures before
            // the preview opens with code 1013.
            ImagePicker.getInstance().clearSelectedImages();
            ImagePicker.getInstance().addSelectedImages(currentSelPicList);
            ImagePreviewActivity.startPreviewActivity(getActivity(),
                    1013, curPicPos, currentSelPicList, true);
        } else if (btnId == R.id.iv_delete_btn) {
            //删除图片
            BookSquareCommitPostHeaderViewHolder.PicViewHolder picViewHolder;
            // The delete button sits inside a picture's container, so its parent view is used to
            // look up the holder. After detaching it, the add icon is re-tinted because the count
            // has dropped.
            picViewHolder = BookSquareCommitPostHeaderViewHolder.PicViewHolder.fromView((View) view.getParent());
            if (picViewHolder != null) {
                picViewHolder.detach();
                checkCanAddPic();
            }
        } else if (btnId == R.id.iv_add_book_btn || btnId == R.id.tv_add_book_btn) {
            //添加书籍
            int bookCount = adapter.getBookCount();
            if (bookCount >= bookCountRange.getUpper()) {
                ReaderToast.makeText(getContext(), "最多添加" + bookCountRange.getUpper() + "本", Toast.LENGTH_SHORT).show();
            } else {
                // Adding books needs a ReaderBaseActivity host, because the result is delivered
                // through its event receivers. With any other host the click only gets reported to
                // statistics.
                if (getActivity() instanceof ReaderBaseActivity) {
                    ReaderBaseActivity activity = (ReaderBaseActivity) getActivity();
                    activity.addEventReceiver(activityEventReceiver);
                    Intent intent = new Intent(activity, BookListAddBookActivity.class);
                    intent.putExtra("addBookNumLimitKey", bookCountRange.getUpper() - bookCount);
                    ArrayList<BookListBook> postDataList = new ArrayList<>();
                    for (PostData.BookData bookData : adapter.getBooks()) {
                        postDataList.add(bookData.convertToBookListBook());
                    }
                    intent.putParcelableArrayListExtra("addedBookDataListKey", postDataList);
                    activity.startActivityForResult(intent, 1);
                }
            }
        }
        EventTrackAgent.onClick(view);
    }

    /**
     * Resolves topicData and postData, keeping any value already set. A missing topic or empty
     * topic id finishes the activity and returns false. postData is taken from the bundle first,
     * then from the logged-in user's saved draft for this topic, and finally a new empty PostData
     * is created.
     */
    private boolean initData() {
        Bundle params = enterBundle.getBundle(FRAGMENT_PARAMS);
        if (params != null && topicData == null) {
            //从Bundle变量中读取topicData
            topicData = params.getParcelable(FRAGMENT_PARAMS_TOPIC_DATA);
        }
        if (topicData == null || TextUtils.isEmpty(topicData.getId())) {
            Logger.e(TAG, "initData | topicData is null or topicId is empty or null");
            // Draft saving is turned off before finishing, so onActivityFinish skips collectData
            // and saveDraft, which both need topicData and postData.
            isNeedSaveDraft = false;
            finishActivity(true);
            return false;
        }
        if (params != null && postData == null) {
            //从Bundle变量中读取postData
            postData = params.getParcelable(FRAGMENT_PARAMS_POST_DATA);
        }
        if (postData == null && LoginManager.isLogin() && !TextUtils.isEmpty(LoginManager.getLoginUser().getUserId())) {
            //读取本地保存的草稿
            String savedPostData = BookSquareConfig.getPostDraftJsonStr(LoginManager.getLoginUser().getUserId(), topicData.getId());
            postData = PostData.createFromJsonStr(savedPostData);
        }
        if (postData == null) {
            //创建新的PostData数据类
            postData = new PostData();
        }
        return true;
    }

    /**
     * Needs a context, topicData and postData, and otherwise finishes the same way initData does.
     * It must run after onViewCreated has looked up the views, because it configures every one of
     * them.
     */
    private void initUi() {
        Context context = getContext();
        if (context == null || topicData == null || postData == null) {
            Logger.e(TAG, "initUi | error = no context or no topicData or no postData");
            isNeedSaveDraft = false;
            finishActivity(true);
            return;
        }
        // 监听键盘是否展开
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        // 标题栏的UI
        ivTitleBarBack.setOnClickListener(onClickListener);
        btnTitleBarSubmit.setText("提交");
        btnTitleBarSubmit.setTextSize(TypedValue.COMPLEX_UNIT_PX, YWKotlinExtensionKt.getDimension(com.xx.pay.R.dimen.text_size_class_3, context));
        // Submit starts disabled and is only enabled by the body's text listener once the body has
        // content.
        btnTitleBarSubmit.setEnabled(false);
        // The first state set matches enabled buttons and gets gray900. The empty set matches any
        // other state, so a disabled button gets gray500.
        btnTitleBarSubmit.setTextColor(new ColorStateList(new int[][]{
                        new int[]{android.R.attr.state_enabled},
                        new int[]{}
                },
                new int[]{ContextCompat.getColor(context, com.xx.pay.R.color.common_color_gray900),
                        ContextCompat.getColor(context, com.xx.pay.R.color.common_color_gray500)}));
        btnTitleBarSubmit.setVisibility(View.VISIBLE);
        btnTitleBarSubmit.setOnClickListener(onClickListener);
        ((RelativeLayout.LayoutParams) tvTitleBarTitle.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
        // The topic title is rendered as HTML, so markup in it is interpreted rather than shown
        // literally.
        tvTitleBarTitle.setText(Html.fromHtml(topicData.getTitle()));
        tvTitleBarTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, YWKotlinExtensionKt.getDimension(com.xx.pay.R.dimen.text_size_class_4, context));
        ivTitleBarTitleLeftIcon.setVisibility(View.VISIBLE);
        //Emoji面板
        PopupWindow tempEmojiPopupWindow = new HookPopupWindow(
                new SystemEmoticonPanel(getContext(), emoticonCallback),
                WindowManager.LayoutParams.MATCH_PARENT,
                YWCommonUtil.dpToPx(230));
        emojiPopup = tempEmojiPopupWindow;
        //初始化加载等待Dialog
        loadingDialog = new BlueCircleBlackBGDialog(getActivity());
        loadingDialog.setMessage("正在提交...");
        //初始化内容列表Header
        rvContent.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        rvContent.addItemDecoration(new LinearSpaceItemDeco(0,
                YWCommonUtil.dpToPx(16), YWCommonUtil.dpToPx(21), RecyclerView.VERTICAL));

        // The header receives the shared click, focus and after-text listeners, so its editors and
        // picture views report to this fragment.
        headerViewHolder = new BookSquareCommitPostHeaderViewHolder(rvContent,
                onClickListener,
                onFocusChangeListener,
                afterTextChangedListener);
        // The saved title and body are restored through EmoUtils.parseEmoticons at each editor's
        // own text size. Empty values leave the editors untouched.
        if (!TextUtils.isEmpty(postData.getTitle())) {
            headerViewHolder.setTitleText(EmoUtils.parseEmoticons(context, postData.getTitle(),
                    headerViewHolder.getTitleTextSize(), 0));
        }
        if (!TextUtils.isEmpty(postData.getDesc())) {
            headerViewHolder.setDescText(EmoUtils.parseEmoticons(context, postData.getDesc(),
                    headerViewHolder.getDescTextSize(), 0));
        }
        // Header pictures are cleared first. The draft's pictures are then added through a posted
        // call, so only the posted restore supplies pictures.
        headerViewHolder.removePics();
        if (!postData.getPicList().isEmpty()) {
            rootView.post(() -> restorePicsToHeader());
        }

        // The adapter starts from postData's book list. The observer below re-checks the 50-book
        // limit on every kind of change notification, so the header's add buttons dim at the limit
        // and brighten again once books are removed.
        BookSquareCommitPostAdapter tempAdapter = new BookSquareCommitPostAdapter(headerViewHolder, postData.getBookList(), onBookClickListener);
        tempAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            private void updateAddButtons() {
                if (adapter.getBookCount() >= bookCountRange.getUpper()) {
                    headerViewHolder.dimAddButtons();
                } else {
                    headerViewHolder.undimAddButtons();
                }
            }

            @Override
            public void onChanged() {
                super.onChanged();
                updateAddButtons();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
                updateAddButtons();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                updateAddButtons();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                updateAddButtons();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                updateAddButtons();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
                super.onItemRangeChanged(positionStart, itemCount, payload);
                updateAddButtons();
            }
        });
        adapter = tempAdapter;
        rvContent.setAdapter(adapter);
        //添加图片按钮
        ivAddPicBtn.setImageDrawable(ColorDrawableUtils.tintDrawables(
                YWKotlinExtensionKt.getColorFromRes(com.xx.pay.R.color.common_color_gray810, ivAddPicBtn.getContext()),
                YWKotlinExtensionKt.getDrawableFromRes(R.drawable.ic_add_pic_btn, ivAddPicBtn.getContext()))[0]);
        ivAddPicBtn.setOnClickListener(onClickListener);
        // Topics that do not allow pictures hide the add-picture button here. The focus and
        // keyboard handlers also check isPostSupportPic before showing it again.
        if (!topicData.isPostSupportPic()) {
            ivAddPicBtn.setVisibility(View.GONE);
        }

        //清除表情按钮的默认按钮Drawable
        StateListDrawable stateListDrawable = new StateListDrawable();
        cbEmojiBtn.setButtonDrawable(stateListDrawable);
        //Emoji表情开关按钮的状态变化监听
        cbEmojiBtn.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    /**
     * Title focus hides the emoji and picture buttons and unchecks the emoji box, which also
     * dismisses the popup through its listener, and the counter switches to the title. Body focus
     * shows those buttons only while the keyboard is up, and the picture button only if the topic
     * allows pictures. Losing focus changes nothing.
     */
    private void onEditFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            switch (view.getId()) {
                case R.id.et_post_title:
                    cbEmojiBtn.setVisibility(View.GONE);
                    cbEmojiBtn.setChecked(false);
                    emojiPopup.dismiss();
                    ivAddPicBtn.setVisibility(View.GONE);
                    tvTextNum.setText(getString(com.xx.pay.R.string.index_and_count,
                            EmoUtils.getTextLength(headerViewHolder.getTitleText()),
                            titleTextRange.getUpper()));
                    break;
                case R.id.et_post_desc:
                    if (topicData.isPostSupportPic() && isSoftInputPanelShown) {
                        ivAddPicBtn.setVisibility(View.VISIBLE);
                    }
                    if (isSoftInputPanelShown) {
                        cbEmojiBtn.setVisibility(View.VISIBLE);
                    }
                    tvTextNum.setText(getString(com.xx.pay.R.string.index_and_count,
                            EmoUtils.getTextLength(headerViewHolder.getDescText()),
                            descTextRange.getUpper()));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Takes the gap between the bottom of viewBottomAnchor and the bottom of rootView as the
     * keyboard height. For a root 1920px tall with the anchor ending at 1100, the height is 820,
     * which is stored and reported as shown. onSoftInputPanelShow and onSoftInputPanelHide only
     * fire when the state changes, while the height is refreshed on every pass with the keyboard
     * up.
     */
    private void checkSoftInputPanel() {
        int containerHeight = rootView.getHeight();
        int bottomAnchorViewTop = UIUtil.getRectInContainer(viewBottomAnchor, rootView).bottom;
        int height = containerHeight - bottomAnchorViewTop;
        // 底部锚点下方的空间超过50px时视为键盘已弹出
        if (height > 50) {
            softInputPanelHeight = height;
            if (!isSoftInputPanelShown) {
                onSoftInputPanelShow();
            }
            isSoftInputPanelShown = true;
        } else {
            if (isSoftInputPanelShown) {
                onSoftInputPanelHide();
            }
            isSoftInputPanelShown = false;
        }
    }

    /**
     * Replaces only the local pictures with the picked list and keeps network pictures. This
     * matches the picker having been preselected with the local ones and limited to the slots the
     * network pictures leave free.
     */
    private void showPickedImages(List pickedList) {
        Logger.i(TAG, "onImagePickerGetPic | picCount = " + pickedList.size(), true);
        headerViewHolder.removeLocalPics();
        headerViewHolder.addPics(pickedList);
        checkCanAddPic();
    }

    /**
     * With the keyboard gone, the bottom bar and emoji popup are hidden, along with the
     * recommendation dialog's emoticon panel if that dialog exists.
     */
    private void onSoftInputPanelHide() {
        groupBottom.setVisibility(View.GONE);
        emojiPopup.dismiss();
        if (bookRecEditDialog != null) {
            bookRecEditDialog.hideEmoticonPanel();
        }
    }

    /**
     * The bottom bar reappears, but the picture and emoji buttons stay hidden unless the body has
     * focus. The picture button also needs a topic that allows pictures.
     */
    private void onSoftInputPanelShow() {
        groupBottom.setVisibility(View.VISIBLE);
        if (!headerViewHolder.getDescEdit().isFocused() || !topicData.isPostSupportPic()) {
            ivAddPicBtn.setVisibility(View.GONE);
        }
        if (!headerViewHolder.getDescEdit().isFocused()) {
            cbEmojiBtn.setVisibility(View.GONE);
        }
        if (bookRecEditDialog != null) {
            bookRecEditDialog.showEmoticonPanel();
        }
    }

    /**
     * Runs on a ReaderShortTask after collectData has filled postData on the UI thread. Nothing is
     * saved without a logged-in user id. Empty content deletes any stored draft instead of writing
     * an empty one, and a null toJson result writes nothing.
     */
    private void saveDraft() {
        if (!LoginManager.isLogin() || TextUtils.isEmpty(LoginManager.getLoginUser().getUserId())) {
            return;
        }
        if (postData.isEmpty()) {
            //内容为空时清除草稿
            clearDraft();
            return;
        }
        // 保存内容草稿
        JSONObject jsonObject = postData.toJson();
        if (jsonObject != null) {
            BookSquareConfig.setPostDraftJsonStr(LoginManager.getLoginUser().getUserId(),
                    topicData.getId(), jsonObject.toString());
        }
    }

    /**
     * The loading dialog stays up until the upload or submit callbacks dismiss it. Only pictures
     * with a non-empty local path are uploaded. When no picture has one, the post is submitted
     * directly with the picture URLs it already holds.
     */
    private void submitPost() {
        collectData(postData);
        loadingDialog.show();
        //1.  上传图片
        if (!postData.getPicList().isEmpty()) {
            List<ImageItem> picList = new ArrayList<>(9);
            for (PostData.PicData picData : postData.getPicList()) {
                if (!TextUtils.isEmpty(picData.getPath())) {
                    //本地的路径
                    ImageItem imageItem = new ImageItem();
                    imageItem.path = picData.getPath();
                    picList.add(imageItem);
                }
            }
            if (!picList.isEmpty()) {
                uploadPic(picList);
            } else {
                //2.  提交内容
                submitPost(postData);
            }
        } else {
            //2.  提交内容
            submitPost(postData);
        }
    }

    /**
     * The upload runs as a task on ReaderTaskHandler. On failure it logs, shows an error toast and
     * dismisses the loading dialog, and the post is not submitted.
     */
    private void uploadPic(List<ImageItem> picList) {
        UploadCommentPicTask uploadCommentPicTask = new UploadCommentPicTask(picList, "book_square_post",
                new UploadCommentPicTask.UploadImgCallback() {
                    @Override
                    public void onFailed(Exception e) {
                        Logger.e(TAG, "uploadPic | failed, error = " + e.getMessage());
                        QRToastUtil.showErrorToast();
                        loadingDialog.safeDismiss();
                    }

                    @Override
                    public void onSuccess(String uploadUrlsStr) {
                        // An empty response is treated as a failure, so the same toast-and-dismiss
                        // path runs.
                        if (TextUtils.isEmpty(uploadUrlsStr)) {
                            onFailed(new Exception("uploadUrls is null or empty"));
                            return;
                        }

                        // Array entries that are not objects, or that have no url, are skipped. A
                        // JSON parse error goes to onFailed.
                        List<String> uploadUrls = new ArrayList<>(9); //正常来说这个数量不会超过9个图
                        try {
                            JSONArray jsonArray = new JSONArray(uploadUrlsStr);
                            if (jsonArray.length() > 0) {
                                JSONObject jsonObject;
                                String url;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    jsonObject = jsonArray.optJSONObject(i);
                                    if (jsonObject != null) {
                                        url = jsonObject.optString("url", "");
                                        if (!TextUtils.isEmpty(url)) {
                                            uploadUrls.add(url);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            onFailed(e);
                            return;
                        }

                        // Returned URLs are handed out in order to pictures whose isNetPic is
                        // false; each gets its url set and its local path cleared. With pictures
                        // [network, local A, local B] and URLs [u1, u2], A gets u1 and B gets u2.
                        // If fewer URLs return than local pictures, the rest keep their paths and
                        // receive no URL.
                        int uploadUrlsCount = uploadUrls.size();
                        int urlIndex = 0;
                        for (PostData.PicData picData : postData.getPicList()) {
                            // 上传返回的地址已用完
                            if (urlIndex >= uploadUrlsCount) {
                                break;
                            }
                            if (!picData.isNetPic()) {
                                picData.setUrl(uploadUrls.get(urlIndex));
                                picData.setPath("");

                                urlIndex++;
                            }
                        }

                        //3.  提交内容
                        submitPost(postData);
                    }
                });
        ReaderTaskHandler.getInstance().addTask(uploadCommentPicTask);
    }

    /**
     * Builds the request body: topic id, title, content, recommended books with bid, reason and
     * type, and images with url, width and height. Any exception is logged and null is returned,
     * and that null is passed on to the commit task.
     */
    private String wrapToJson(PostData postData) {
        try {
            JSONObject postDataJsonObj = new JSONObject();
            postDataJsonObj.put("topicId", topicData.getId());
            //title
            postDataJsonObj.put("title", postData.getTitle());
            //content
            postDataJsonObj.put("content", postData.getDesc());
            //recBooks
            JSONArray recBooksJsonArray = new JSONArray();
            for (PostData.BookData bookData : postData.getBookList()) {
                JSONObject bookDataJsonObj = new JSONObject();
                bookDataJsonObj.put("bid", bookData.getBid());
                bookDataJsonObj.put("recommendReason", bookData.getRecommend());
                bookDataJsonObj.put("type", bookData.getType());
                recBooksJsonArray.put(bookDataJsonObj);
            }
            postDataJsonObj.put("recBooks", recBooksJsonArray);
            //images
            JSONArray imagesJsonArray = new JSONArray();
            for (PostData.PicData picData : postData.getPicList()) {
                JSONObject picDataJsonObj = new JSONObject();
                picDataJsonObj.put("url", picData.getUrl());
                picDataJsonObj.put("width", picData.getWidth());
                picDataJsonObj.put("height", picData.getHeight());
                imagesJsonArray.put(picDataJsonObj);
            }
            postDataJsonObj.put("images", imagesJsonArray);
            return postDataJsonObj.toString();
        } catch (Exception e) {
            Logger.e(TAG, "wrapToJson | error = " + e.getMessage());
            return null;
        }
    }

    /**
     * Clears the picker's shared state and dismisses the emoji popup. Collection runs on this
     * thread because it reads the views; only the draft write is moved to a background task. Draft
     * saving is skipped after a successful submit or a failed init.
     */
    @Override
    public void onActivityFinish() {
        super.onActivityFinish();
        ImagePicker.getInstance().clear();
        if (emojiPopup != null) {
            emojiPopup.dismiss();
        }
        if (isNeedSaveDraft) {
            collectData(postData);
            ReaderTaskHandler.getInstance().addTask(new ReaderShortTask(() -> saveDraft()));
        }
    }

    /**
     * Opens with the keyboard visible and in resize mode, so the window is resized around the
     * keyboard instead of being covered by it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getActivity() != null && getActivity().getWindow() != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        return inflater.inflate(R.layout.fragment_book_square_commit_post, container, false);
    }

    /**
     * initData must succeed before any view is looked up. After a failed init the activity is
     * finishing, and neither initUi nor bindStat runs.
     */
    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        if (!initData()) {
            return;
        }
        this.rootView = rootView;
        ivTitleBarBack = rootView.findViewById(com.qq.reader.ad.R.id.profile_header_left_back);
        ivTitleBarTitleLeftIcon = rootView.findViewById(com.xx.pay.R.id.profile_header_title_left_icon);
        tvTitleBarTitle = rootView.findViewById(R.id.profile_header_title);
        btnTitleBarSubmit = rootView.findViewById(com.xx.pay.R.id.profile_header_right_button);
        rvContent = rootView.findViewById(R.id.rv_content);
        ivAddPicBtn = rootView.findViewById(R.id.iv_add_pic_btn);
        tvTextNum = rootView.findViewById(R.id.tv_text_num);
        groupBottom = rootView.findViewById(R.id.group_bottom);
        cbEmojiBtn = rootView.findViewById(R.id.cb_emoji_btn);
        viewBottomAnchor = rootView.findViewById(R.id.view_bottom_anchor);
        initUi();
        bindStat();
    }

    /**
     * Sends the JSON from wrapToJson through a commit task. A connection error shows the network
     * toast and dismisses the loading dialog. A received response is parsed as code, msg and data.
     */
    private void submitPost(PostData postData) {
        BookSquareCommitPostTask submitTask = new BookSquareCommitPostTask(wrapToJson(postData), new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
                Logger.e(TAG, "submitPost | connect error = " + e.getMessage());
                QRToastUtil.showNetErrorToast();
                loadingDialog.safeDismiss();
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask,
                                                String response, long jsonTime) {
                try {
                    JSONObject resultJsonObj = new JSONObject(response);
                    int code = resultJsonObj.optInt("code", -1);
                    String message = resultJsonObj.optString("msg", "");
                    if (code == 0) {
                        // Draft saving is turned off as soon as the code is 0, before data is
                        // checked. An empty data field then throws into the catch block, which
                        // shows the generic error toast.
                        isNeedSaveDraft = false;
                        String resultDataJsonStr = resultJsonObj.optString("data", "");
                        if (TextUtils.isEmpty(resultDataJsonStr)) {
                            throw new NullPointerException("resultDataJsonStr is null or empty");
                        }
                        Intent resultIntent = new Intent();
                        PostData returnedPostData = GSONUtil.fromJson(resultDataJsonStr, PostData.class);
                        for (PostData.BookData bookData : returnedPostData.getBookList()) {
                            // Each returned book is marked as in the shelf when a local bookmark
                            // exists for its bid.
                            bookData.setInShelf(BookmarkHandle.getInstance().getBookmark(bookData.getBid() + "") != null);
                        }
                        resultIntent.putExtra(FRAGMENT_PARAMS_POST_DATA, returnedPostData);
                        // The caller receives result code 5301 with the server's PostData under
                        // FRAGMENT_PARAMS_POST_DATA.
                        setActivityResult(5301, resultIntent);
                        QRToastUtil.showToast("发表成功");
                        finishActivity(false);

                        // The stored draft is deleted after the successful post. Saving was
                        // already turned off above, so finishing does not write a new one.
                        clearDraft();
                    } else {
                        if (!TextUtils.isEmpty(message)) {
                            Logger.e(TAG, "submitPost | error = " + message);
                            QRToastUtil.showToast(message);
                        } else {
                            Logger.e(TAG, "submitPost | unknown error");
                            QRToastUtil.showErrorToast();
                        }
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "submitPost | error = " + e.getMessage());
                    QRToastUtil.showErrorToast();
                } finally {
                    // The loading dialog is dismissed after every received response, whether it
                    // succeeded, was rejected by the server or failed to parse.
                    loadingDialog.safeDismiss();
                }
            }
        });
        ReaderTaskHandler.getInstance().addTask(submitTask);
    }

    /**
     * The base fragment's loading hooks do nothing here; all setup happens in onViewCreated.
     */
    @Override
    public void onPreLoad() {
    }

    @Override
    public void onLoading() {
    }

    @Override
    public void onLoadFinished() {
    }
}
