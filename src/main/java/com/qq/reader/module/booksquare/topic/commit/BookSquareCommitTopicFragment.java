/*
 * Lets a logged-in user compose and post a topic: a title, a description that can hold system
 * emoticons, an optional cropped cover picture and up to five tags. initData picks the topic from
 * the entry bundle, else from the user's saved draft, else a blank one. initUi fills the views
 * from it, and requestTagList loads the selectable tags, merges the draft's selection into them
 * and builds the tag chips. Submitting collects the views into topicData, uploads a local picture
 * first when there is one, then posts JSON; success clears the draft and opens the topic page.
 * Closing the page otherwise saves the input as a draft.
 */
package com.qq.reader.module.booksquare.topic.commit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.config.CommonConstant;
import com.qq.reader.common.emotion.EmoUtils;
import com.qq.reader.common.emotion.EmoticonCallback;
import com.qq.reader.common.emotion.EmoticonInfo;
import com.qq.reader.common.emotion.SystemEmoticonInfo;
import com.qq.reader.common.emotion.SystemEmoticonPanel;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.imagepicker.ImagePicker;
import com.qq.reader.common.imagepicker.bean.ImageItem;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.common.readertask.protocol.UploadCommentPicTask;
import com.qq.reader.common.receiver.EventReceiver;
import com.qq.reader.common.stat.spider.AppStaticButtonStat;
import com.qq.reader.common.stat.spider.AppStaticPageStat;
import com.qq.reader.common.utils.KotlinExtensionKt;
import com.qq.reader.common.utils.QRToastUtil;
import com.qq.reader.common.utils.YWStringUtil;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.booksquare.BookSquareBridge;
import com.qq.reader.module.booksquare.BookSquareConfig;
import com.qq.reader.module.booksquare.base.BookSquareNoListBaseFragment;
import com.qq.reader.module.booksquare.topic.TopicData;
import com.qq.reader.module.booksquare.utils.IntRange;
import com.qq.reader.module.booksquare.utils.UIUtil;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.hook.view.HookPopupWindow;
import com.qq.reader.statistics.hook.view.HookTextView;
import com.qq.reader.utils.comment.CommentUtils;
import com.qq.reader.view.BlueCircleBlackBGDialog;
import com.qq.reader.view.BubbleDrawable;
import com.qq.reader.view.CropImageView;
import com.qq.reader.view.FlowLayout;
import com.qq.reader.view.ReaderToast;
import com.xx.reader.R;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.baseutil.YWKotlinExtensionKt;
import com.ixlefen.baseutil.YWNetUtil;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderShortTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@Route(path = "/book_square/commit_topic")
@Keep
public final class BookSquareCommitTopicFragment extends BookSquareNoListBaseFragment {
    private static final String TAG = "BookSquareCTFragment";

    /**
     * [入参]Bundle，外部可传入该参数用于打开发表话题页面，包含的数据如下
     * <li/> {@link TopicData} {@link #FRAGMENT_PARAMS_TOPIC_DATA}  话题数据
     */
    public static final String FRAGMENT_PARAMS = "BookSquareCommitTopicFragment/params";

    /**
     * [入参]{@link TopicData}，外部可传入该参数用于打开发表话题页面显示话题数据
     */
    public static final String FRAGMENT_PARAMS_TOPIC_DATA = "BookSquareCommitTopicFragment/params/topicData";

    /**
     * 最大标签可选数量
     */
    private static final int maxTagSelectCount = 5;

    /**
     * 标题文本限制
     */
    private static final IntRange titleTextRange = new IntRange(5, 22);

    /**
     * 描述文本限制
     */
    private static final IntRange descTextRange = new IntRange(0, 500);

    /**
     * One shared key-down event for the delete key. onDeleteClick replays it into the description
     * box, so the emoji panel's delete button removes the character before the cursor the same way
     * a keyboard backspace does.
     */
    private final static KeyEvent DEL_KEY_EVENT = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);

    private View rootView;
    private ImageView ivTitleBarBack;
    private TextView tvTitleBarTitle;
    private Button btnTitleBarSubmit;

    private View clContent;
    private TextView tvPicBtn;
    private ImageView ivPic;
    private EditText etTopicTitle;
    private EditText etTopicDesc;
    private FlowLayout flTagContainer;
    /**
     * Pool of at most maxTagSelectCount chip views, created once in initTagView. onTagEvent fills
     * them in order with the selected tags and hides the rest, so chip i always shows the i-th
     * selected tag in tagItemList order.
     */
    private final List<View> selectedTagViewList = new ArrayList<>(maxTagSelectCount);
    private TextView tvAddTagBtn;
    private Group groupBottom;
    private CheckBox cbEmojiBtn;
    private TextView tvTextNum;
    private View viewBottomAnchor;

    private BlueCircleBlackBGDialog loadingDialog;
    /**
     * Created in initUi; the checkbox, focus, keyboard-hide and finish paths show or dismiss it.
     */
    private PopupWindow emojiPopup;

    /**
     * 可选标签列表
     */
    private final List<BookSquareTagSelectorDialog.TagItem> tagItemList = new ArrayList<>(30);
    /**
     * 话题数据
     */
    private TopicData topicData;

    /**
     * Last keyboard height in pixels from onGlobalLayout. It is updated only when the measured gap
     * is above 50, and it is used as the emoji popup height so the panel covers the keyboard's
     * area. It stays 0 until a keyboard has been seen.
     */
    private int softInputPanelHeight;

    /**
     * Previous keyboard state, so onSoftInputPanelShow and onSoftInputPanelHide run only on a
     * change and not on every layout pass.
     */
    private boolean isSoftInputPanelShown;

    /**
     * 当前页面被关闭后是否需要保存草稿，成功后不保存草稿
     */
    private boolean isNeedSaveDraft = true;

    /**
     * 标签事件接收器
     */
    private final EventReceiver<List<BookSquareTagSelectorDialog.TagItem>> tagEventReceiver = this::onTagEvent;
    /**
     * Code 1000 means the tag selection changed, sent by the selector dialog or by initTagView.
     * The list argument is not read; the selection comes from each TagItem's selected flag in
     * tagItemList. Example: with five chips and tags B and D selected, chips 0 and 1 show B and D,
     * and chips 2 to 4 lose their item and become GONE.
     */
    private void onTagEvent(int eventCode, List<BookSquareTagSelectorDialog.TagItem> selectTagList) {
        if (eventCode == 1000) {
            // The log line is built alongside the chip updates, so it lists exactly the items that
            // were written into chips.
            StringBuilder info = YWStringUtil.getBuilderWith("onTagEventReceive | selectTagList = [");
            int index = 0;
            for (BookSquareTagSelectorDialog.TagItem tagItem : tagItemList) {
                if (!tagItem.getSelected()) {
                    continue;
                }

                View tagView = selectedTagViewList.get(index);
                if (tagView instanceof TextView) {
                    TextView tvTag = (TextView) tagView;
                    // Storing the TagItem on the chip under obj_tag lets onViewClick find which
                    // item to deselect when the chip is tapped.
                    tvTag.setTag(com.xx.pay.R.string.obj_tag, tagItem);
                    tvTag.setText(tagItem.getName());
                    tvTag.setVisibility(View.VISIBLE);
                    // index advances only when a chip was actually filled, so it doubles as the
                    // count of shown chips for the clearing loop below.
                    index++;

                    info.append(tagItem.toString()).append(", ");
                }
            }

            if (index == 0) {
                info.append("]");
            } else {
                // Drops the trailing ", " before closing the bracket; for example "[A, B, "
                // becomes "[A, B]".
                info.deleteCharAt(info.length() - 1).deleteCharAt(info.length() - 1).append("]");
            }

            Logger.i(TAG, info.toString(), true);

            // Every chip past the last filled one loses its stored item and is hidden, so no chip
            // keeps a TagItem from an earlier selection.
            int totalTagCount = selectedTagViewList.size();
            for (; index < totalTagCount; index++) {
                View tagView = selectedTagViewList.get(index);
                tagView.setTag(com.xx.pay.R.string.obj_tag, null);
                tagView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * 图片拾取器回调事件
     */
    private final EventReceiver<List<ImageItem>> imagePickerEventReceiver = this::onImagePickEvent;
    /**
     * Code 10 with a non-empty list is treated as a finished pick, and only the first image is
     * used. Its local path is stored on ivPic under obj_tag; collectData and submitTopic later
     * read that tag to tell a local file that must be uploaded from a URL that already was.
     */
    private void onImagePickEvent(int eventCode, List<ImageItem> itList) {
        if (eventCode == 10 && itList != null && itList.size() > 0) {
            String picPath = itList.get(0).path;
            Logger.i(TAG, "onImagePickEventReceive | picPath = " + picPath);

            ivPic.setTag(com.xx.pay.R.string.obj_tag, picPath);
            // The file is decoded directly for the preview. The tag, not the drawable, is what
            // gets submitted.
            ivPic.setImageDrawable(Drawable.createFromPath(picPath));
            ivPic.setVisibility(View.VISIBLE);
            tvPicBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 页面跳转事件回调
     */
    private final EventReceiver<Object> activityEventReceiver = this::onActivityEvent;
    /**
     * This receiver is added to the host activity only after a successful submit, just before the
     * topic page opens. When an activity result with request code 5103 arrives, any result code
     * other than 5303 is passed on to this page's caller as 5302, with the updated topicData under
     * FRAGMENT_PARAMS. In every case this page then closes.
     */
    private void onActivityEvent(int eventCode, Object param) {
        if (eventCode == 1001 && param instanceof ReaderBaseActivity.ActivityResult) {
            ReaderBaseActivity.ActivityResult activityResult = (ReaderBaseActivity.ActivityResult) param;
            if (activityResult.requestCode == 5103) {
                if (activityResult.resultCode != 5303) {
                    Intent resultIntent = new Intent();
                    Bundle resultBundle = new Bundle();
                    resultBundle.putParcelable(FRAGMENT_PARAMS_TOPIC_DATA, topicData);
                    resultIntent.putExtra(FRAGMENT_PARAMS, resultBundle);
                    setActivityResult(5302, resultIntent);
                }

                // isNeedSaveDraft was already cleared by the successful submit that registered
                // this receiver, so closing here does not store a draft of a topic that was
                // already posted.
                finishActivity(false);
            }
        }
    }

    /**
     * 初始化系统表情专用按钮的选中状态变更监听器，用于弹出关闭系统表情面板
     */
    @SuppressLint("NonConstantResourceId")
    private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Checking the emoji box shows the emoticon panel at the bottom of the root view at
            // the last measured keyboard height, so it lies over the keyboard area; unchecking it
            // dismisses the panel. Only this id toggles the popup, but every checked change is
            // still reported to EventTrackAgent.
            final int buttonViewId = buttonView.getId();
            if (buttonViewId == R.id.cb_emoji_btn) {
                if (isChecked) {
                    emojiPopup.setHeight(softInputPanelHeight);
                    emojiPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                } else {
                    emojiPopup.dismiss();
                }
            }
            EventTrackAgent.onClick(buttonView);
        }
    };

    /**
     * 标题编辑框内容文本变更监听
     */
    private final TextWatcher titleWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Counts raw characters and cuts everything past the upper bound in place. The delete
            // re-enters this watcher, which then sees exactly 22 and cuts nothing more. Example:
            // pasting into a 20-character title to reach 25 deletes characters 22 to 25 and shows
            // a toast. The 5 Han character minimum is not checked here, only on submit.
            int textNum = s.length();
            if (textNum > titleTextRange.getUpper()) {
                s.delete(titleTextRange.getUpper(), textNum);
                ReaderToast.makeText(getContext(), "标题最多" + titleTextRange.getUpper() + "字", Toast.LENGTH_SHORT).show();
                textNum = titleTextRange.getUpper();
            }
            // Submit is enabled for any non-empty title, so a title that is too short is still
            // caught by checkCanSubmit.
            btnTitleBarSubmit.setEnabled(textNum > 0);
            tvTextNum.setText(getString(com.xx.pay.R.string.index_and_count, textNum, titleTextRange.getUpper()));
        }
    };

    /**
     * 描述编辑框内容文本变更监听
     */
    private final TextWatcher descWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Uses the same EmoUtils length measure as onEmoticonClick, so both places apply the
            // 500 limit the same way. Above 500, CommentUtils.trimLeadingEmoticons shortens the
            // text, and the counter shows the cap instead of measuring again.
            int textNum = EmoUtils.getTextLength(s);
            if (textNum > descTextRange.getUpper()) {
                CommentUtils.trimLeadingEmoticons(s, descTextRange.getUpper());
                ReaderToast.makeText(getContext(), "描述最多" + descTextRange.getUpper() + "字", Toast.LENGTH_SHORT).show();
                textNum = descTextRange.getUpper();
            }
            // The title and the description share the one counter view; onEditFocusChange switches
            // it whenever focus moves.
            tvTextNum.setText(getString(com.xx.pay.R.string.index_and_count, textNum, descTextRange.getUpper()));
        }
    };

    /**
     * 编辑框焦点变化监听
     */
    @SuppressLint("NonConstantResourceId")
    private final View.OnFocusChangeListener onFocusChangeListener = this::onEditFocusChange;

    /**
     * 表情选择回调
     */
    private final EmoticonCallback emoticonCallback = new EmoticonCallback() {
        @Override
        public void onHidePopup(EmoticonInfo it) {
        }

        @Override
        public boolean onLongClick(EmoticonInfo emo) {
            return false;
        }

        @Override
        public void onShowPopup(EmoticonInfo info, EmoticonInfo selectedEo, Drawable drawable) {
        }

        @Override
        public void onEmoticonClick(EmoticonInfo emoticon) {
            // Emoticons are inserted only into the description and only when they are system
            // emoticons; a click while the title has focus does nothing.
            if (!etTopicDesc.isFocused() || !(emoticon instanceof SystemEmoticonInfo)) {
                return;
            }

            SystemEmoticonInfo systemEmoticonInfo = (SystemEmoticonInfo) emoticon;
            // The insert is refused when the current length plus the emoticon's own text length
            // would pass 500. For example, 498 plus an emoticon measuring 4 gives 502, so a toast
            // is shown and nothing is inserted.
            if (EmoUtils.getTextLength(etTopicDesc.getText()) + EmoUtils.getTextLength(systemEmoticonInfo.text) > descTextRange.getUpper()) {
                ReaderToast.makeText(getContext(), "描述最多" + descTextRange.getUpper() + "字", Toast.LENGTH_SHORT).show();
            } else {
                // The insert goes through EmoUtils, so the description watcher still sees the
                // change and updates the counter.
                EmoUtils.insertEmoticon(getContext(), etTopicDesc, emoticon);
            }
        }

        @Override
        public void onDeleteClick() {
            // Acts only while the description has focus, and deletes at the cursor through the
            // normal key handling.
            if (etTopicDesc.isFocused()) {
                etTopicDesc.onKeyDown(DEL_KEY_EVENT.getKeyCode(), DEL_KEY_EVENT);
            }
        }
    };

    /**
     * 系统键盘显示监听
     */
    private final ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = this::onGlobalLayout;
    /**
     * The keyboard height is taken as the gap between the root view's height and the bottom of the
     * anchor view inside it. A gap over 50 px counts as shown. Example: a root of 2000 with the
     * anchor bottom at 1200 gives 800, which is stored; a gap of 0 counts as hidden and leaves the
     * stored height unchanged.
     */
    private void onGlobalLayout() {
        int rootHeight = rootView.getHeight();
        Rect bottomAnchorRect = UIUtil.getRectInContainer(viewBottomAnchor, rootView);
        int softInputPanelHeight = rootHeight - bottomAnchorRect.bottom;
        if (softInputPanelHeight > 50) {
            this.softInputPanelHeight = softInputPanelHeight;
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
     * Shows the bottom bar when the keyboard appears. The emoji toggle stays hidden unless the
     * description has focus, which matches onEditFocusChange.
     */
    private void onSoftInputPanelShow() {
        groupBottom.setVisibility(View.VISIBLE);
        if (!etTopicDesc.isFocused()) {
            cbEmojiBtn.setVisibility(View.GONE);
        }
    }
    /**
     * Hiding the keyboard also closes the emoji panel that was sized and placed to cover it.
     */
    private void onSoftInputPanelHide() {
        groupBottom.setVisibility(View.GONE);
        emojiPopup.dismiss();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Systems
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onActivityFinish() {
        super.onActivityFinish();

        // Dismisses the emoji popup so it is not left showing over a closing page.
        emojiPopup.dismiss();

        if (isNeedSaveDraft) {
            // collectData runs here on the calling thread because it reads the views. Only turning
            // the data into JSON and storing it is queued as a ReaderShortTask.
            collectData(topicData);
            ReaderTaskHandler.getInstance().addTask(new ReaderShortTask(this::saveDraft));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getActivity() != null && getActivity().getWindow() != null) {
            // Adjust-resize lets the layout resize when the keyboard opens, and state-visible asks
            // for the keyboard when the page opens.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        return inflater.inflate(R.layout.fragment_book_square_commit_topic, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs first so topicData is non-null before initUi reads it. The views are looked up
        // before initUi, and requestTagList comes last because its result builds chips inside
        // flTagContainer.
        initData();

        rootView = view;
        ivTitleBarBack = view.findViewById(com.qq.reader.ad.R.id.profile_header_left_back);
        tvTitleBarTitle = view.findViewById(R.id.profile_header_title);
        btnTitleBarSubmit = view.findViewById(com.xx.pay.R.id.profile_header_right_button);
        clContent = view.findViewById(R.id.cl_content);
        tvPicBtn = view.findViewById(R.id.tv_pic_btn);
        ivPic = view.findViewById(R.id.iv_pic);
        etTopicTitle = view.findViewById(R.id.et_topic_title);
        etTopicDesc = view.findViewById(R.id.et_topic_desc);
        flTagContainer = view.findViewById(R.id.fl_tag_container);
        tvAddTagBtn = view.findViewById(R.id.tv_add_tag_btn);
        groupBottom = view.findViewById(R.id.group_bottom);
        cbEmojiBtn = view.findViewById(R.id.cb_emoji_btn);
        tvTextNum = view.findViewById(R.id.tv_text_num);
        viewBottomAnchor = view.findViewById(R.id.view_bottom_anchor);

        initUi();

        bindData();

        requestTagList();
    }

    @Override
    public void onLoadFinished() {
    }

    @Override
    public void onLoading() {
    }

    @Override
    public void onPreLoad() {
    }

    ///////////////////////////////////////////////////////////////////////////
    // Methods
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 初始化数据
     */
    private void initData() {
        // Source order is: a TopicData in the entry bundle, then the logged-in user's stored
        // draft, then a new empty TopicData. The topicData == null check keeps a value that is
        // already set from being replaced.
        Bundle params = enterBundle.getBundle(FRAGMENT_PARAMS);

        if (params != null && topicData == null) {
            topicData = params.getParcelable(FRAGMENT_PARAMS_TOPIC_DATA);
        }

        if (topicData == null && LoginManager.isLogin() && !TextUtils.isEmpty(LoginManager.getLoginUser().getUserId())) {
            // Drafts are stored under the user id, so one user's draft is not loaded for another
            // user.
            topicData = TopicData.createFromJsonStr(BookSquareConfig.getTopicDraftJsonStr(LoginManager.getLoginUser().getUserId()));
        }

        // 再次判空，保证topicData不为空
        if (topicData == null) {
            topicData = new TopicData();
        }
    }

    /**
     * 初始化界面
     */
    private void initUi() {
        // Without a context the page cannot be built. Draft saving is turned off so the close does
        // not write a draft from views that were never filled, and the page then finishes.
        Context context = getContext();
        if (context == null) {
            Logger.e(TAG, "initUi | error = no context");
            isNeedSaveDraft = false;
            finishActivity(true);
            return;
        }

        // From here on, every layout pass of the root view runs onGlobalLayout to track the
        // keyboard.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);

        // tagAddBtn
        tvAddTagBtn.setBackground(new BubbleDrawable(ContextCompat.getColor(context, com.xx.pay.R.color.common_color_gray0), YWCommonUtil.dpToPx(8f)));

        // title bar
        ivTitleBarBack.setOnClickListener(onClickListener);
        btnTitleBarSubmit.setText("提交");
        // Submit starts disabled until titleWatcher sees a non-empty title. In the color list the
        // first entry matches the enabled state and the empty state set matches anything else, so
        // a disabled button takes the second color.
        btnTitleBarSubmit.setEnabled(false);
        btnTitleBarSubmit.setTextColor(new ColorStateList(new int[][] { new int[] { android.R.attr.state_enabled }, new int[] {}},
                new int[] { ContextCompat.getColor(context, com.xx.pay.R.color.common_color_gray900), ContextCompat.getColor(context, com.xx.pay.R.color.common_color_gray500) }));
        btnTitleBarSubmit.setVisibility(View.VISIBLE);
        btnTitleBarSubmit.setOnClickListener(onClickListener);
        tvTitleBarTitle.setText("发话题");

        tvPicBtn.setOnClickListener(onClickListener);
        ivPic.setOnClickListener(onClickListener);
        tvAddTagBtn.setOnClickListener(onClickListener);

        StateListDrawable stateDrawable = new StateListDrawable();
        // An empty StateListDrawable draws nothing, which removes the default check mark from the
        // emoji toggle.
        cbEmojiBtn.setButtonDrawable(stateDrawable);
        cbEmojiBtn.setOnCheckedChangeListener(onCheckedChangeListener);

        etTopicTitle.setOnFocusChangeListener(onFocusChangeListener);
        etTopicDesc.setOnFocusChangeListener(onFocusChangeListener);
        etTopicTitle.addTextChangedListener(titleWatcher);
        etTopicDesc.addTextChangedListener(descWatcher);

        // The panel is built once with a 230 dp height; onCheckedChangeListener sets it to the
        // measured keyboard height each time it is shown.
        emojiPopup = new HookPopupWindow(new SystemEmoticonPanel(context, emoticonCallback), ViewGroup.LayoutParams.MATCH_PARENT, YWCommonUtil.dpToPx(230f));

        loadingDialog = new BlueCircleBlackBGDialog(getActivity());
        loadingDialog.setMessage("正在提交...");

        if (!TextUtils.isEmpty(topicData.getTitle())) {
            // The watchers are already attached, so restoring the title runs titleWatcher, which
            // enables submit and updates the counter. The cursor is then moved to the end.
            etTopicTitle.setText(topicData.getTitle());
            etTopicTitle.setSelection(etTopicTitle.length());
        }
        if (!TextUtils.isEmpty(topicData.getDesc())) {
            // The description is stored as text, so the emoticons are parsed back into images at
            // the edit box's own text size.
            etTopicDesc.setText(EmoUtils.parseEmoticons(context, topicData.getDesc(), etTopicDesc.getTextSize(), 0));
        }

        String picUrl = topicData.getPicUrl();
        String picPath = topicData.getPicPath();
        // A remote URL takes priority over a local path. A local path is used only if the file
        // still exists, so a draft whose picture file is gone falls back to the add-picture
        // button. Whichever source is shown is stored under obj_tag for collectData and
        // submitTopic.
        if (!TextUtils.isEmpty(picUrl)) {
            YWImageLoader.loadImage(ivPic, picUrl, YWImageOptionUtil.getInstance().defaultConfig());
            ivPic.setTag(com.xx.pay.R.string.obj_tag, picUrl);
            ivPic.setVisibility(View.VISIBLE);
            tvPicBtn.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(picPath) && picPath != null && new File(picPath).exists()) {
            YWImageLoader.loadImage(ivPic, picPath, YWImageOptionUtil.getInstance().defaultConfig());
            ivPic.setTag(com.xx.pay.R.string.obj_tag, picPath);
            ivPic.setVisibility(View.VISIBLE);
            tvPicBtn.setVisibility(View.GONE);
        } else {
            ivPic.setVisibility(View.GONE);
            tvPicBtn.setVisibility(View.VISIBLE);
        }

        // 最多只能显示maxTagSelectCount个标签容器，数量会在请求标签数据成功后初始化
        flTagContainer.setVisibility(View.GONE);
    }

    /**
     * 初始化标签容器
     */
    private void initTagView() {
        // Runs on the UI thread after the tag list arrives. It builds min(5, tagCount) chips that
        // all share the id tv_book_square_tag, so onViewClick handles any of them the same way.
        // For example, 3 tags give 3 chips and 30 tags give 5.
        Context context = getContext();
        if (context == null) {
            Logger.e(TAG, "initTagView | context is null");
            isNeedSaveDraft = false;
            finishActivity(true);
            return;
        }

        int tagCount = tagItemList.size();
        Logger.i(TAG, "initTagView | tagItemCount = " + tagCount, true);

        TextView tvTag;
        for (int i = 0; i < Math.min(maxTagSelectCount, tagCount); i++) {
            tvTag = new HookTextView(new ContextThemeWrapper(context, com.xx.pay.R.style.common_textview_single_line));
            tvTag.setId(R.id.tv_book_square_tag);
            tvTag.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tvTag.setTextSize(TypedValue.COMPLEX_UNIT_PX, YWKotlinExtensionKt.getDimension(com.xx.pay.R.dimen.text_size_class_3, context));
            tvTag.setTextColor(ContextCompat.getColor(context, com.xx.pay.R.color.common_color_blue500));
            tvTag.setPadding(YWCommonUtil.dpToPx(13f), YWCommonUtil.dpToPx(9f), YWCommonUtil.dpToPx(10f), YWCommonUtil.dpToPx(9f));
            // The chip background is the blue text color at 8% alpha.
            tvTag.setBackground(new BubbleDrawable(YWKotlinExtensionKt.adjustColorAlpha(YWKotlinExtensionKt.getColorFromRes(com.xx.pay.R.color.common_color_blue500, context), 0.08f), YWCommonUtil.dpToPx(8f)));
            tvTag.setCompoundDrawablePadding(YWCommonUtil.dpToPx(2f));
            Drawable closeDrawable = YWKotlinExtensionKt.getDrawableFromRes(R.drawable.feed_ic_close, context);
            closeDrawable = KotlinExtensionKt.getTintedDrawable(closeDrawable, YWKotlinExtensionKt.getColorFromRes(com.xx.pay.R.color.common_color_blue500, context));
            // The close icon, tinted to the text color, sits on the right to show that tapping the
            // chip removes the tag.
            tvTag.setCompoundDrawablesWithIntrinsicBounds(null, null, closeDrawable, null);
            tvTag.setVisibility(View.GONE);

            // Chips are added to the pool and to the layout in the same order, so pool index and
            // on-screen position match.
            selectedTagViewList.add(tvTag);
            flTagContainer.addView(tvTag);
            tvTag.setOnClickListener(onClickListener);
        }

        // Sends event 1000 directly so the chips show the current selection, which may have come
        // from the draft, without waiting for the dialog.
        tagEventReceiver.onEvent(1000, null);
    }

    /**
     * 将数据和控件进行绑定
     */
    private void bindData() {
        StatisticsBinder.bindPageStat(rootView, new AppStaticPageStat("topic_publisher_page"));

        AppStaticButtonStat picStatic = new AppStaticButtonStat("add_cover");
        // The cover image and the add-picture button share one stat object, so both report as
        // add_cover.
        StatisticsBinder.bindButtonStat(ivPic, picStatic);
        StatisticsBinder.bindButtonStat(tvPicBtn, picStatic);
        StatisticsBinder.bindButtonStat(tvAddTagBtn, new AppStaticButtonStat("add_bookmark"));

        StatisticsBinder.bindButtonStat(ivTitleBarBack, new AppStaticButtonStat("return"));
        StatisticsBinder.bindButtonStat(btnTitleBarSubmit, new AppStaticButtonStat("submit"));
    }

    /**
     * 检测是否可以提交
     */
    private boolean checkCanSubmit() {
        boolean canSubmit = true;

        // Only Han characters are counted, so the title needs at least 5 of them. For example, a
        // 12-character title with 4 Han characters and 8 Latin letters is refused, while the
        // watcher's 22 cap counts every character.
        int titleLength = CommentUtils.getHanCharCount(etTopicTitle.getText());
        if (titleLength < titleTextRange.getLower()) {
            ReaderToast.makeText(getContext(), "标题最少" + titleTextRange.getLower() + "个汉字", Toast.LENGTH_SHORT).show();
            canSubmit = false;
        }

        return canSubmit;
    }

    /**
     * 编辑框焦点变化回调
     */
    private void onEditFocusChange(View v, boolean hasFocus) {
        // Only gaining focus matters. For the title, the emoji toggle is hidden and unchecked and
        // the panel is closed, because emoticons go only into the description. In both cases the
        // shared counter switches to the focused field's length and limit.
        if (hasFocus) {
            switch (v.getId()) {
                case R.id.et_topic_title:
                    cbEmojiBtn.setVisibility(View.GONE);
                    cbEmojiBtn.setChecked(false);
                    emojiPopup.dismiss();
                    tvTextNum.setText(getString(com.xx.pay.R.string.index_and_count, etTopicTitle.length(), titleTextRange.getUpper()));
                    break;
                case R.id.et_topic_desc:
                    cbEmojiBtn.setVisibility(View.VISIBLE);
                    tvTextNum.setText(getString(com.xx.pay.R.string.index_and_count, EmoUtils.getTextLength(etTopicDesc.getText()), descTextRange.getUpper()));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 控件点击处理流程
     */
    @SuppressLint("NonConstantResourceId")
    private void onViewClick(View v) {
        // One handler for every clickable view, chosen by id. Every click, handled or not, is
        // reported to EventTrackAgent at the end.
        switch (v.getId()) {
            case R.id.tv_add_tag_btn: // 点击 + 添加图书标签
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    // The dialog gets the shared tagItemList, the cap of 5 and tagEventReceiver,
                    // which redraws the chips when it reports code 1000.
                    new BookSquareTagSelectorDialog(activity, tagItemList, maxTagSelectCount, tagEventReceiver).show();
                }
                break;
            case R.id.tv_book_square_tag: // 点击 选中的标签 取消显示
                Object tagObj = v.getTag(com.xx.pay.R.string.obj_tag);
                if (tagObj instanceof BookSquareTagSelectorDialog.TagItem) {
                    BookSquareTagSelectorDialog.TagItem tagItem = (BookSquareTagSelectorDialog.TagItem) tagObj;
                    Logger.i(TAG, "onClick | deselect tag " + tagItem.toString(), true);
                    // Clearing the flag on the shared TagItem is what removes the tag from the
                    // submission, because collectData reads the selection from tagItemList. The
                    // chip is only hidden here; the next event 1000 packs the chips again.
                    tagItem.setSelected(false);
                    v.setVisibility(View.GONE);
                }
                break;
            case R.id.iv_pic: // 添加图片
            case R.id.tv_pic_btn:
                Logger.i(TAG, "onClick | select picture", true);
                ImagePicker imagePicker = ImagePicker.getInstance();
                // The picker is a shared instance, so its crop and output settings are applied on
                // every open. A square focus of IMAGE_CROP_SIZE is saved as a 200 by 200 output.
                imagePicker.setCrop(true);
                imagePicker.setStyle(CropImageView.Style.RECTANGLE);
                imagePicker.reset();
                imagePicker.setFocusWidth(CommonConstant.IMAGE_CROP_SIZE);
                imagePicker.setFocusHeight(CommonConstant.IMAGE_CROP_SIZE);
                imagePicker.setOutputWidth(200);
                imagePicker.setOutputHeight(200);
                imagePicker.setSaveRectangle(true);
                imagePicker.addEventReceiver(imagePickerEventReceiver);
                imagePicker.startPick(this);
                break;
            case com.xx.pay.R.id.profile_header_right_button: // 标题 提交按钮
                // checkCanSubmit shows its own toast when it refuses.
                if (checkCanSubmit()) {
                    submitTopic();
                }
                break;
            case com.qq.reader.ad.R.id.profile_header_left_back: // 标题 返回按钮
                // Keeps the draft-saving flag as it is, so a successful submit still skips the
                // draft.
                finishActivity(false);
                break;
            default:
                break;
        }
        EventTrackAgent.onClick(v);
    }

    /**
     * 清除话题草稿
     */
    private void clearDraft() {
        // Removes only the current user's draft; when nobody is logged in there is no key to
        // remove.
        if (LoginManager.isLogin() && !TextUtils.isEmpty(LoginManager.getLoginUser().getUserId())) {
            BookSquareConfig.removeTopicDraft(LoginManager.getLoginUser().getUserId());
        }
    }

    /**
     * 采集数据从界面到对象
     */
    private void collectData(TopicData topicData) {
        // Copies the views into the given TopicData. For the picture, only a visible ivPic with a
        // String tag counts. A valid URL goes to picUrl and anything else to picPath, and the
        // other field is left as it was.
        topicData.setTitle(etTopicTitle.getText().toString());
        // toString keeps the emoticons in their text form, which initUi parses back into images.
        topicData.setDesc(etTopicDesc.getText().toString());

        Object tagObj = ivPic.getTag(com.xx.pay.R.string.obj_tag);
        if (ivPic.getVisibility() == View.VISIBLE && tagObj instanceof String) {
            String picUrl = (String) tagObj;
            if (YWNetUtil.isValidUrl(picUrl)) {
                topicData.setPicUrl(picUrl);
            } else {
                topicData.setPicPath(picUrl);
            }
        }

        List<BookSquareTagSelectorDialog.TagItem> selectedTagList = topicData.getSelectedTagList();
        // The selected list is rebuilt from tagItemList on every call, in list order, so tags that
        // were deselected are dropped as well.
        selectedTagList.clear();
        for (BookSquareTagSelectorDialog.TagItem tag : tagItemList) {
            if (tag.getSelected()) {
                selectedTagList.add(tag);
            }
        }

        Logger.i(TAG, "collectData | topicData = " + topicData.toString());
    }

    /**
     * 保存草稿
     */
    private void saveDraft() {
        if (LoginManager.isLogin() && !TextUtils.isEmpty(LoginManager.getLoginUser().getUserId())) {
            // The draft is skipped when nobody is logged in or when toJson returns null.
            JSONObject jsonObject = topicData.toJson();
            if (jsonObject != null) {
                BookSquareConfig.setTopicDraftJsonStr(LoginManager.getLoginUser().getUserId(), jsonObject.toString());
            }
        }
    }

    /**
     * 提交话题到服务端
     */
    private void submitTopic() {
        Logger.i(TAG, "submitTopic | start", true);
        // Collects first so the request uses the current input, then shows the loading dialog. A
        // visible local path is uploaded before posting, while a URL or no picture posts at once.
        // Every outcome of the upload and the post later dismisses the dialog.
        collectData(topicData);
        loadingDialog.show();
        Object picTag = ivPic.getTag(com.xx.pay.R.string.obj_tag);
        if (ivPic.getVisibility() == View.VISIBLE && picTag instanceof String && !YWNetUtil.isValidUrl((String) picTag)) {
            uploadPic((String) picTag);
        } else {
            submitTopic(topicData);
        }
    }

    /**
     * 上传图片
     */
    private void uploadPic(String picPath) {
        // The single path is wrapped in an ImageItem list for UploadCommentPicTask with the
        // book_square_topic type. On success the returned URL replaces the local one and the post
        // continues.
        List<ImageItem> itemList = new ArrayList<>(1);
        ImageItem item = new ImageItem();
        item.path = picPath;
        itemList.add(item);

        Logger.i(TAG, "uploadPic: start | picPath = " + picPath);
        UploadCommentPicTask task = new UploadCommentPicTask(itemList, "book_square_topic", new UploadCommentPicTask.UploadImgCallback() {
            @Override
            public void onFailed(Exception e) {
                Logger.e(TAG, "uploadPic | failed, error = " + e.getMessage());
                QRToastUtil.showFailed();
                loadingDialog.safeDismiss();
            }

            @Override
            public void onSuccess(String uploadUrls) {
                // Expects a JSON array whose first object has a non-empty "url". An empty string,
                // empty array, missing object or parse error all go to onFailed, which dismisses
                // the dialog.
                if (TextUtils.isEmpty(uploadUrls)) {
                    onFailed(new Exception("uploadUrls is null or empty"));
                    return;
                }

                String picUrl;
                try {
                    // An input that is not a JSON array throws here and goes to onFailed through
                    // the catch.
                    JSONArray jsonArray = new JSONArray(uploadUrls);
                    picUrl = null;
                    if (jsonArray.length() > 0) {
                        JSONObject jsonObject = jsonArray.optJSONObject(0);
                        if (jsonObject != null) {
                            picUrl = jsonObject.optString("url", "");
                        }
                    }
                } catch (Exception e) {
                    onFailed(e);
                    return;
                }

                if (TextUtils.isEmpty(picUrl)) {
                    onFailed(new Exception("picUrl is null or empty"));
                    return;
                }

                // Set directly on topicData so the post below carries the URL; wrapToJson sends
                // picUrl and never picPath.
                topicData.setPicUrl(picUrl);

                final String picUrlFinal = picUrl;
                // The view tag is updated through post so the change happens on the UI thread.
                // Once the tag holds a URL, another submit after a failed post does not upload the
                // picture again.
                ivPic.post(() -> setPicTag(picUrlFinal));

                Logger.i(TAG, "uploadPic | success, picUrl = " + picUrl);
                submitTopic(topicData);
            }

            private void setPicTag(String picUrl) {
                ivPic.setTag(com.xx.pay.R.string.obj_tag, picUrl);
            }
        });

        ReaderTaskHandler.getInstance().addTask(task);
    }

    /**
     * 提交话题到服务端
     */
    private void submitTopic(TopicData topicData) {
        // Without an activity the post is abandoned, with a failure toast and the dialog
        // dismissed.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            Logger.e(TAG, "submitTopic | error = activity is null");
            QRToastUtil.showFailed();
            loadingDialog.safeDismiss();
            return;
        }

        Logger.i(TAG, "submitTopic | start commit topic");

        // Posts the body built by wrapToJson. A response code of 0 means success; any other code
        // shows the server's msg, or a generic failure when msg is empty.
        String jsonStr = wrapToJson(topicData);
        BookSquareCommitTopicTask task = new BookSquareCommitTopicTask(jsonStr, new ReaderJSONNetTaskListener() {

            @Override
            public void onConnectionError(ReaderProtocolTask hljHttpTask, Exception e) {
                Logger.e(TAG, "submitTopic | connect error = " + e.getMessage());
                QRToastUtil.showNetError();
                loadingDialog.safeDismiss();
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask hljHttpTask, String info, long resultCode) {
                try {
                    JSONObject respJsonObj = new JSONObject(info);
                    // A missing code reads as -1, so a reply without one is treated as a failure.
                    int errorCode = respJsonObj.optInt("code", -1);
                    String errorMsg = respJsonObj.optString("msg", "");

                    if (errorCode == 0) {
                        // Cleared before data is parsed, so even if data is missing and the catch
                        // shows a failure, closing the page does not save a draft of the topic
                        // that was already posted.
                        isNeedSaveDraft = false;

                        JSONObject resultDataJsonObj = respJsonObj.optJSONObject("data");
                        if (resultDataJsonObj == null) {
                            throw new NullPointerException("resultDataJsonObj is null");
                        }

                        topicData.setId(resultDataJsonObj.optString("topicId", ""));
                        // The server's id, prefer and picUrl overwrite the local values, so the
                        // topic page and any returned result carry the server's version.
                        topicData.setPrefer(resultDataJsonObj.optInt("prefer", 1));
                        topicData.setPicUrl(resultDataJsonObj.optString("picUrl", ""));

                        QRToastUtil.show("发表成功");

                        FragmentActivity eventReceiverTaker = getActivity();
                        // activityEventReceiver is added before the jump so the topic page's
                        // result reaches onActivityEvent; a host that is not a ReaderBaseActivity
                        // stays on this page.
                        if (eventReceiverTaker instanceof ReaderBaseActivity) {
                            ((ReaderBaseActivity) eventReceiverTaker).addEventReceiver(activityEventReceiver);

                            BookSquareBridge.jumpToTopicMain(getActivity(), topicData);
                        }

                        // The stored draft is removed whether or not the topic page could be
                        // opened.
                        clearDraft();
                    } else {
                        if (!TextUtils.isEmpty(errorMsg)) {
                            Logger.e(TAG, "submitTopic | error = " + errorMsg);
                            QRToastUtil.show(errorMsg);
                        } else {
                            Logger.e(TAG, "submitTopic | unknown error");
                            QRToastUtil.showFailed();
                        }
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "submitTopic | error = " + e.getMessage());
                    QRToastUtil.showFailed();
                } finally {
                    // The dialog is dismissed on success, on an error code and on a parse failure
                    // alike.
                    loadingDialog.safeDismiss();
                }
            }
        });
        ReaderTaskHandler.getInstance().addTask(task);
    }

    /**
     * 将话题数据包转为JSON
     */
    private String wrapToJson(TopicData topicData) {
        // Body fields are title, content (the description), picUrl and tagIds from combineTagId.
        // On a JSON error this logs and returns null.
        try {
            JSONObject rootJsonObj = new JSONObject();
            rootJsonObj.put("title", topicData.getTitle());
            rootJsonObj.put("content", topicData.getDesc());
            rootJsonObj.put("picUrl", topicData.getPicUrl());
            rootJsonObj.put("tagIds", topicData.combineTagId());
            String jsonStr = rootJsonObj.toString();

            Logger.i(TAG, "wrapToJson | jsonStr = " + jsonStr);
            return jsonStr;
        } catch (Exception e) {
            Logger.e(TAG, "wrapToJson | error = " + e.getMessage());
            return null;
        }
    }

    /**
     * 请求图书标签列表数据
     */
    private void requestTagList() {
        // Fetches the selectable tags and rebuilds tagItemList. A non-zero code or bad JSON is
        // only logged, and the tag area then stays hidden.
        Logger.i(TAG, "requestTagList: start", true);
        BookSquareRequestTopicTagTask task = new BookSquareRequestTopicTagTask(new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(ReaderProtocolTask hljHttpTask, Exception e) {
                // A connection error leaves the tag area hidden.
                Logger.e(TAG, "requestTag | connect error = " + e.getMessage());
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask hljHttpTask, String info, long resultCode) {
                try {
                    List<BookSquareTagSelectorDialog.TagItem> selectedTagList = topicData.getSelectedTagList();
                    JSONObject jsonObject = new JSONObject(info);
                    int errorCode = jsonObject.optInt("code", -1);
                    if (errorCode != 0) {
                        throw new Exception("resultCode = " + errorCode);
                    }

                    JSONArray dataJsonArray = jsonObject.optJSONArray("data");
                    if (dataJsonArray != null) {
                        // The old list is cleared only once a data array is present, so a reply
                        // without data keeps the previous tags.
                        tagItemList.clear();

                        int tagCount = dataJsonArray.length();
                        Logger.i(TAG, "requestTagList: success | tagCount = " + tagCount, true);
                        for (int i = 0; i < tagCount; i++) {
                            BookSquareTagSelectorDialog.TagItem tagItem = BookSquareTagSelectorDialog.TagItem.createFromJson(dataJsonArray.optJSONObject(i));
                            if (tagItem != null) {
                                // A server tag found in the draft's selected list by indexOf, and
                                // so by TagItem.equals, is replaced by the draft item's
                                // copy(tagItem) result and marked selected.
                                int selectedIndex = selectedTagList.indexOf(tagItem);
                                if (selectedIndex >= 0) {
                                    tagItem = selectedTagList.get(selectedIndex).copy(tagItem);
                                    tagItem.setSelected(true);
                                    Logger.i(TAG, "requestTagList | selectedTag = " + tagItem.toString());
                                }
                                tagItemList.add(tagItem);
                            }
                        }

                        // Draft tags the server no longer lists are inserted at the front.
                        // Example: draft selection A and Z, server list A, B, C; A comes back
                        // selected from the server list, and Z is inserted at index 0, giving Z,
                        // A, B, C.
                        for (BookSquareTagSelectorDialog.TagItem localTag : selectedTagList) {
                            if (!tagItemList.contains(localTag)) {
                                Logger.i(TAG, "requestTagList | localTag = " + localTag.toString());
                                tagItemList.add(0, localTag);
                            }
                        }

                        // Showing the container and building the chips are posted to the UI
                        // thread.
                        flTagContainer.post(this::showTagContainer);
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "requestTag | error = " + e.getMessage());
                }
            }

            // Shows the container, then builds the chips from the filled tagItemList.
            private void showTagContainer() {
                flTagContainer.setVisibility(View.VISIBLE);
                initTagView();
            }
        });
        ReaderTaskHandler.getInstance().addTask(task);
    }

    /**
     * 点击监听，响应元件点击事件
     */
    @SuppressLint("NonConstantResourceId")
    private final View.OnClickListener onClickListener = this::onViewClick;
}
