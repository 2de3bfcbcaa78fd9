/*
 * Shows a thank-you letter from an author to a reader, built from a message JSON, and lets the
 * reader save it to the gallery or share it as an image. loadAdImage parses the JSON into plain
 * fields. show then runs refreshAll, which starts a Lottie animation whose listener hides the
 * letter and fades it in when the animation ends, and fills the on-screen views from those fields.
 * The save and share buttons inflate a second, off-screen layout, fill it from the same fields,
 * capture it to a bitmap on an IO task and pass the saved file path to a SaveImageCallBack. The
 * nested handler singleton keeps per-user state in Config: the last show time, which limits
 * automatic pop-ups to one per day, and the cached letter JSON fetched from the server.
 */
package com.qq.reader.view.dialog;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.airbnb.lottie.LottieAnimationView;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.appconfig.Config;
import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.permission.PermissionUtil;
import com.qq.reader.common.utils.DateTimeUtil;
import com.qq.reader.common.utils.QRCodeUtil;
import com.qq.reader.common.utils.ResourceFrom7ZUtil;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.common.view.nightmode.NightModeConfig;
import com.qq.reader.common.widget.BackImageUtil;
import com.qq.reader.module.medal.SaveImageCallBack;
import com.qq.reader.module.qmessage.data.MessageDBHandler;
import com.qq.reader.module.sns.question.card.view.AudioListAnswerSubView;
import com.qq.reader.module.sns.question.card.view.AudioListAnswerView;
import com.qq.reader.module.sns.question.data.AudioData;
import com.qq.reader.module.sns.question.record.AudioMediaManager;
import com.qq.reader.plugin.audiobook.core.BroadcastAction;
import com.qq.reader.share.ShareRequestAction;
import com.qq.reader.share.request.IShareClientApi;
import com.qq.reader.share.request.ShareRequestForImage;
import com.qq.reader.share.server.api.ShareRequestData;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.EllipsizeTextView;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.capture.CaptureViewUtil;
import com.tencent.qmethod.pandoraex.monitor.RelationBootMonitor;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.baseutil.YWTimeUtil;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.imageloader.strategy.OnImageListener;
import com.ixlefen.component.router.YWRouter;
import com.ixlefen.component.task.ReaderTask;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderIOTask;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

public class WriterThanksLetterDialog extends Base4TabDialog {
    /**
     * Parsed fields from avatarUrl to bookId are written only by parseData and read by both the
     * on-screen views and the saved image, so parseData must succeed before either is filled.
     */
    private String avatarUrl;
    private String userName;
    /**
     * Both show and loadAdImage test for 0; any other value skips recording the show time and
     * skips refetching the letter.
     */
    private int sourceType;//为0时为自动弹出
    private JSONObject dataJson;
    private String replyContent;//回复文本
    private String replyAudioId;//回复语音的id
    private long playTime;//回复语音的时长
    private String dateText;//日期文本
    private String bookName;//书名
    /**
     * Cached custom font shared by the on-screen letter and the saved image; it may stay null if
     * the lookup returns nothing, in which case the default font is kept.
     */
    private Typeface typeface;
    private String authorName;
    private String awardTitle;
    /**
     * Selects the colour scheme, the animation and the title wording. The on-screen views treat
     * any value other than 1 as the white scheme, while the saved image only styles 0 and 1.
     */
    private int awardType = 0;//大奖类型 0：时段奖，1：晋级太傅
    /**
     * Only 0 and 1 are accepted by parseData; any other value makes parsing fail.
     */
    private int replyType = 0;//回复类型 0：文本，1：语音
    private long bookId;
    /**
     * Inflated lazily and reused for every save or share, so each fill must overwrite whatever the
     * previous fill changed.
     */
    private View saveImageView = null;

    private LottieAnimationView lottieView;
    private ConstraintLayout letterLayout;
    private TextView timeView;
    private TextView bookNameView;
    private TextView titleView;
    private ImageView titleIconView;
    private TextView toReaderView;
    private TextView contentView;
    private TextView writerView;
    private AudioListAnswerSubView audioPlayer;
    private ViewGroup optionsContainer;
    private View shareBookClubButton;
    private View shareOtherButton;
    private View saveButton;
    private View closeButton;
    private View nightMaskView;

    /**
     * Passed to MessageDBHandler when the dialog is shown so that this message is marked as read.
     */
    private long messageId;//从消息过来的

    /**
     * Private so callers go through the two factories, which differ only in sourceType. Tapping
     * outside the dialog dismisses it.
     */
    private WriterThanksLetterDialog(Activity activity, long messageId, JSONObject dataJson, int sourceType) {
        super(activity, 1, Gravity.CENTER);
        this.messageId = messageId;
        this.dataJson = dataJson;
        this.sourceType = sourceType;
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Uses sourceType 1, so showing it neither records a daily show time nor triggers a refetch.
     * The letter's colours still come from awardType in the JSON, not from this factory.
     */
    public static WriterThanksLetterDialog createGolden(Activity activity, long messageId, JSONObject dataJson) {
        return new WriterThanksLetterDialog(activity, messageId, dataJson, 1);
    }

    /**
     * Uses sourceType 0, the automatic pop-up case: show records today's show time and a failed
     * parse triggers requestLetter.
     */
    public static WriterThanksLetterDialog createWhite(Activity activity, long messageId, JSONObject dataJson) {
        return new WriterThanksLetterDialog(activity, messageId, dataJson, 0);
    }

    @Override
    public void onDismiss() {
        // Playback is stopped and released here so that a voice reply does not keep playing after
        // the dialog closes. audioPlayer is only non-null once initView has run.
        super.onDismiss();
        if (audioPlayer != null) {
            if (AudioMediaManager.getInstance().isPlaying()) {
                AudioMediaManager.getInstance().stop();
            }
            AudioMediaManager.getInstance().release(audioPlayer.getData());
        }

    }

    @Override
    public void show() {
        // Views are filled before the dialog becomes visible, so the first frame already has the
        // parsed text and the animation listener can hide the letter when the animation starts.
        refreshAll();

        Dialog4TabManager.getInstance().setState(2);//标记写者说会话显示
        dialog.show();

        if (sourceType == 0) {//自动弹
            // Recording the current time makes isLetterNeeded return false for the rest of the
            // day, which limits automatic pop-ups to one a day for this user.
            WriterThanksLetterHandler.getInstance().recordShowTime(System.currentTimeMillis());//标记用户今天已展示
        }
        MessageDBHandler.getInstance().setMessageRead(messageId);//消息标为已读
    }

    @Override
    protected void initView(int screenWidth, int screenHeight) {
        // Looks up every view once and keeps it in a field; refreshAll and setListeners depend on
        // these being set, so initView has to run before show.
        letterLayout = (ConstraintLayout) findViewById(R.id.cl_letter);
        lottieView = (LottieAnimationView) findViewById(R.id.lottie_anim_view);

        ConstraintLayout letterContentLayout = (ConstraintLayout) findViewById(R.id.cl_letter_content);
        timeView = (TextView) findViewById(R.id.tv_letter_time);
        bookNameView = (TextView) findViewById(R.id.tv_letter_book_name);
        titleView = (TextView) findViewById(R.id.tv_letter_title);
        titleIconView = (ImageView) findViewById(R.id.iv_letter_title_icon);
        toReaderView = (TextView) findViewById(R.id.tv_letter_to_reader);
        contentView = (TextView) findViewById(R.id.tv_letter_content_text);
        writerView = (TextView) findViewById(R.id.tv_letter_writer_name);
        audioPlayer = (AudioListAnswerSubView) findViewById(R.id.audio_player);//语音回复播放器

        ConstraintLayout letterBottomLayout = (ConstraintLayout) findViewById(R.id.cl_letter_bottom);
        optionsContainer = (ViewGroup) findViewById(R.id.cl_options);
        shareBookClubButton = findViewById(R.id.btn_share_book_club);
        shareOtherButton = findViewById(R.id.cl_share_other);
        saveButton = findViewById(R.id.cl_save);
        closeButton = findViewById(R.id.btn_letter_close);
        nightMaskView = findViewById(R.id.view_night_mask);

        // A repeat count of 0 plays the animation once, and the 0 to 1 progress range plays it in
        // full, so onAnimationEnd fires exactly once per play and reveals the letter.
        lottieView.setRepeatCount(0);
        lottieView.setMinAndMaxProgress(0, 1);
        // The font is looked up only once and then reused by fillSaveImageView. The null check
        // afterwards covers a lookup that finds nothing.
        if (typeface == null) {
            typeface = Utility.getTypeface("88", false);
        }

        if (typeface != null) {
            contentView.setTypeface(typeface);
            writerView.setTypeface(typeface);
        }

        setListeners();
    }

    @Override
    public void loadAdImage(onDataFinishListener onDataFinishListener, @Nullable Handler uiHandler) {
        // On success the caller is told the data is ready. On failure an automatic pop-up also
        // asks the server for a fresh letter, so a later attempt can read the newly cached data.
        if (parseData(dataJson)) {
            onDataFinishListener.onSuccess();
        } else {
            if (sourceType == 0) {
                WriterThanksLetterHandler.getInstance().requestLetter();
            }
            onDataFinishListener.onFailure();
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.dialog_writer_thanks_letter;
    }

    /**
     * 保存图片视图的数据填充
     *
     * @param type     图片类型：0：书友圈图片，1：分享到其他图片
     * @param content  填充目标视图（要保存为图片的视图）
     * @param callBack 图片保存回调
     */
    private void fillSaveImageView(int type, View content, SaveImageCallBack callBack) {
        // 布局
        ConstraintLayout clContent = (ConstraintLayout) ViewHolder.get(content, R.id.cl_share_bg);
        // Every view comes from the off-screen save layout, not from the dialog, so changing these
        // never affects what the reader sees on screen.
        ImageView ivAvatar = (ImageView) ViewHolder.get(content, R.id.iv_avatar);
        TextView tvUserName = (TextView) ViewHolder.get(content, R.id.tv_user_name);
        TextView tvShareTime = (TextView) ViewHolder.get(content, R.id.tv_share_time);
        TextView tvTitleFirst = (EllipsizeTextView) ViewHolder.get(content, R.id.tv_title_first_line);
        ImageView ivTitleFirstIcon = (ImageView) ViewHolder.get(content, R.id.iv_title_first_line_icon);
        Group groupTitleSecond = (Group) ViewHolder.get(content, R.id.group_title_second_line);
        TextView tvTitleSecond = (TextView) ViewHolder.get(content, R.id.tv_title_second_line);
        ImageView ivTitleSecondIcon = (ImageView) ViewHolder.get(content, R.id.iv_title_second_line_icon);
        ViewHolder.get(content, R.id.share_letter_divider);

        ConstraintLayout clContentLayout = (ConstraintLayout) ViewHolder.get(content, R.id.cl_letter_content);
        TextView tvToReader = (TextView) ViewHolder.get(content, R.id.tv_to_reader);
        TextView tvContent = (TextView) ViewHolder.get(content, R.id.tv_content);
        TextView tvWriter = (TextView) ViewHolder.get(content, R.id.tv_writer);

        TextView tvBottomTextCenter = (TextView) ViewHolder.get(content, R.id.tv_bottom_text_center);
        Group groupQrcode = (Group) ViewHolder.get(content, R.id.group_qrcode_with_text);
        ImageView ivQrcodeLeft = (ImageView) ViewHolder.get(content, R.id.iv_qrcode_left);
        TextView tvBottomRight = (TextView) ViewHolder.get(content, R.id.tv_bottom_text_right);

        try {
            tvUserName.setText(userName);

            // 奖项
            if (awardType == 0) {// （白色）
                String bookNameAndTitle = bookName + "当日" + awardTitle;
                tvUserName.setTextColor(0xFF12161A);
                tvShareTime.setTextColor(0xFF626A73);
                tvTitleFirst.setTextColor(0xFF141414);
                tvTitleSecond.setTextColor(0xFF141414);
                tvToReader.setTextColor(0xFF99664B);
                tvContent.setTextColor(0xFF99664B);
                tvWriter.setTextColor(0xFF99664B);
                tvBottomTextCenter.setTextColor(0xFF626A73);
                tvBottomRight.setTextColor(0xFF626A73);

                tvShareTime.setText(dateText + "获得");
                ivTitleFirstIcon.setVisibility(View.GONE);
                ivTitleSecondIcon.setVisibility(View.GONE);
                // If the combined title, measured with this view's paint, is wider than 254 dp in
                // pixels, it is split into the book name on line one and "当日" plus the title on
                // line two. For example, with a limit of 700 px and a text of 720 px, the title
                // splits; at 600 px it stays on one line and the second-line group is hidden.
                if (YWCommonUtil.dpToPx(254) < tvTitleFirst.getPaint().measureText(bookNameAndTitle)) {
                    tvTitleFirst.setVisibility(View.VISIBLE);
                    tvTitleSecond.setVisibility(View.VISIBLE);

                    tvTitleFirst.setText(bookName);
                    tvTitleSecond.setText("当日" + awardTitle);
                } else {
                    tvTitleFirst.setVisibility(View.VISIBLE);
                    groupTitleSecond.setVisibility(View.GONE);

                    tvTitleFirst.setText(bookNameAndTitle);
                }
            } else if (awardType == 1) {// （金色）
                String bookNameAndTitle = bookName + "太傅";
                tvUserName.setTextColor(0xFF895500);
                tvShareTime.setTextColor(0xFF895500);
                tvTitleFirst.setTextColor(0xFF895500);
                tvTitleSecond.setTextColor(0xFF895500);
                tvToReader.setTextColor(0xFF12161A);
                tvContent.setTextColor(0xFF12161A);
                tvWriter.setTextColor(0xFF12161A);
                tvBottomTextCenter.setTextColor(0xFF895500);
                tvBottomRight.setTextColor(0xFF895500);

                tvShareTime.setText(dateText + "晋级为");
                // When the text plus icon would overflow, the icon is hidden and "太傅" moves to the
                // second line. Otherwise the icon stays beside a single-line title.
                if (YWCommonUtil.dpToPx(254) < tvTitleFirst.getPaint().measureText(bookNameAndTitle) + YWCommonUtil.dpToPx(40)) {
                    ivTitleFirstIcon.setVisibility(View.GONE);

                    tvTitleFirst.setVisibility(View.VISIBLE);
                    groupTitleSecond.setVisibility(View.VISIBLE);

                    tvTitleFirst.setText(bookName);
                    tvTitleSecond.setText("太傅");
                } else {
                    ivTitleFirstIcon.setVisibility(View.VISIBLE);

                    tvTitleFirst.setVisibility(View.VISIBLE);
                    groupTitleSecond.setVisibility(View.GONE);

                    tvTitleFirst.setText(bookNameAndTitle);
                }
            }

            tvToReader.setText("致读者" + userName + "：");

            // This repeats the font lookup from initView, so the saved image still gets the font
            // even when this path runs before the font has been cached.
            if (typeface == null) {
                typeface = Utility.getTypeface("88", false);
            }

            if (typeface != null) {
                tvContent.setTypeface(typeface);
                tvWriter.setTypeface(typeface);
            }

            tvContent.setText(replyContent);

            tvWriter.setText(authorName);

            // Type 1 is used for saving and for sharing elsewhere, and it swaps the centre footer
            // text for a QR code. Type 0, and any unknown type, keeps the centre footer text and
            // hides the QR group.
            switch (type) {
                case 1:// 分享其他图片
                    tvBottomTextCenter.setVisibility(View.GONE);
                    groupQrcode.setVisibility(View.VISIBLE);
                    // The link is the book share address with the book id appended, for example
                    // bookId 12345 gives the share address followed by 12345. Because it is built
                    // by concatenation it is never empty, so the isEmpty check always passes.
                    String url = OldServerUrl.BOOK_SHARE_URL + bookId;
                    //加载二维码
                    try {
                        if (!TextUtils.isEmpty(url)) {
                            int length = 80;
                            // The QR code is written to a fixed file in app storage at 80 by 80,
                            // with a coloured foreground on a transparent background, and then
                            // decoded back into a bitmap. Each call overwrites the same file.
                            if (QRCodeUtil.createQrCodeFile(url, length, length, null,
                                    getContext()
                                            .getFilesDir() + "/share_qr_code", 0xFF99664B,
                                    0x00FFFFFF)) {
                                Bitmap b = BitmapFactory
                                        .decodeFile(getContext()
                                                .getFilesDir() + "/share_qr_code");
                                if (b != null) {
                                    ivQrcodeLeft.setImageBitmap(b);
                                } else {
                                    // A failed write or decode throws into the inner catch, so the
                                    // image is still captured, just without a QR code.
                                    throw new Exception();
                                }
                            } else {
                                throw new Exception();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 0:// 分享书友圈图片
                default:
                    tvBottomTextCenter.setVisibility(View.VISIBLE);
                    groupQrcode.setVisibility(View.GONE);
                    break;
            }

            // Capture waits for the avatar: with no avatar URL the default icon is set and capture
            // starts at once; otherwise capture starts only after the image loads. A failed load
            // only shows a toast and never calls the callback, so neither save nor share
            // continues.
            if (TextUtils.isEmpty(avatarUrl)) {
                ivAvatar.setImageResource(com.xx.pay.R.drawable.skin_user_center_default_user_icon);
                captureAndSave(content, callBack);
            } else {
                YWImageLoader.loadImage(ivAvatar, avatarUrl, YWImageOptionUtil.getInstance().defaultConfig(), new OnImageListener() {
                    @Override
                    public void onSuccess(@NotNull Drawable drawable) {
                        captureAndSave(content, callBack);
                    }

                    @Override
                    public void onFail(@NotNull String s) {
                        ReaderToast.makeText(getActivity().getApplicationContext(), "获取用户头像失败",
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 截取视图并保存为图片
     */
    private void captureAndSave(View sourceView, SaveImageCallBack callBack) {
        // Capture and file writing run as an IO task off the main thread. The bitmap is rendered
        // at a fixed size of 375 by 667 dp, whatever the screen size.
        ReaderIOTask task = new ReaderIOTask() {
            @Override
            public void run() {
                super.run();
                try {
                    Bitmap bitmap = CaptureViewUtil.captureViewBitmap(sourceView, YWCommonUtil.dpToPx(375),
                            YWCommonUtil.dpToPx(667));
                    // BackImageUtil reports the result through callBack, whose success path
                    // receives the saved file path used by save and share.
                    BackImageUtil.saveImage(getContext(), bitmap, callBack);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        ReaderTaskHandler.getInstance().addTask(task);
    }


    private void playLottie() {
        // Each award type loads its own image folder and data file for the animation. An unknown
        // type hides the animation view, so the start and end listeners never run and the letter's
        // visibility is left as the layout sets it.
        switch (awardType) {
            case 0:
                ResourceFrom7ZUtil
                        .Companion.loadAnimationFromPaths(lottieView, "lottie/writerths/white/images",
                                "lottie/writerths/white/data.json");
                lottieView.setVisibility(View.VISIBLE);
                lottieView.playAnimation();
                break;
            case 1:
                ResourceFrom7ZUtil
                        .Companion.loadAnimationFromPaths(lottieView, "lottie/writerths/golden/images",
                                "lottie/writerths/golden/data.json");
                lottieView.setVisibility(View.VISIBLE);
                lottieView.playAnimation();
                break;
            default:
                lottieView.setVisibility(View.GONE);
                break;
        }
    }

    private void generateSaveImage(int type, SaveImageCallBack callBack) {
        // Inflated without a parent, so the root's layout parameters from XML are not applied. It
        // is created once and refilled on each request.
        if (saveImageView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            saveImageView = inflater
                    .inflate(R.layout.layout_writer_thanks_letter_save_pic,
                            null);
        }
        fillSaveImageView(type, saveImageView, callBack);
    }

    private void refreshAll() {
        // The animation is started first, then the static content is filled. The letter's reveal
        // is driven later by the animation listener, not by this order alone.
        playLottie();
        updateTitleIcon();
        updateViews();
        updateNightMask();
    }

    private void setListeners() {
        // Hides the letter while the animation runs and, when it ends, shows it and fades it in
        // with the dialog's alpha animator. Without this listener the letter would be visible
        // under the animation.
        lottieView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                letterLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                letterLayout.setVisibility(View.VISIBLE);

                Animator alphaAnim = AnimatorInflater
                        .loadAnimator(getActivity(), R.animator.animator_writerths_dialog);
                alphaAnim.setTarget(letterLayout);
                alphaAnim.start();

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }
        });
        // 点击事件
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                // Save builds the type 1 image (with QR code). Only after the file is written does
                // it request storage permission and copy the file into the gallery.
                if (id == R.id.cl_save) {// 保存
                    generateSaveImage(1, new SaveImageCallBack() {

                        @Override
                        public void saveImageSuccess(String result) {
                            new PermissionUtil(new PermissionUtil.VerifyPermissionListener() {
                                @Override
                                public boolean onGetPermissionSuccess() {

                                    // Inserting into the gallery runs on an IO task. Both toasts
                                    // are posted to the UI thread through runOnUiThread because
                                    // Toast must be shown from the main thread.
                                    if (getActivity() != null) {
                                        ReaderTaskHandler.getInstance()
                                                .addTask(new ReaderIOTask() {
                                                    @Override
                                                    public void run() {
                                                        super.run();
                                                        try {
                                                            CaptureViewUtil
                                                                    .insertImageToGallery(getActivity(), result);
                                                            Activity activity = getActivity();
                                                            if (activity != null) {
                                                                activity.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        ReaderToast.makeText(
                                                                                ReaderApplication
                                                                                        .getApplicationImp(),
                                                                                "已保存到相册",
                                                                                Toast.LENGTH_SHORT)
                                                                                .show();
                                                                    }
                                                                });
                                                                dismiss();
                                                            }
                                                        } catch (Exception e) {
                                                            Activity activity = getActivity();
                                                            if (activity != null) {
                                                                activity.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        ReaderToast.makeText(
                                                                                ReaderApplication
                                                                                        .getApplicationImp(),
                                                                                "保存图片失败",
                                                                                Toast.LENGTH_SHORT)
                                                                                .show();
                                                                    }
                                                                });
                                                            }
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                    }
                                    return true;
                                }

                                @Override
                                public boolean interceptPermissionRequest() {
                                    if (getActivity() != null) {
                                        ReaderToast.makeText(getActivity().getApplicationContext(),
                                                "需要授予 SD 卡读写权限后才能保存到相册",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                    return true;
                                }
                            }, PermissionUtil.storagePermissions).requestPermissions(getActivity());
                        }

                        @Override
                        public void saveImageFail() {
                            if (getActivity() != null) {
                                ReaderToast.makeText(getActivity().getApplicationContext(),
                                        "保存图片失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else if (id == R.id.btn_share_book_club) {// 分享书友圈
                    // Both share buttons dismiss the dialog before building the share image. This
                    // works because the image is drawn from the separate off-screen view, not from
                    // the dialog's views.
                    dismiss();
                    shareToBookClub();
                } else if (id == R.id.cl_share_other) {// 分享其他
                    dismiss();
                    shareToOther();
                } else {// 关闭及其他
                    dismiss();
                }
                // Runs after every branch, so each of the four buttons is tracked once per click.
                EventTrackAgent.onClick(view);
            }
        };
        shareBookClubButton.setOnClickListener(onClickListener);
        shareOtherButton.setOnClickListener(onClickListener);
        saveButton.setOnClickListener(onClickListener);
        closeButton.setOnClickListener(onClickListener);
        // 夜间模式专用
        nightMaskView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    /**
     * Returns true only if the JSON has a data object containing an ext object, replyType is 0 or
     * 1, and no exception occurs. Fields assigned before a failure keep their new values.
     */
    private boolean parseData(JSONObject json) {
        if (json == null) {
            return false;
        }
        try {
            JSONObject data = json.optJSONObject("data");
            if (data == null) {
                return false;
            }
            JSONObject extraEvent = data.optJSONObject("ext");
            if (extraEvent == null) {
                return false;
            }
            // 类型
            replyType = extraEvent.optInt("replyType", 0);
            awardType = extraEvent.optInt("awardType", 0);

            // 日期
            long time = extraEvent.optLong("getDay", 0L);
            // The day is stored in seconds and scaled to milliseconds before formatting, for
            // example 1700000000 becomes 1700000000000. A missing value formats time 0.
            dateText = DateTimeUtil.formatTime(DateTimeUtil.DATE_PATTERN, time * 1000L);

            // 书名
            bookId = extraEvent.optLong("bid", 0L);
            bookName = extraEvent.optString("bName", "");
            userName = extraEvent.optString("userName", "");
            authorName = extraEvent.optString("authorName", "");
            avatarUrl = extraEvent.optString("avatar", "");
            // 称号
            awardTitle = extraEvent.optString("tksTitle", "");
            // A title from the server wins. Otherwise type 0 builds one from rank, for example
            // rank 3 gives "打赏第3名"; a missing or non-positive rank leaves the title empty.
            if (TextUtils.isEmpty(awardTitle)) {
                switch (awardType) {
                    case 0:
                        int rank = extraEvent.optInt("rank", -1);
                        if (rank > 0) {
                            awardTitle = "打赏第" + rank + "名";
                        }
                        break;
                    case 1:
                        awardTitle = "新晋太傅";
                        break;
                    default:
                        awardTitle = "";
                        break;
                }
            }

            // The duration is read as a string and parsed, so a number such as 15 works. A
            // non-integer text such as "15.5" throws NumberFormatException, which the catch turns
            // into a false return.
            playTime = Long.valueOf(extraEvent.optString("playTime", "0"));
            // 回复内容
            String reply = extraEvent.optString("reply").replace("\\r\\n", "\n");
            switch (replyType) {
                case 0:// 文本
                    replyContent = reply;
                    break;
                case 1:// 语音
                    replyAudioId = reply;
                    break;
                default:
                    // Any replyType other than 0 or 1 is rejected by throwing into the catch
                    // below, so parseData returns false.
                    throw new NullPointerException("reply is null or empty");
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void submitLetter(String imageFileName) {
    }

    private void shareToBookClub() {
        // The book-club image is type 0, so it has the centre footer text and no QR code. The file
        // path is used only if the activity is a ReaderBaseActivity.
        generateSaveImage(0, new SaveImageCallBack() {
            @Override
            public void saveImageSuccess(String result) {
                if (!(getActivity() instanceof ReaderBaseActivity)) {
                    return;
                }
                if (LoginManager.isLoggedIn()) {
                    submitLetter(result);
                } else {
                    // When the user is not logged in, submission is deferred until login finishes
                    // and runs only when the result is 1. The saved path is captured by the
                    // callback.
                    ILoginNextTask loginCallback = new ILoginNextTask() {
                        @Override
                        public void onNextStep(int loginResult) {
                            if (loginResult == 1) {
                                submitLetter(result);
                            }
                        }
                    };

                    ((ReaderBaseActivity) getActivity()).setLoginNextTask(loginCallback);
                    ((ReaderBaseActivity) getActivity()).startLogin();
                }
            }

            @Override
            public void saveImageFail() {
                if (getActivity() != null) {
                    ReaderToast.makeText(getActivity().getApplicationContext(), "保存图片失败",
                            Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
    }

    private void shareToOther() {
        // The type 1 image, which has the QR code, is shared through the share service found by
        // the router, using the saved file path as the image URL.
        generateSaveImage(1, new SaveImageCallBack() {
            @Override
            public void saveImageSuccess(String result) {
                if (getActivity() != null) {
                    IShareClientApi iShareClientApi = YWRouter
                            .getService(IShareClientApi.class);
                    Activity activity = getActivity();
                    ShareRequestData shareRequestData = new ShareRequestForImage(
                            ReaderApplication.getApplicationImp());
                    shareRequestData.setImageUrl(result);
                    iShareClientApi
                            .createShareDialog(activity, (ShareRequestAction) shareRequestData)
                            .show();
                }
            }

            @Override
            public void saveImageFail() {
                if (getActivity() != null) {
                    ReaderToast.makeText(getActivity().getApplicationContext(), "分享图片失败",
                            Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
    }

    private void updateTitleIcon() {
    }

    /**
     * Text replies show the share and save options. The text is set only when non-empty, so the
     * layout's own text stays otherwise.
     */
    private void showTextReply() {
        optionsContainer.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.VISIBLE);
        audioPlayer.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(replyContent)) {
            contentView.setText(replyContent);
        }
    }

    private void showAudioReply() {
        // Voice replies hide the share and save options and show the player instead. The reply
        // value is used as the audio id and also as its only download address.
        optionsContainer.setVisibility(View.GONE);
        audioPlayer.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
        AudioData.AskerData askerData = new AudioData.AskerData();
        askerData.setId(replyAudioId);
        AudioData.AnswerData answerData = new AudioData.AnswerData();
        answerData.setId(replyAudioId);
        answerData.setType(3);
        answerData.setDownloadUrl(new String[]{replyAudioId});

        // The duration is applied only when positive and is narrowed to int. Without it the player
        // keeps the duration set by resetView and bindData.
        if (playTime > 0) {
            answerData.setAudioDuration((int) playTime);
        }
        answerData.setContent("听大神感谢语");
        AudioData audioData = new AudioData();
        audioData.setAskerData(askerData);
        audioData.setAnswerData(answerData);
        audioData.setId(replyAudioId);
        audioPlayer.setType(0);
        audioPlayer.resetView();
        audioPlayer.bindData(audioData);
        audioPlayer.setPlayProgressDrawable(R.drawable.vote_success_voice_play_progressbar_style);
        // The play button is brown unless awardType is 1, in which case it is black, matching the
        // colour choice in updateTextColors.
        if (awardType != 1) {
            audioPlayer.setPlayButtonBackground(R.drawable.bg_audio_player_brown_selector);
        } else {
            audioPlayer.setPlayButtonBackground(R.drawable.bg_audio_player_black_selector);
        }
        audioPlayer.setPlayEnable(true);
        audioPlayer.setPlayViewWidth(YWCommonUtil.dpToPx(212));
        audioPlayer.setCallBack(new AudioListAnswerView.LoadAudioCallback() {
            @Override
            public void handleMessage(Message msg) {
                // Player events are ignored once the activity is gone or finishing, because the
                // window and broadcasts below need a live activity.
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                switch (msg.what) {
                    case 1100407:// 开始
                        // When playback starts, a pause broadcast is sent to other audio and the
                        // screen is kept on. When playback stops, only the keep-on flag is
                        // cleared.
                        RelationBootMonitor.sendBroadcast(getActivity(),
                                new Intent(BroadcastAction.actionPause));
                        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        break;
                    case 1100408:// 停止
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void updateTextColors() {
        // 文字颜色
        if (awardType != 1) {//（白色）
            timeView.setTextColor(0xFF12161A);
            bookNameView.setTextColor(0xFF626A73);
            titleView.setTextColor(0xFF12161A);

            toReaderView.setTextColor(0xFF99664B);
            contentView.setTextColor(0xFF99664B);
            writerView.setTextColor(0xFF99664B);
        } else {//（金色）
            timeView.setTextColor(0xFF99664B);
            bookNameView.setTextColor(0xFF99664B);
            titleView.setTextColor(0xFF99664B);

            toReaderView.setTextColor(0xFF12161A);
            contentView.setTextColor(0xFF12161A);
            writerView.setTextColor(0xFF12161A);
        }
    }

    /**
     * Each text is set only when its field is non-empty, so empty data leaves the layout's default
     * text in place instead of blanking it.
     */
    private void updateViews() {
        updateTextColors();
        // 赋值
        // 时间
        if (!TextUtils.isEmpty(dateText)) {
            timeView.setText(dateText);
        }
        // 书名和头衔
        if (!TextUtils.isEmpty(awardTitle)) {
            titleView.setText(awardTitle);
        }
        // 颜色
        if (awardType != 1) {//（白色）
            titleIconView.setVisibility(View.GONE);
        } else {//（金色）
            titleIconView.setVisibility(View.VISIBLE);
        }
        // 书名
        if (!TextUtils.isEmpty(bookName)) {
            bookNameView.setText(bookName);
        }
        // 致读者
        if (!TextUtils.isEmpty(userName)) {
            toReaderView.setText("致读者" + userName + "：");
        }
        // 内容和语音播放器
        switch (replyType) {
            case 0:
                showTextReply();
                break;
            case 1:
                showAudioReply();
                break;
            default:
                optionsContainer.setVisibility(View.GONE);
                contentView.setVisibility(View.GONE);
                audioPlayer.setVisibility(View.GONE);
                break;
        }
        // 作者名字
        if (!TextUtils.isEmpty(authorName)) {
            writerView.setText(authorName);
        }
    }

    private void updateNightMask() {
        // The global night-mode flag is read once per refresh, so switching mode while the dialog
        // is open does not update the mask.
        if (NightModeConfig.isNightMode) {
            nightMaskView.setVisibility(View.VISIBLE);
        } else {
            nightMaskView.setVisibility(View.GONE);
        }
    }

    /**
     * Network task for the letter endpoint, which is the server base address followed by
     * "thanksCard". Its result goes to the listener given by requestLetter.
     */
    private static class WriterThanksLetterTask extends ReaderProtocolJSONTask {
        public WriterThanksLetterTask(ReaderJSONNetTaskListener listener) {
            super(listener);
            this.mUrl = OldServerUrl.SERVER_URL + "thanksCard";
        }
    }

    /**
     * Process-wide helper that reads and writes per-user letter state in Config, keyed by the
     * logged-in user's id. Every method returns early or false when no user is logged in.
     */
    public static class WriterThanksLetterHandler {
        private static WriterThanksLetterHandler instance;

        private WriterThanksLetterHandler() {

        }

        /**
         * Created on the first call and then reused for the life of the process.
         */
        public static WriterThanksLetterHandler getInstance() {
            if (instance == null) {
                instance = new WriterThanksLetterHandler();
            }
            return instance;
        }

        /**
         * Returns null when logged out or when a letter was already shown today. Otherwise returns
         * the cached JSON string stored by requestLetter, which may itself be absent.
         */
        public String getLetterConfig() {
            if (!isLetterNeeded()) {
                return null;
            }
            return Config.WriterThanksLetterConfig.getLetterData(LoginManager.getLoginUser().getUserId());
        }

        /**
         * True only for a logged-in user whose last recorded show time falls on a different
         * calendar day from now, for example a last show yesterday evening and a check this
         * morning.
         */
        public boolean isLetterNeeded() {
            if (!LoginManager.isLoggedIn()) {
                return false;
            }

            String uid = LoginManager.getLoginUser().getUserId();
            long nowInMs = System.currentTimeMillis();
            long lastShowInMs = Config.WriterThanksLetterConfig.getLastShowTime(uid);

            // 展示过就是同一天
            return !YWTimeUtil.isSameDay(new Date(nowInMs), new Date(lastShowInMs));
        }

        /**
         * @return 今天显示过就返回 true
         */
        public boolean isShownToday() {
            // For a logged-in user this is the exact opposite of isLetterNeeded. Both return false
            // when no user is logged in.
            if (!LoginManager.isLoggedIn()) {
                return false;
            }
            String uid = LoginManager.getLoginUser().getUserId();
            long nowInMs = System.currentTimeMillis();
            long lastShowInMs = Config.WriterThanksLetterConfig.getLastShowTime(uid);

            // 展示过就是同一天
            return YWTimeUtil.isSameDay(new Date(nowInMs), new Date(lastShowInMs));
        }

        /**
         * The user id is captured before the async request, so the response is stored for the user
         * who asked even if the login changes before it arrives.
         */
        public void requestLetter() {
            if (!LoginManager.isLoggedIn()) {
                return;
            }
            final String uid = LoginManager.getLoginUser().getUserId();
            ReaderTask task = new WriterThanksLetterTask(new ReaderJSONNetTaskListener() {
                @Override
                public void onConnectionError(ReaderProtocolTask readerTask, Exception exception) {
                    exception.printStackTrace();
                }

                @Override
                public void onConnectionRecieveData(ReaderProtocolTask readerTask, String str,
                        long bookId) {
                    try {
                        // An empty body is thrown into the catch so that it goes through
                        // onConnectionError like any other failure and is only logged.
                        if (TextUtils.isEmpty(str)) {
                            throw new NullPointerException("'str' is null or empty");
                        }

                        JSONObject json = new JSONObject(str);
                        JSONArray arr = json.optJSONArray("messages");
                        // The raw response is cached only when it has a non-empty messages array.
                        // Otherwise the previously cached letter is kept.
                        if (arr != null && arr.length() > 0) {
                            Config.WriterThanksLetterConfig.setLetterData(uid, str);
                        }
                    } catch (Exception e) {
                        onConnectionError(readerTask, e);
                    }
                }
            });
            task.setPriority(1);
            ReaderTaskHandler.getInstance().addTask(task);
        }


        /**
         * Does nothing when logged out. show passes the current time, which isLetterNeeded and
         * isShownToday compare against the current day.
         */
        public void recordShowTime(long timeInMs) {
            if (!LoginManager.isLoggedIn()) {
                return;
            }
            Config.WriterThanksLetterConfig.setLastShowTime(LoginManager.getLoginUser().getUserId(), timeInMs);
        }
    }
}
