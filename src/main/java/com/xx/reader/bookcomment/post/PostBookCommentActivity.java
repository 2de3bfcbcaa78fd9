/*
 * A screen for writing and publishing a post about the book named by the cbid extra, with a title
 * and content field that have live counters, up to nine attached images and an optional topic type
 * chosen from a horizontal list. onCreate builds the views, then observes topic types, loads any
 * saved draft and only then requests topic types, so LiveData results find the adapters and lists
 * in place. Publishing goes through a UGC permission check, a length check and the ViewModel post.
 * Finishing with any text or image saves a draft unless a post has just succeeded. Adding images
 * passes through a storage-permission flow before the shared ImagePicker reports back in
 * onSelected.
 */
package com.xx.reader.bookcomment.post;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.StringRes;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.imagepicker.ImagePicker;
import com.qq.reader.common.imagepicker.bean.ImageItem;
import com.qq.reader.common.permission.IDismissCallback;
import com.qq.reader.common.permission.PermissionJumpCompat;
import com.qq.reader.common.permission.PermissionUtil;
import com.qq.reader.common.permission.PermissionUtils;
import com.qq.reader.common.permission.ReqPermissionRecord;
import com.qq.reader.common.stat.StatisticsUtils;
import com.qq.reader.common.stat.spider.AppStaticButtonStat;
import com.qq.reader.common.stat.spider.AppStaticPageStat;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;
import com.qq.reader.utils.comment.CommentUtils;
import com.qq.reader.view.ProgressDialogHelper;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.votedialogfragment.CustomTypefaceSpan;
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.xx.reader.R;
import com.xx.reader.api.listener.CommonCallback;
import com.xx.reader.bookcomment.detail.bean.BaseResponse;
import com.xx.reader.bookcomment.post.db.BookCommentDraft;
import com.qq.reader.common.utils.ReaderFileUtils;
import com.xx.reader.common.utils.TextWatcherImpl;
import com.xx.reader.ugc.UgcService;
import com.xx.reader.ugc.bookclub.adapter.TopicTypeAdapter;
import com.xx.reader.ugc.bookclub.bean.TopicType;
import com.ixlefen.baseutil.JsonUtilKt;
import com.ixlefen.baseutil.YWCollectionUtil;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.baseutil.YWResUtil;
import com.ixlefen.component.rdm.RDM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class PostBookCommentActivity extends ReaderBaseActivity implements View.OnClickListener, ImagePicker.OnSelectedReceiver {
    private static final String TAG = "PostBookCommentActivity";
    public static final String CBID_KEY = "cbid";

    //父Activity来源
    public static final String COME_ACTIVITY = "comeActivity"; // key
    public static final int BOOK_COMMENT_POST = 5000;
    public static final int DISCUSS_POST = 5003;
    public static final String TOPIC_TYPE = "topic_type";
    public static final String TOPIC_NAME = "topic_name";

    private View layoutRoot;
    private ImageView closeButton;
    private EditText titleEdit;
    private EditText contentEdit;
    private TextView titleCount;
    private TextView contentCount;
    private TextView publishButton;
    private ImageView pickImageButton;
    private RecyclerView pickedImageList;
    private PickedImageGridAdapter pickedImageAdapter;
    private View clearArea;//点击输入框以外的区域则手动弹起键盘
    private PostBookCommentViewModel viewModel;
    private String cbId;
    private RecyclerView topicTypeList;
    private TopicTypeAdapter topicTypeAdapter;

    /**
     * Marks the start and end of each storage-permission request, so onRequestPermissionsResult
     * can ask whether a denial was permanent or whether another request is allowed.
     */
    private ReqPermissionRecord permissionRecord = new ReqPermissionRecord();

    /**
     * This one list is shared by reference with pickedImageAdapter and is also handed to the
     * picker, the draft and the post call. Every change is made in place and followed by
     * notifyDataSetChanged and updateImageButtonTint, so the grid and the add button's tint stay
     * in step.
     */
    private ArrayList<ImageItem> selectedImages = new ArrayList<>();

    private int topicType = -1;
    private String topicName = "";

    /**
     * The same instance is given to TopicTypeAdapter, so new data is copied into it with clear and
     * addAll rather than by assigning a new list.
     */
    private List<TopicType.FirstLevelType> firstLevelTypes = new ArrayList<>();

    /**
     * getSelectedTag checks this list before the first-level types, so a selected second-level tag
     * takes priority.
     */
    private List<TopicType.SecondLevelTag> secondLevelTags = new ArrayList<>();
    private TopicType.FinalSendTag finalSendTag = new TopicType.FinalSendTag();

    /**
     * Cleared only after a successful post, so the finish override does not save already published
     * text as a draft.
     */
    private boolean shouldSaveDraft = true;


    private void setupTopicTypes() {
        topicTypeList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        topicTypeAdapter = new TopicTypeAdapter(this, firstLevelTypes, cbId);
        topicTypeList.setAdapter(topicTypeAdapter);
        // Tapping a type toggles it and deselects all others, so at most one stays selected.
        // Example: A is selected and B is tapped: A becomes false, the content hint changes to B's
        // default text, and B becomes true. Tapping B again resets the hint to post_hint and
        // deselects B. The tapped item's old state is read before setSelected changes it.
        topicTypeAdapter.setOnClickAction(new Function1<TopicType.FirstLevelType, Unit>() {
            @Override
            public Unit invoke(TopicType.FirstLevelType firstLevelType) {

                for (TopicType.FirstLevelType aLev : firstLevelTypes) {
                    if (aLev.equals(firstLevelType)) {
                        if (!firstLevelType.getSelected()) {
                            contentEdit.setHint(aLev.getDefaultText());
                        } else {
                            contentEdit.setHint(R.string.post_hint);
                        }
                        aLev.setSelected(!firstLevelType.getSelected());
                    } else {
                        aLev.setSelected(false);
                    }

                }
                // Two rows can change in one tap (the old and the new selection), so the whole
                // list is refreshed.
                topicTypeAdapter.notifyDataSetChanged();
                return null;
            }

        });
    }

    private void observeTopicTypes() {
        if (viewModel != null) {
            viewModel.topicTypeLiveData.observe(this, new Observer<TopicType>() {
                @Override
                public void onChanged(TopicType topicType) {
                    // Null data, or an empty type list, only leaves the current list as it is.
                    if (topicType == null) {
                        Logger.i(TAG, "\u6CA1\u6709\u5E16\u5B50\u7C7B\u578B\u6570\u636E"); //没有帖子类型数据
                    } else {
                        List<TopicType.FirstLevelType> firstLevels = topicType.getPostTypeList();
                        if (YWCollectionUtil.INSTANCE.isNotEmpty(firstLevels)) {
                            firstLevelTypes.clear();
                            firstLevelTypes.addAll(firstLevels);

                            if (topicTypeAdapter != null) {
                                topicTypeAdapter.notifyDataSetChanged();
                            }
                        }

                    }

                }
            });
        }
    }

    private void setupKeyboardBehavior() {

        // Focus is requested on a later message-loop pass and the keyboard 250 ms later, so
        // showSoftInput runs after the field already holds focus.
        contentEdit.post(new Runnable() {
            @Override
            public void run() {
                contentEdit.requestFocus();
            }
        });

        contentEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                YWCommonUtil.showSoftInput(contentEdit, PostBookCommentActivity.this);
            }
        }, 250L);

        // A tap on the area outside the fields reopens the keyboard for whichever field has focus;
        // if neither has focus, nothing is shown.
        clearArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.i(TAG, "点击，手动弹起软键盘");
                if (!isFinishing()) {
                    if (contentEdit.hasFocus()) {
                        Logger.i(TAG, "点击，contentEditText 有焦点，弹起软键盘");
                        YWCommonUtil.showSoftInput(contentEdit, PostBookCommentActivity.this);
                    } else if (titleEdit.hasFocus()) {
                        Logger.i(TAG, "点击，titleEditText 有焦点，弹起软键盘");
                        YWCommonUtil.showSoftInput(titleEdit, PostBookCommentActivity.this);
                    }
                }
                EventTrackAgent.onClick(v);
            }
        });
    }

    private void submitPost() {

        // The content must count at least 10 after trimming and must not be only punctuation or
        // digits. This is checked before the progress dialog appears, so a rejected post shows
        // only the toast.
        if (!hasMinLength(contentEdit, 10) || CommentUtils.isPunctuationOrDigit(contentEdit.getText().toString())) {
            ReaderToast.makeTextWithMessage(this, "帖子最少10个字哦，多说几句吧～", Toast.LENGTH_SHORT).show();
            return;
        }
        showProgress("发送中...");
        String content = contentEdit.getText().toString();
        String title = titleEdit.getText().toString();

        // With no topic selected, getSelectedTag returns null and a default FinalSendTag is sent
        // instead, so the post still goes out.
        TopicType.FinalSendTag sendTag = getSelectedTag();
        if (sendTag == null) {
            sendTag = new TopicType.FinalSendTag();
        }

        // Each submit observes a new LiveData from postComment. A null response only closes the
        // progress dialog.
        viewModel.postComment(this, sendTag.getPostType(), sendTag.getPostTag(), cbId, title, content, selectedImages).observe(this, new Observer<BaseResponse>() {
            @Override
            public void onChanged(BaseResponse response) {
                progressCancel();
                if (response != null) {
                    // Code 0 is success. shouldSaveDraft is cleared before finish so that the
                    // finish override skips saving a draft.
                    if (response.getCode() == 0) {
                        ReaderToast.makeTextWithMessage(PostBookCommentActivity.this, "发表成功", 1).show();
                        Logger.i(TAG, "post comment success!", true);
                        PostBookCommentActivity.this.setResult(RESULT_OK);
                        shouldSaveDraft = false;
                        PostBookCommentActivity.this.finish();
                    } else {
                        Logger.i(TAG, "post comment failed! " + response.getCode() + " " + response.getMsg(), true);
                        Map<String, String> data = new HashMap<>();
                        data.put("postCommentFailed", response.getCode() + " " + response.getMsg());
                        RDM.stat("postCommentFailed", data, PostBookCommentActivity.this);
                        ReaderToast.makeTextWithMessage(PostBookCommentActivity.this, response.getMsg(), 1).show();
                    }
                }
            }
        });
    }

    private void loadDraft() {
        // A null draft leaves the fields untouched. Otherwise the images are cleared and refilled
        // in place so the adapter's list reference stays valid. The setText calls fire the text
        // watchers, which refresh the counters and the publish button state.
        viewModel.getDraft(cbId).observe(this, new Observer<BookCommentDraft>() {
            @Override
            public void onChanged(BookCommentDraft draft) {
                if (draft != null) {
                    titleEdit.setText(draft.getTitle());
                    contentEdit.setText(draft.getContent());
                    selectedImages.clear();
                    selectedImages.addAll(draft.getImageList());

                    pickedImageAdapter.notifyDataSetChanged();
                    updateImageButtonTint();
                }
            }
        });
    }


    private void openImagePicker() {
        // The picker is a shared instance, so this activity registers itself as receiver on each
        // open. The current selection is passed in, and onSelected later replaces the whole list
        // with the result. The limit of 9 matches the checks in checkPermissionAndPick and
        // updateImageButtonTint.
        ImagePicker picker = ImagePicker.getInstance();
        picker.setSelectedReceiver(this);
        picker.setMultiMode(true);
        picker.setSelectLimit(9);
        picker.startPick(this, selectedImages);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void updateImageButtonTint() {
        // At nine or more images the add button is tinted the lighter gray300, otherwise gray500.
        if (selectedImages.size() >= 9) {
            int color = YWResUtil.getColor(this, com.xx.reader.R.color.common_color_gray300);
            pickImageButton.setImageTintList(ColorStateList.valueOf(color));
        } else {
            int color = YWResUtil.getColor(this, com.xx.reader.R.color.common_color_gray500);
            pickImageButton.setImageTintList(ColorStateList.valueOf(color));
        }
    }

    private void initView() {
        // The ViewModel is created first, because observeTopicTypes, loadDraft and
        // requestTopicTypes, called after initView, all need it.
        viewModel = new ViewModelProvider(this).get(PostBookCommentViewModel.class);

        layoutRoot = findViewById(R.id.layout_postmain);
        closeButton = findViewById(R.id.v_close);
        clearArea = findViewById(R.id.xx_view_clear_area);


        titleEdit = findViewById(R.id.et_input_title);
        contentEdit = findViewById(R.id.et_input_content);
        titleCount = findViewById(R.id.tv_title_count);
        contentCount = findViewById(R.id.tv_content_count);
        publishButton = findViewById(R.id.tv_publish);
        // Starts unselected; the content watcher selects it once the content reaches the 10-count
        // minimum.
        publishButton.setSelected(false);

        pickImageButton = findViewById(R.id.v_pick_img);
        //埋点逻辑
        StatisticsBinder.bind(
                layoutRoot,
                new AppStaticPageStat("posts_publish_page", buildPageStatJson())
        );
        // cbId is already read from the intent when this runs, so the add_pic stat carries the
        // book id.
        StatisticsBinder.bind(
                pickImageButton,
                new AppStaticButtonStat("add_pic", StatisticsUtils.toStatParam(cbId))
        );
        // buildPublishStatJson runs inside collect, so the JSON is computed each time collect is
        // called, not here at setup.
        StatisticsBinder.bind(publishButton,
                new IStatistical() {
                    @Override
                    public void collect(DataSet ds) {
                        ds.put("dt", "button");
                        ds.put("did", "publish");
                        ds.put("x2", "3");
                        ds.put("x5", buildPublishStatJson());
                    }
                });

        pickedImageList = findViewById(R.id.rv_picked_img);

        closeButton.setOnClickListener(this);
        pickImageButton.setOnClickListener(this);
        publishButton.setOnClickListener(this);
        // Three columns, so nine images fill three rows.
        pickedImageList.setLayoutManager(new GridLayoutManager(this, 3));
        pickedImageAdapter = new PickedImageGridAdapter();
        pickedImageAdapter.setImages(selectedImages);
        pickedImageAdapter.setFromPage(cbId);

        // Set before setAdapter, so every holder the adapter creates gets this listener.
        pickedImageAdapter.setItemClickListener(new PickedImageGridAdapter.PickedImageItemClickListener() {
            @Override
            public void onDeleteClick(ImageItem item) {
                // remove(Object) drops the first element equal to the tapped item.
                selectedImages.remove(item);
                pickedImageAdapter.notifyDataSetChanged();
                updateImageButtonTint();
            }
        });
        pickedImageList.setAdapter(pickedImageAdapter);

        // The counters are drawn once at setup, for example 0/1000, before any typing.
        updateCountText(contentEdit, contentCount, 1000);

        setupKeyboardBehavior();

        updateCountText(titleEdit, titleCount, 30);
        titleEdit.addTextChangedListener(new TextWatcherImpl() {
            @Override
            public void afterTextChanged(Editable editable) {
                // 超出了显示最多字的话
                if (!updateCountText(titleEdit, titleCount, 30)) {
                    // Reached only when the title counts more than 30. The editable and the limit
                    // go to trimLeadingEmoticons, and this call leaves the counter text unchanged.
                    CommentUtils.trimLeadingEmoticons(editable, 30);
                }
            }
        });

        contentEdit.addTextChangedListener(new TextWatcherImpl() {
            @Override
            public void afterTextChanged(Editable editable) {

                // The publish button's selected state follows the same 10-count rule that
                // submitPost enforces.
                if (hasMinLength(contentEdit, 10)) {
                    publishButton.setSelected(true);
                } else {
                    publishButton.setSelected(false);
                }
                // 超出了显示最多字的话
                if (!updateCountText(contentEdit, contentCount, 1000)) {
                    // Same handling as the title, with a limit of 1000.
                    CommentUtils.trimLeadingEmoticons(editable, 1000);
                }
            }
        });

        // Found only here, after the other views, so setupTopicTypes builds the adapter on
        // firstLevelTypes while that list is still empty.
        topicTypeList = findViewById(R.id.rv_topic_type);
        setupTopicTypes();
    }


    private CharSequence buildCountSpan(String text) {
        // Empty text gives an empty CharSequence. Otherwise the whole string gets a single
        // CustomTypefaceSpan.
        if (TextUtils.isEmpty(text)) {
            return "";
        } else {
            SpannableString spannable = new SpannableString(text);
            spannable.setSpan(new CustomTypefaceSpan(Utility.getTypeface("100", true)),
                    0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            return spannable;
        }
    }

    private void closePage() {
        finish();
    }

    /**
     * Counts the trimmed text with getEmoticonCount. Above maxCount it shows a toast and returns
     * false without touching the counter. At exactly maxCount the counter turns red, below it
     * gray. Example with a limit of 30: 30 counted gives a red 30/30, and 31 gives the toast with
     * the old counter kept.
     */
    private boolean updateCountText(EditText editText, TextView textView, int maxCount) {
        String text = editText.getText().toString();
        text = text.trim();
        int count = CommentUtils.getEmoticonCount(text);
        if (count > maxCount) {
            ReaderToast.makeTextWithMessage(PostBookCommentActivity.this, "最多只能写" + maxCount + "字哦", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (count == maxCount) {
            textView.setTextColor(getResources().getColor(R.color.common_color_red500));
        } else {
            textView.setTextColor(getResources().getColor(R.color.common_color_gray300));
        }

        // "0/30"
        textView.setText(buildCountSpan(count + "/" + maxCount));

        return true;
    }

    /**
     * Uses the same trimmed getEmoticonCount as the counters, so 9 counted against a minimum of 10
     * returns false.
     */
    private boolean hasMinLength(EditText editText, int minCount) {
        String text = editText.getText().toString();
        text = text.trim();
        int count = CommentUtils.getEmoticonCount(text);
        if (count >= minCount) {
            return true;
        }
        return false;
    }

    /**
     * Fields that are null are left out; topicName is null when the intent had no topic_name
     * extra.
     */
    private String buildPageStatJson() {
        Map<String, String> info = new HashMap<>();
        if (cbId != null) {
            info.put("bid", cbId);
        }

        if (topicName != null) {
            info.put("section", topicName);
        }
        return JsonUtilKt.toJson(info);
    }

    /**
     * post_type is included only when a topic is selected; pic_number is always included, and is 0
     * with no images.
     */
    private String buildPublishStatJson() {
        Map<String, String> info = new HashMap<>();
        if (cbId != null) {
            info.put("bid", cbId);
        }
        TopicType.FinalSendTag tag = getSelectedTag();
        if (tag != null) {
            info.put("post_type", String.valueOf(tag.getPostType()));//帖子类型
        }

        info.put("pic_number", String.valueOf(selectedImages.size()));//上传图片数量
        return JsonUtilKt.toJson(info);
    }


    // 获取选中帖子类型的内容
    private TopicType.FinalSendTag getSelectedTag() {
        // A selected second-level tag wins, sending its post type and sub-tag id. Otherwise the
        // first selected first-level type is used. Null means nothing is selected.
        if (YWCollectionUtil.INSTANCE.isNotEmpty(secondLevelTags)) {
            for (TopicType.SecondLevelTag aSub : secondLevelTags) {
                if (aSub.getSelected()) {
                    return new TopicType.FinalSendTag(aSub.getPostType(), aSub.getSubTagId());
                }
            }
        }

        if (YWCollectionUtil.INSTANCE.isNotEmpty(firstLevelTypes)) {
            for (TopicType.FirstLevelType aLev : firstLevelTypes) {
                if (aLev.getSelected()) {
                    return new TopicType.FinalSendTag(aLev.getPostType(), aLev.getPostTag());
                }
            }
        }

        return null;
    }


    private void requestTopicTypes() {
        if (viewModel != null) {
            viewModel.loadTopicTypes(cbId);
        }
    }

    // 检查图片权限
    private boolean checkPermissionAndPick(boolean showRationale) {
        // Returns true only when the picker opens at once. A full selection, or a permission
        // request that has to be made first, returns false.
        if (selectedImages.size() >= 9) {
            ReaderToast.makeTextWithMessage(this, "最多添加9张图片", 1).show();
            return false;
        }
        int i = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final List<String> permissions = new ArrayList<>();
        // Only the write permission is checked, but when it is missing both write and read are
        // requested together.
        if (i != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (permissions.size() > 0) {
            // Recorded before the dialog so that finishRequest, isDeniedForever and
            // canRequestAgain in onRequestPermissionsResult refer to this attempt.
            permissionRecord.startRequest();
            PermissionUtils.showPermissionDialog(this,
                    "BOOK_CIRCLE_COMMENT",
                    new IDismissCallback() {
                        @Override
                        public void afterDismissCustomDialog() {
                            // The system request runs only after the custom dialog is dismissed,
                            // using the same request code that onRequestPermissionsResult matches.
                            ActivityCompat.requestPermissions(PostBookCommentActivity.this,
                                    permissions.toArray(new String[permissions.size()]), 112);
                        }
                    },
                    showRationale);
        } else {
            // 初始化数据 并 开启Activity
            openImagePicker();
            return true;
        }
        return false;
    }


    @Override
    public void finish() {
        // Three paths: with no title, content or images the activity just finishes; after a
        // successful post it finishes without a draft; otherwise saveDraft is started and the
        // activity finishes without waiting for it. closePage and the success path in submitPost
        // both end here.
        String title = titleEdit.getText().toString();
        String content = contentEdit.getText().toString();
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content) && selectedImages.isEmpty()) {
            super.finish();
            return;
        }

        if (!shouldSaveDraft) {
            super.finish();
            return;
        }

        viewModel.saveDraft(cbId, title, content, selectedImages).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean success) {
                if (success) {
                    ReaderToast.makeTextWithMessage(PostBookCommentActivity.this, "已保存草稿", 1).show();
                }
            }
        });
        super.finish();
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the three known buttons; any other view is only
        // logged.
        if (v == closeButton) {
            closePage();
        } else if (v == pickImageButton) {
            checkPermissionAndPick(true);
        } else if (v == publishButton) {

            //查上传权限
            UgcService.INSTANCE.verifyUGCPermission(this, new CommonCallback<Boolean>() {
                @Override
                public void onSuccess(@Nullable Boolean value) {
                    submitPost();
                }

                @Override
                public void onFailed(int errCode, @NonNull String msg) {
                    Logger.e(TAG, "verifyUGCPermission onFailed code:" + errCode + "error msg:" + msg, true);

                }
            });

        } else {
            Logger.w(TAG, "not a expected click");
        }

        // Runs for every click, including unexpected ones.
        EventTrackAgent.onClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xx_layout_book_comment_post);

        Intent intent = getIntent();
        if (intent != null) {
            // The key is read as a literal equal to CBID_KEY. Without an intent, cbId stays null
            // and topicType keeps -1.
            cbId = intent.getStringExtra("cbid");
            Logger.i(TAG, "cbid = " + cbId);
            topicType = intent.getIntExtra(TOPIC_TYPE, -1);
            topicName = intent.getStringExtra(TOPIC_NAME);
        }

        initView();
        observeTopicTypes();
        loadDraft();
        requestTopicTypes();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //隐藏输入法
        YWCommonUtil.hideSoftInput(titleEdit.getWindowToken(), this);
        YWCommonUtil.hideSoftInput(contentEdit.getWindowToken(), this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // finishRequest runs before any other check, so the record is closed even when the result
        // arrays are empty, which happens when the request is cancelled.
        if (requestCode == 112) {
            permissionRecord.finishRequest();
            if (permissions.length <= 0 || grantResults.length <= 0) {
                return;
            }
            // Only the first result is looked at, and it must be the write permission, granted,
            // for the picker to open.
            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[0]) &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openImagePicker();
            } else {
                //不再提醒
                if (permissionRecord.isDeniedForever()) {
                    PermissionJumpCompat jump = new PermissionJumpCompat(PostBookCommentActivity.this);
                    jump.jumpPermissionPageAndFinish();
                } else {
                    String[] desc = {getString(R.string.album_permission)};
                    PermissionUtil.showPermissionTipDialog(desc, this, new Runnable() {
                        @Override
                        public void run() {
                            if (permissionRecord.canRequestAgain()) {
                                checkPermissionAndPick(false);
                            } else {
                                PermissionJumpCompat jump = new PermissionJumpCompat(PostBookCommentActivity.this);
                                jump.jumpPermissionPageAndFinish();
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onSelected(ArrayList<ImageItem> images, int type) {
        // The result replaces the whole selection. Files are checked in order, and any file above
        // 100 * 1024 * 1024 = 104,857,600 bytes empties the selection and stops. Example: if the
        // third of five images is 120 MB, the grid ends up empty and a toast is shown.
        selectedImages.clear();
        for (int i = 0; i < images.size(); i++) {
            long bytes = ReaderFileUtils.getFileSize(images.get(i).path);
            if (bytes > 100 * 1024 * 1024) {
                ReaderToast.makeTextWithMessage(this, "单张图片最大支持100MB", 1).show();
                selectedImages.clear();
                pickedImageAdapter.notifyDataSetChanged();
                updateImageButtonTint();
                return;
            }
            selectedImages.add(images.get(i));
        }
        pickedImageAdapter.notifyDataSetChanged();
        updateImageButtonTint();
    }

    @Override
    public void onUserInteraction() {
        // The monitor is told about each interaction before the base class handles it.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }

    @Override
    public void showProgress(@StringRes int messageResId) {
        // The resource-id variant shows the dialog through ProgressDialogHelper.
        ProgressDialogHelper.show(this, messageResId);
    }
}
