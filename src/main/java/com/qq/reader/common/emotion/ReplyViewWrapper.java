/*
 * Shows a tappable reply bar that opens a fresh CommonReplyDialog, but only after an asynchronous
 * UGC permission check succeeds. The dialog is built from fields set earlier through the setters
 * (activity, bid, title, length limit, image limit) and from the bar's current hint and text, so
 * those setters must run before the tap. The wrapper is the dialog's ReplySendListener: onSend
 * passes content and picked images to the ReplyActionListener and clears the bar, and onCancel
 * copies the draft back into the bar. release dismisses the dialog and drops the bar and
 * listeners, after which no dialog can be built.
 */
package com.qq.reader.common.emotion;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.imagepicker.bean.ImageItem;
import com.qq.reader.common.stat.spider.AppStaticButtonStat;
import com.qq.reader.common.stat.spider.AppStaticUtils;
import com.qq.reader.common.utils.array.Iterators;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.replyboard.CommonReplyDialog;
import com.qq.reader.module.replyboard.ReplySendListener;
import com.qq.reader.module.replyboard.tools.BaseExtToolsBundle;
import com.qq.reader.module.replyboard.tools.ImageToolsBundle;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.qq.reader.utils.comment.ImageLimitHandler;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.xx.reader.api.listener.CommonCallback;
import com.xx.reader.ugc.UgcService;

import java.util.ArrayList;
import java.util.List;

public class ReplyViewWrapper extends HookLinearLayout implements View.OnClickListener, ReplySendListener {
    private Activity activity;
    private String dialogPageId;
    private String biz_title;
    private String replyContent;
    private String replyIcon;
    /**
     * Used for the click statistic of the next open only; showReplyDialog resets it to this
     * default after every open, so a value from setDid lasts one tap.
     */
    private String buttonStatId = "input_box";
    private @Nullable
    View.OnClickListener editTextClickListener;

    private String bid;
    private int from;
    /**
     * Read only when a dialog is created, so changing it while a dialog is showing affects the
     * next dialog.
     */
    private int maxLength = 500;
    private @Nullable
    TextView textView;
    private @Nullable
    ReplyActionListener replyActionListener;
    private @Nullable
    CommonReplyDialog replyDialog;
    /**
     * Decided once per gesture on ACTION_DOWN and reused for the later events of that gesture.
     */
    private boolean touched = false;


    public ReplyViewWrapper(@NonNull Context context) {
        super(context);
        // Every constructor inflates the same layout into this view and registers the wrapper as
        // its own click listener.
        initView(context, null, null);
    }

    public ReplyViewWrapper(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, null, null);
    }

    public ReplyViewWrapper(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, null, null);
    }

    private List<BaseExtToolsBundle> toolsBundles;
    private ImageToolsBundle imageToolsBundle;
    private ImageLimitHandler imageLimitHandler;

    /**
     * Returns null when no activity was set or when textView is null, for example after release,
     * and the caller then shows nothing. toolsBundles and imageToolsBundle are rebuilt on each
     * call.
     */
    private CommonReplyDialog createDialog() {
        CommonReplyDialog replyDialog = null;
        if (null != activity) {
            toolsBundles = new ArrayList<>();
            // The image tool is offered only when the handler's limit detail has status 1;
            // getImageLimit().detail must therefore be non-null whenever a handler is set.
            if (imageLimitHandler != null && imageLimitHandler.getImageLimit().detail.status == 1) {
                (imageToolsBundle = new ImageToolsBundle(getContext(), false) {
                    @Override
                    public boolean isLimitReached() {
                        // A true result blocks picking. The checks run in order: the base limit,
                        // then login (it starts the login flow and blocks), then the handler's own
                        // interception.
                        if (super.isLimitReached()) {
                            return true;
                        }
                        if (!LoginManager.isLogin()) {
                            ((ReaderBaseActivity) activity).startLogin();
                            return true;
                        }
                        if (imageLimitHandler != null) {
                            return imageLimitHandler.interceptSelection(activity, 0);
                        }
                        return false;
                    }

                    @Override
                    public boolean isDefaultState() {
                        return ImageLimitHandler.canUploadImage(imageLimitHandler, imageToolsBundle);
                    }
                }).setExtraData(imageLimitHandler.getSourceId());
                toolsBundles.add(imageToolsBundle);
            }

            if (null != textView) {
                // The dialog opens with whatever the bar shows, including a draft restored by
                // onCancel.
                String hint = textView.getHint() != null ? textView.getHint().toString() : "";
                String content = textView.getText() != null ? textView.getText().toString() : "";
                CommonReplyDialog.Builder builder=new CommonReplyDialog.Builder();
                replyDialog = builder.setToolBundles(toolsBundles).setHint3(hint).setPrefix(biz_title)
                                                .setLineText(replyContent).setSendListener(this).setReviewSource(bid)
                                                .setMaxLength(maxLength).setContent(content).setAvatar(replyIcon)
                                                .build(activity);
            }
            if (replyDialog != null) {
                // collect reads dialogPageId and bid from the wrapper when it runs, so later
                // setter calls are reflected. For bid "123", x5 becomes "{bid: 123}".
                replyDialog.setStatistical(new IStatistical() {
                    @Override
                    public void collect(DataSet ds) {
                        ds.put("pdid", dialogPageId);
                        ds.put("x5", "{bid: " + bid + "}");
                        ds.put("x2", "1");
                    }
                });
            }

        }
        return replyDialog;
    }

    private void initView(Context context, @Nullable ReplyActionListener replyActionListener,
                          @Nullable EmoticonCallback callback) {
        View view = inflate(context, R.layout.common_reply_wrapper_layout, this);
        textView = view.findViewById(R.id.common_reply_wrapper_tv);
        setOnClickListener(this);

    }

    /***
     * 显示评论输入的弹框，已显示的弹框会先关闭，每次都重新创建
     */
    private void showReplyDialog(View v) {
        if (v == this) {
            if (editTextClickListener != null) {
                editTextClickListener.onClick(v);
            }
            // The old dialog is dismissed before its reference is replaced, so two dialogs never
            // stay on screen with one of them unreachable.
            if (null != replyDialog && replyDialog.isShowing()) {
                replyDialog.dismiss();
            }

            replyDialog = createDialog();

            if (null != replyDialog) {
                replyDialog.show();
                replyDialog.getEditText().requestFocus();
            }
            // Binds the statistic with the current id, then restores the default. For example,
            // setDid("x") tags this open as "x", and the next open as "input_box".
            if (buttonStatId != null) {
                StatisticsBinder.bindStatisticalWithTrack(v,
                        new AppStaticButtonStat(buttonStatId, AppStaticUtils.buildBidJson(bid)), false);
            }
            buttonStatId = "input_box";
        }
    }

    @Override
    public boolean onSend(String content, List<BaseExtToolsBundle> bundles) {
        // A one-element array lets the anonymous consumer store its result. It stays null when no
        // ImageToolsBundle is present, and onReply then receives null images.
        final List<ImageItem>[] images = new List[1];
        Iterators.forEach(bundles, new Iterators.Consumer<BaseExtToolsBundle>() {
            @Override
            public boolean accept(BaseExtToolsBundle bundle, int i) {
                if (bundle instanceof ImageToolsBundle) {
                    images[0] = ((ImageToolsBundle) bundle).getSelectedImages();
                    return true;
                }
                return false;
            }
        });
        if (replyActionListener != null) {
            replyActionListener.onReply(content, images[0]);
        }
        if (null != textView) {
            // Once the reply is handed off, the bar is emptied, so onCancel-style draft restoring
            // does not bring back sent text.
            textView.setText("");
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With a listener whose isActive() is false, the whole gesture is consumed here, so
        // children and the click handler never see it. Without a listener, touches pass through
        // normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 回调方不活跃时拦截整个触摸序列
            touched = replyActionListener != null && !replyActionListener.isActive();
        }
        return touched || super.dispatchTouchEvent(ev);
    }

    public int getFrom() {
        return from;
    }

    /****
     * 让输入框获得焦点
     */
    @Deprecated
    public void getInputFocus() {
        if (null != textView) {
            textView.requestFocus();
        }
    }


    public float getTextSize() {
        // Falls back in order: the open dialog's edit text, then the bar, then a dimension
        // resource.
        float replyTextSize = 0.0f;
        if (null != replyDialog) {
            replyTextSize = replyDialog.getEditText().getTextSize();
        } else if (null != textView) {
            replyTextSize = textView.getTextSize();
        } else {
            replyTextSize = ReaderApplication.getApplicationImp().getResources()
                    .getDimension(com.xx.pay.R.dimen.text_size_class_3);
        }
        return replyTextSize;
    }

    public @Nullable
    TextView getTextView() {
        return textView;
    }


    @Override
    public void onCancel() {
        // The draft is copied back only when a listener is set. createDialog then reads it from
        // the bar, so reopening continues the draft.
        if (replyActionListener != null && replyDialog != null) {
            EditText editText = replyDialog.getEditText();
            if (editText != null) {
                if (textView != null) {
                    textView.setText(editText.getText());
                }
            }
        }
    }

    @Override
    public void onClick(@NonNull View v) {
        // The check is asynchronous: the dialog appears only in onSuccess, and a failure is just
        // logged. The click is tracked immediately, whatever the outcome.
        UgcService.INSTANCE.verifyUGCPermission(activity, new CommonCallback<Boolean>() {
            @Override
            public void onSuccess(@Nullable Boolean aBoolean) {
                showReplyDialog(v);
            }

            @Override
            public void onFailed(int code, @NonNull String msg) {
                Logger.e("ReplyViewWrapper", "verifyUGCPermission onFailed code:" + code + "error msg:" + msg, true);
            }
        });
        EventTrackAgent.onClick(v);
    }

    /**
     * Must be set before a tap; with a null activity createDialog returns null and the tap shows
     * nothing.
     */
    public void setAct(Activity act) {
        this.activity = act;
    }

    /**
     * 这个方法目前没有作用
     */
    @Deprecated
    public void setHasSendState(boolean hasSendState) {
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public void setBizTitle(String bizTitle) {
        this.biz_title = bizTitle;
    }

    public void setDialogPageId(String dialogPageId) {
        this.dialogPageId = dialogPageId;
    }

    public void setDid(String did) {
        this.buttonStatId = did;
    }

    public void setEditText(String content) {
        // Affects only a dialog that already exists; before the first open it does nothing,
        // because each open builds its dialog from the bar's text instead.
        if (null != replyDialog) {
            EditText editText = replyDialog.getEditText();
            if (null != editText) {
                editText.setText(content);
            }
        }
    }

    public void setFrom(int from) {
        // Zero is ignored, so a nonzero value can't be reset to 0 through this setter.
        if (from != 0) {
            this.from = from;
        }
    }

    public void setHint(CharSequence hint) {
        if (null != textView) {
            textView.setHint(hint);
        }
        if (null != replyDialog) {
            // The hint must be non-null while a dialog exists, since toString is called on it.
            replyDialog.setHint2(hint.toString());
        }
    }


    public void setImageLimitHandler(ImageLimitHandler imageLimitHandler) {
        this.imageLimitHandler = imageLimitHandler;
    }

    public void setMaxHint(String hint) {
        // Unlike the other setters, this does not check textView, so it must not be called after
        // release.
        textView.setHint(hint);
    }

    @Deprecated
    public void setParentLayout(@NonNull ViewGroup parentLayout) {
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setOnEditTextClickListener(View.OnClickListener editTextClickListener) {
        this.editTextClickListener = editTextClickListener;
    }

    public void setReplyActionListener(ReplyActionListener replyActionListener) {
        this.replyActionListener = replyActionListener;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    public void setReplyIcon(String replyUrl) {
        this.replyIcon = replyUrl;
    }

    public void setText(CharSequence text) {
        if (null != textView) {
            // Converts emotion markup in the text into spans sized to the bar's own text size.
            textView.setText(EmoUtils.parseEmotion(getContext(), text,textView.getTextSize(), 1,3));
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    @Deprecated
    public void setMask(View mMaskView) {
    }

    @Deprecated
    public void clearSendState() {
    }

    /***
     * 给评论框的回调，比如回复后要做什么
     */
    public interface ReplyActionListener {
        /**
         * 评论
         *
         * @param content 回复内容
         * @param images  图片、内容支持可能添加数据
         */
        void onReply(CharSequence content, List<ImageItem> images);

        /**
         * Returning false makes the wrapper swallow touches, as dispatchTouchEvent shows.
         */
        boolean isActive();
    }

    /***
     * 释放该对象，主要是避免泄漏，因为弹框里面有该对象，，避免弹框泄漏导致
     */
    public void release() {
        // Dismisses the dialog before dropping it. Because textView becomes null, later taps build
        // no dialog, while activity, bid and the other plain fields stay set.
        if (null != replyDialog) {
            replyDialog.dismiss();
            replyDialog = null;
        }
        textView = null;
        editTextClickListener = null;
        replyActionListener = null;
    }

    /**
     * String overload of the CharSequence version above. It passes the hint to the dialog without
     * conversion.
     */
    public void setHint(String hint) {
        if (null != textView) {
            textView.setHint(hint);
        }
        if (null != replyDialog) {
            replyDialog.setHint2(hint);
        }
    }
}
