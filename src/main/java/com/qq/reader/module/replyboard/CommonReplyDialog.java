/*
 * Builds a full-screen dialog for writing a reply, with a text box, a character counter, a publish
 * button, an optional quoted line and avatar, a row of tool icons, and a strip of attached picture
 * thumbnails. Builder.build creates the dialog, hands it to every tool bundle through
 * setBoardAbility, and then pushes the hint, limit, content, line text, avatar and listener into
 * it in a fixed order. A SoftInputDetectView reports when the keyboard opens or closes. The dialog
 * keeps a padding view at the last keyboard height so that a tool's PopupWindow can sit in the
 * space the keyboard used. keyboardHeight, popupHeight, popupWindow and currentTools are shared
 * between the keyboard callbacks and the tool-panel methods. Publishing checks the network, the
 * text length and the login state, then passes the text and bundles to ReplySendListener, and
 * dismisses only when onSend returns true.
 */
package com.qq.reader.module.replyboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.emotion.EmoUtils;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.imagepicker.bean.ImageItem;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.stat.spider.AppStaticButtonStat;
import com.qq.reader.common.stat.spider.AppStaticUtils;
import com.qq.reader.common.utils.DeviceNetWorkUtil;
import com.qq.reader.common.utils.KotlinExtensionKt;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.common.utils.WindowModeUtils;
import com.qq.reader.common.utils.array.Iterators;
import com.qq.reader.common.view.nightmode.NightModeConfig;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.bookstore.qnative.listener.INoDoubleOnClickListener;
import com.qq.reader.module.replyboard.tools.BaseExtToolsBundle;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.UIElementIdentify;
import com.qq.reader.statistics.hook.view.HookPopupWindow;
import com.qq.reader.utils.comment.CommentUtils;
import com.qq.reader.utils.comment.SendFrequencyChecker;
import com.qq.reader.view.BaseDialog;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.SoftInputDetectView;
import com.qq.reader.view.votedialogfragment.CustomTypefaceSpan;
import com.qq.reader.widget.UserCircleImageView;
import com.xx.pay.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.baseutil.YWKotlinExtensionKt;
import com.ixlefen.component.imageloader.YWImageLoader;

import java.util.List;

/**
 * Implementing IReplyBoardAbility lets each tool bundle reach the activity, the edit box and
 * setPics on this dialog.
 */
public class CommonReplyDialog extends BaseDialog implements IReplyBoardAbility, ReplyBoard {
    private EditText editText = null;

    private TextView publishButton;
    private TextView lineTextView;
    private LinearLayout srcContentLayout;
    private LinearLayout extToolsContainer;
    private SoftInputDetectView softInputView;
    private View paddingView;

    /**
     * The limit is counted with CommentUtils.getEmoticonCount rather than the raw string length;
     * setMaxLength replaces the default of 1000.
     */
    private int maxLength = 1000;
    private String prefix;
    private String reviewSource;
    private TextView countView;
    private UserCircleImageView avatarView;
    private String lineText;
    private String avatarUrl;
    private List<BaseExtToolsBundle> toolBundles;
    private boolean isReview;
    private LinearLayout containerLayout;

    ReplySendListener sendListener;

    /**
     * Starts from a dimension resource and is replaced by the measured height on each keyboard
     * report. It is the padding height used while the keyboard or a tool panel is up.
     */
    private int keyboardHeight = 0;
    /**
     * Set only in onKeyboardShown, so it stays 0 until the first keyboard report; showToolPanel
     * sizes new popups with it.
     */
    private int popupHeight = 0;
    private Activity activity;
    private PopupWindow popupWindow;
    private SendFrequencyChecker frequencyChecker;

    private LinearLayout picsContainer;

    private String pendingText = "";

    /**
     * Package-private, so callers go through Builder. dialog is BaseDialog's field, and the setup
     * runs only while it is still null.
     */
    CommonReplyDialog(Activity activity) {
        this.activity = activity;

        setEnableNightMask(false);
        if (dialog == null) {
            setmStyleId(com.xx.reader.R.style.common_input_dialog);
            initDialog(activity, null, com.xx.reader.R.layout.remark_dialog, 0, true);
            setupWindow();

            // Both sides are set to MATCH_PARENT so the dialog window covers the whole screen.
            if (dialog != null && dialog.getWindow() != null) {
                WindowManager.LayoutParams param = dialog.getWindow().getAttributes();
                param.height = WindowManager.LayoutParams.MATCH_PARENT;
                param.width = WindowManager.LayoutParams.MATCH_PARENT;
            }
            //setup keyboardHeight
            keyboardHeight = (int) activity.getResources().getDimension(R.dimen.keyboard_height);
            initViews();
            // Posting defers focus and the keyboard request until editText is attached and laid
            // out.
            editText.post(new Runnable() {
                @Override
                public void run() {
                    editText.requestFocus();
                    showKeyboard();
                }
            });
        }
    }

    /**
     * ADJUST_RESIZE lets the window shrink when the keyboard opens. STATE_HIDDEN stops the
     * keyboard from opening by itself; the constructor and show() ask for it explicitly.
     */
    private void setupWindow() {
        WindowModeUtils.setImmersiveStatusBar(dialog.getWindow());
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private void trackPublishButton() {
        trackButtonShow(publishButton, "publish");
    }

    /**
     * Empty or null input gives "". Otherwise the whole string, for example "12/1000", is wrapped
     * in one CustomTypefaceSpan.
     */
    private CharSequence buildCountText(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        SpannableString spannableString = new SpannableString(s);
        spannableString.setSpan(new CustomTypefaceSpan(Utility.getTypeface("100", true)), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * The keyboard is hidden first, and the dialog is cancelled 500 ms later through a Handler on
     * the calling thread's looper.
     */
    private void dismissAfterSend() {
        hideKeyboard();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                cancel();
            }
        }, 500);
    }

    /**
     * The last keyboard state reported by softInputView, kept so that repeated identical reports
     * can be dropped.
     */
    private int softInputHeight;
    private boolean softInputVisible;

    /**
     * Called from show(), so setLineText and setAvatar must run before show() to take effect. The
     * quoted block stays hidden in landscape even when it has content.
     */
    private void updateSrcContentVisibility() {
        if (getScreenOrientation() != 1 && (!TextUtils.isEmpty(lineText) || !TextUtils.isEmpty(avatarUrl))) {
            srcContentLayout.setVisibility(View.VISIBLE);
        } else {
            srcContentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The bundle whose panel is open, or null when none is. dismissToolPanel and the selected
     * branch of onToolClicked read it.
     */
    private BaseExtToolsBundle currentTools;

    /**
     * An unselected item toggles its checked state. If setPrivateMode reports success, the keyboard is
     * closed and the padding recomputed at once. For a selected item, tapping the open tool
     * returns to the keyboard, and tapping another tool swaps the panel.
     */
    private void onToolClicked(BaseExtToolsBundle item){
        if(!item.isSelected()){
            boolean selected = !item.isPrivateMode();
            boolean selectSuccess = item.setPrivateMode(selected);
            if(selectSuccess){
                hideKeyboard();
                onKeyboardHidden();
            }
        }else{
            // Tapping the tool whose panel is already open goes back to the keyboard; editText
            // gets focus again inside dismissToolPanel.
            if(item == currentTools){
                showKeyboard();
                dismissToolPanel();
            }else{
                dismissToolPanel();
                showToolPanel(item);
            }
        }
    }

    /**
     * The dialog is cancelled before the listener's onCancel runs, so the listener sees a board
     * that has already closed.
     */
    private void cancelReply() {
        cancel();
        if (sendListener != null)
            sendListener.onCancel();
        String tmpstr = editText.getText().toString();
        String str = tmpstr.replaceAll("\\s*", "");
    }

    // 1 when the screen is wider than tall, -1 otherwise
    private int getScreenOrientation() {
        // A square screen (equal width and height) counts as -1, so the quoted block can show on
        // it.
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        if (height < width) {
            return 1;
        } else {
            return -1;
        }
    }

    private void hidePadding() {
        paddingView.getLayoutParams().height = 0;
        paddingView.requestLayout();
    }

    /**
     * The button starts disabled; the TextWatcher enables it once the trimmed text is not empty.
     */
    private void initPublishButton() {
        publishButton = (TextView) dialog.findViewById(R.id.profile_header_right_button);
        publishButton.setEnabled(false);
        publishButton.setOnClickListener(publishClickListener);
    }

    /**
     * The placeholder icon is tinted gray200 on a new instance built from its constant state. It
     * is wrapped in a StateListDrawable whose empty state set matches every view state.
     */
    private void initAvatar() {
        avatarView = (UserCircleImageView) dialog.findViewById(com.xx.reader.R.id.iv_author_avatar);
        avatarView.setBorderColor(activity.getResources().getColor(com.xx.reader.R.color.translucent));
        Drawable drawable = YWKotlinExtensionKt.getDrawableFromRes(com.xx.reader.R.drawable.note_dialog_input_text_icon,activity);
        int color = YWKotlinExtensionKt.getColorFromRes(R.color.common_color_gray200,activity);
        // getConstantState().newDrawable() gives the tint its own drawable instance instead of the
        // one returned by the resource lookup.
        Drawable tintDrawable = KotlinExtensionKt.getTintedDrawable(drawable.getConstantState().newDrawable(),color);
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{}, tintDrawable);
        avatarView.setImageDrawable(stateListDrawable);
    }

    /**
     * countView is looked up further down than the TextWatcher that writes to it. This works
     * because the watcher touches it only when text changes, not while it is being registered.
     */
    private void initViews() {
        initPublishButton();
        initAvatar();

        lineTextView = (TextView) dialog.findViewById(com.xx.reader.R.id.tv_line_text);

        editText = (EditText) dialog.findViewById(com.xx.reader.R.id.remark_edit_text);
        editText.setHint(com.xx.reader.R.string.note_no_date_in_edit);
        editText.setHintTextColor(activity.getResources().getColor(R.color.common_color_gray400));

        srcContentLayout = (LinearLayout) dialog.findViewById(com.xx.reader.R.id.ll_src_content);
        extToolsContainer = (LinearLayout) dialog.findViewById(com.xx.reader.R.id.ext_tools_container);
        softInputView = (SoftInputDetectView) dialog.findViewById(com.xx.reader.R.id.softInputView);
        paddingView = dialog.findViewById(com.xx.reader.R.id.padding_container);

        softInputView.setOnImStateChangedListener(new SoftInputDetectView.OnImStateChangedListener() {
            @Override
            public void onImStateChanged(boolean show, int keyboardHeight) {
                // Identical repeated reports are ignored, so onKeyboardShown and onKeyboardHidden
                // run only on a real change of visibility or height.
                if (softInputVisible == show && softInputHeight == keyboardHeight)
                    return;
                softInputHeight = keyboardHeight;
                softInputVisible = show;

                if (show) {
                    onKeyboardShown(keyboardHeight);
                } else {
                    onKeyboardHidden();
                }
            }
        });

        // A click on the detector view itself closes the keyboard and any tool panel, then cancels
        // the reply and notifies the listener.
        softInputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                dismissToolPanel();
                cancelReply();
                EventTrackAgent.onClick(v);
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The trimmed text is used only to enable the publish button. The limit check
                // counts the untrimmed text.
                String content = editText.getText().toString().trim();
                // Going over the limit shows a toast, with prefix in front if one is set, trims s
                // to maxLength and moves the caret to the end. Any change trimLeadingEmoticons
                // makes to s fires this watcher again with the shorter text.
                if (CommentUtils.getEmoticonCount(editText.getText().toString()) > maxLength) {
                    String tips = "最多" + maxLength + "字";
                    if (prefix != null)
                        tips = prefix + tips;
                    ReaderToast.makeTextWithMessage(activity, tips, 0)
                            .show();
                    CommentUtils.trimLeadingEmoticons(s, maxLength);
                    editText.setSelection(s.length());
                }
                // The counter shows the emoticon-aware count over the limit. For example, 12
                // counted units with a limit of 1000 show "12/1000".
                CharSequence spannedText = buildCountText(CommentUtils.getEmoticonCount(s.toString()) + "/" + maxLength);
                countView.setText(spannedText);
                // Text made only of whitespace keeps publish disabled.
                if (content.length() > 0) {
                    publishButton.setEnabled(true);
                } else {
                    publishButton.setEnabled(false);
                }
            }
        });

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Gaining focus opens the keyboard and closes any open tool panel. showToolPanel
                // clears focus first so that this listener does not undo it.
                if (hasFocus) {
                    showKeyboard();
                    dismissToolPanel();
                }
            }
        });

        containerLayout = (LinearLayout) dialog.findViewById(com.xx.reader.R.id.ll_container);
        // Registering a listener makes the container clickable, so taps on it are handled here and
        // only tracked, instead of reaching views behind it.
        containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTrackAgent.onClick(v);
            }
        });

        countView = (TextView) dialog.findViewById(com.xx.reader.R.id.tv_text_size);

        // Returning false lets the dialog's own back handling run as well. Back arrives as a down
        // and an up event, and the isShowing check stops cancelReply from running a second time
        // once the first event has closed the dialog.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    hideKeyboard();
                    if (dialog.isShowing()) {
                        cancelReply();
                    }
                }
                return false;
            }
        });

        // Unlike the dialog's listener, this one consumes back (returns true) after hiding the
        // keyboard and cancelling.
        softInputView.setOnKeyListener(new View.OnKeyListener(){
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    hideKeyboard();
                    if (dialog.isShowing()) {
                        cancelReply();
                    }
                    return true;
                }
                return false;
            }
        });

        // The view is looked up through BaseDialog's findViewById, not dialog.findViewById.
        picsContainer = (LinearLayout) findViewById(com.xx.reader.R.id.pics_container);
    }

    /**
     * Returns whether the bundle is out of its default state (disabled). When that is true, the icon click skips onToolClicked.
     */
    private boolean isToolChecked(BaseExtToolsBundle bundle){
        return !bundle.isDefaultState();
    }

    /**
     * While a tool panel is showing, the padding stays at keyboard height so the panel keeps the
     * keyboard's space. With no panel, the padding collapses to 0.
     */
    private void onKeyboardHidden(){
        keyboardShown = false;
        if(popupWindow != null && popupWindow.isShowing()){
            updatePaddingHeight();
        }else{
            hidePadding();
        }
    }

    /**
     * The measured height becomes both the padding height and the panel height, and an open popup
     * is resized to match.
     */
    private void onKeyboardShown(int height){
        popupHeight = height;
        keyboardHeight = height;
        Logger.i("CommonReplyDialog","onShowKeyboard: mPopwindowHeight:" + popupHeight + ",mSoftInputHeight:" + keyboardHeight);

        if(popupWindow != null){
            popupWindow.setHeight(popupHeight);
        }
        keyboardShown = true;
        updatePaddingHeight();
    }

    /**
     * The previous popup is dismissed and focus is cleared, then the new panel opens just below
     * containerLayout. For example, a parent at window y=100 with a container 400 px tall places
     * the popup top at y=500. A bundle with no view gets no popup but still becomes currentTools.
     */
    private void showToolPanel(BaseExtToolsBundle item){
        if(popupWindow != null){
            popupWindow.dismiss();
        }
        editText.clearFocus();

        View otherView = item.getView();
        if(otherView != null){
            popupWindow = new HookPopupWindow(otherView,ViewGroup.LayoutParams.MATCH_PARENT,popupHeight);
            int[] location = new int[2];
            ViewGroup parent = (ViewGroup) containerLayout.getParent();
            parent.getLocationInWindow(location);
            int y = location[1] + containerLayout.getHeight();
            popupWindow.showAtLocation(parent, Gravity.TOP | Gravity.START,0,y);
        }
        currentTools = item;
        // The bundle is marked active, the padding is held at keyboard height, and the keyboard is
        // hidden last so that onKeyboardHidden finds the popup showing and keeps the padding.
        item.setPrivateMode(true);
        updatePaddingHeight();

        hideKeyboard();
    }
    /**
     * Sets the padding to the last known keyboard height, whether or not the keyboard is currently
     * up.
     */
    private void updatePaddingHeight(){
        paddingView.getLayoutParams().height = keyboardHeight;
        paddingView.requestLayout();
    }

    private void showKeyboard() {
        YWCommonUtil.showSoftInput(editText,activity);
    }

    /**
     * Binds the click statistic with reviewSource and review_type, which is 1 for a review and 0
     * otherwise, and tags the view with the same bid.
     */
    private void trackButtonShow(View view,String bid){
        StatisticsBinder.bindStatistical(view,new AppStaticButtonStat(bid, AppStaticUtils.buildBidKeyValueJson(
                reviewSource,"review_type",String.valueOf(isReview ? 1 :0)
        )));
        UIElementIdentify.setViewId(view,bid);
    }

    /**
     * Public, so tool bundles can close their own panel. The panel view is removed from its
     * current parent because a View can have only one parent, and the next popup built from the
     * same view would fail otherwise.
     */
    public void dismissToolPanel() {

        if(popupWindow != null){
            popupWindow.dismiss();
            popupWindow = null;
        }
        if(currentTools != null){
            currentTools.setPrivateMode(false);
            View view = currentTools.getView();
            if(view != null){
                ViewParent parent = view.getParent();
                if(parent instanceof  ViewGroup){
                    ((ViewGroup) parent).removeView(view);
                }
            }
            currentTools = null;
        }
        // Requesting focus here can fire editText's focus listener, which opens the keyboard.
        editText.requestFocus();
    }

    public void hideKeyboard() {
        // Uses editText's window token, so it works only while editText is attached to a window.
        YWCommonUtil.hideSoftInput(editText.getWindowToken(),activity);
    }

    /**
     * The host's permission answer goes to every tool bundle (the picture tool asks for storage).
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (toolBundles == null) {
            return;
        }
        for (BaseExtToolsBundle bundle : toolBundles) {
            bundle.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Each item view is added with WRAP_CONTENT size. Left and right margins are applied only when
     * getOffsets returns exactly two values.
     */
    void setToolBundles(List<BaseExtToolsBundle> toolBundles) {
        this.toolBundles = toolBundles;
        boolean hasSelected = false;
        for(BaseExtToolsBundle bundle : toolBundles){
            View view = bundle.getItemView();
            int[] margin = bundle.getOffsets();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            if(margin != null && margin.length == 2){
                layoutParams.leftMargin = margin[0];
                layoutParams.rightMargin = margin[1];
            }
            extToolsContainer.addView(view,layoutParams);
            bundle.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click reaches onToolClicked only while the bundle is in its default
                    // state; the click is tracked either way.
                    if(!isToolChecked(bundle)){
                        onToolClicked(bundle);
                    }
                    EventTrackAgent.onClick(v);
                }
            });
            // Only the first bundle already in private mode is clicked at setup, through its
            // normal click listener. Any later bundle in private mode is left as it is.
            if(!hasSelected && bundle.isPrivateMode()){
                bundle.getItemView().performClick();
                hasSelected = true;
            }
        }
    }

    private boolean keyboardShown = false;

    /**
     * Pending messages with what 0 are removed on dismiss, and the keyboard flag is reset for the
     * next show.
     */
    @Override
    public void onDismiss() {
        super.onDismiss();
        if(handler != null && handler.hasMessages(0)){
            handler.removeMessages(0);
        }
        keyboardShown = false;
    }

    void setReviewSource(String reviewSource) {
        this.reviewSource = reviewSource;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    void setSendListener(ReplySendListener sendListener) {
        this.sendListener = sendListener;
    }

    /**
     * Does nothing for null or empty values, or before editText exists; otherwise the hint is
     * parsed for emoticons at the edit box's text size.
     */
    public void setHint2(String value) {
        if (editText != null && !TextUtils.isEmpty(value)) {
            CharSequence str = EmoUtils.parseEmoHint(activity, value, editText.getTextSize(), 1.0f, 3, 0x7a);

            editText.setHint(str);
        }

    }

    /**
     * Null or empty values leave the box untouched. setText fires the TextWatcher, so the counter
     * and publish button update, and then the caret is moved to the end.
     */
    public void setContent(String value) {
        if (editText != null && !TextUtils.isEmpty(value)) {
            editText.setText(EmoUtils.parseEmoText(activity,
                    value, editText.getTextSize(), 1.0f, 3));
            editText.setSelection(editText.getText().length());
        }

    }

    /**
     * The strip is rebuilt from scratch on each call. Each thumbnail's close button is tagged with
     * its ImageItem so that removal can tell every bundle which image was dropped.
     */
    @Override
    public void setPics(List<ImageItem> images) {
        picsContainer.removeAllViews();
        if (images!=null&&images.size()>=1) {
            picsContainer.setVisibility(View.VISIBLE);
            Iterators.forEach(images, new Iterators.Consumer<ImageItem>() {
                @Override
                public boolean accept(ImageItem imageItem, int i) {
                    View picView = View.inflate(activity, com.xx.reader.R.layout.remark_dialog_img_item, null);
                    ImageView imageView = (ImageView) ViewHolder.findCachedView(picView, com.xx.reader.R.id.iv_pic);
                    YWImageLoader.displayImageWithPlaceholder(imageView, imageItem.path,com.xx.reader.R.drawable.img_border);
                    View closeBtn = ViewHolder.findCachedView(picView,com.xx.reader.R.id.iv_close);
                    closeBtn.setTag(R.string.obj_tag,imageItem);
                    closeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StatisticsBinder.trackClick(v);
                            Object obj = v.getTag(R.string.obj_tag);
                            // Removing the last thumbnail hides the strip.
                            picsContainer.removeView(picView);
                            if (picsContainer.getChildCount()<=0) {
                                picsContainer.setVisibility(View.GONE);
                            }
                            if(obj instanceof ImageItem){
                                Iterators.forEach(toolBundles, new Iterators.Consumer<BaseExtToolsBundle>() {
                                    @Override
                                    public boolean accept(BaseExtToolsBundle extToItem, int i) {
                                        extToItem.onItemRemoved((ImageItem) obj);
                                        return false;
                                    }
                                });
                            }
                            EventTrackAgent.onClick(v);
                        }
                    });
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) ;
                    // Each thumbnail gets a 16 dp left margin.
                    layoutParams.leftMargin = YWCommonUtil.dpToPx(16);
                    picsContainer.addView(picView,layoutParams);
                    trackButtonShow(closeBtn,"delete_pic");
                    return false;
                }
            });

        }else{
            picsContainer.setVisibility(View.GONE);
        }
        // Focus returns to the edit box after the picker, and the keyboard is asked for 1000 ms
        // later.
        editText.requestFocus();
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard();
            }
        },1000);
    }

    /**
     * The quoted block's visibility is decided at show time from the current orientation, and the
     * keyboard is requested 200 ms after the dialog appears.
     */
    @Override
    public void show() {
        super.show();
        updateSrcContentVisibility();
        editText.requestFocus();
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard();
            }
        }, 200);
    }

    void setReview(boolean isReview) {
        this.isReview = isReview;
    }

    /**
     * The long is narrowed to int, and the counter is reset to "0/N". Builder calls this before
     * setContent, so the TextWatcher then corrects the count for any preset text.
     */
    public void setMaxLength(long length) {
        maxLength = (int) length;
        countView.setText(buildCountText("0/" + maxLength));
    }


    /**
     * Checks run in this order: network, empty normalized text (returns silently), fewer than 2
     * characters or only punctuation and digits (toast), then login. For example, "a" stops with
     * the toast and "ok" continues.
     */
    private INoDoubleOnClickListener publishClickListener = new INoDoubleOnClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            if (v.getId() == R.id.profile_header_right_button) {
                if (!DeviceNetWorkUtil.isNetworkAvailable(ReaderApplication
                        .getApplicationImp())) {
                    ReaderToast.makeTextWithMessage(ReaderApplication
                                    .getApplicationImp(), "网络异常，请稍后重试",
                            0).show();
                    return;
                }
                // The text is captured before any login flow, so the content sent is what was in
                // the box at the moment of the tap.
                final String content = CommentUtils.normalizeContent(
                        editText.getText().toString());
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                if (content.length() < 2 || CommentUtils.isPunctuationOrDigit(content)) {
                    ReaderToast.makeTextWithMessage(
                            ReaderApplication.getApplicationImp(),
                            "评论最少2个字哦，多说几句吧", 0)
                            .show();
                    return;
                }
                // When not logged in, the send is deferred to the login callback and happens only
                // when it reports type 1. The activity must be a ReaderBaseActivity for this cast.
                if (!LoginManager.isLogin()) {
                    ReaderBaseActivity rdact = (ReaderBaseActivity) activity;
                    rdact.startLogin(8);
                    rdact.setLoginNextTask(new ILoginNextTask() {
                        @Override
                        public void onNextStep(int nType) {
                            if (nType == 1) {
                                if(sendListener.onSend(content,toolBundles)){
                                    dismissAfterSend();
                                }
                            }
                        }
                    });
                } else {
                    // sendListener must be set before publishing; the dialog closes only when
                    // onSend returns true.
                    if(sendListener.onSend(content,toolBundles)){
                        dismissAfterSend();
                    }
                }
            }
        }
    };


    /**
     * The value is stored even when empty, so updateSrcContentVisibility sees it, but the view
     * text changes only for non-empty input.
     */
    public void setLineText(String lineText) {
        this.lineText = lineText;
        if (!TextUtils.isEmpty(lineText)) {
            lineTextView.setText(EmoUtils.parseEmo(getContext(), lineText, lineTextView.getTextSize()));
        }
    }

    /**
     * With an empty URL the tinted placeholder stays at its layout size. With a URL, the view is
     * resized to 28 dp and loaded with the circular author config.
     */
    void setAvatar(String avatarUrl) {
        this.avatarUrl = avatarUrl;
        if (TextUtils.isEmpty(avatarUrl)) return;
        ViewGroup.LayoutParams params = avatarView.getLayoutParams();
        params.width = params.height = YWCommonUtil.dpToPx(28F);
        YWImageLoader.displayImageWithConfig(avatarView, avatarUrl, YWImageOptionUtil.getInstance().authorPageCircleConfig());
    }

    /**
     * Bound to the looper of the thread that builds the dialog. A what-3 message carrying a String
     * fills the box only while it is empty, so it never overwrites typed text.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 3){
                Object obj = msg.obj;
                if (obj instanceof String) {
                    if (TextUtils.isEmpty(editText.getText())) {
                        setContent((String) obj);
                    }
                }
            }
        }
    };

    @Override
    public Activity getAct() {
        return activity;
    }

    @Override
    public EditText getEditText() {
        return editText;
    }

    /**
     * Collects the settings, all optional with a default limit of 1000, and applies them to a new
     * dialog in build.
     */
    public static class Builder {
        private List<BaseExtToolsBundle> toolBundles;
        private String content;
        private String hint;
        private long maxLength = 1000;
        private String avatarUrl;
        private String prefix;
        private String reviewSource;
        private SendFrequencyChecker frequencyChecker;
        private String lineText;
        private boolean isReview;
        private ReplySendListener sendListener;

        public Builder setReviewSource(String reviewSource) {
            this.reviewSource = reviewSource;
            return this;
        }

        public Builder setPrefix(String prefix) {
            this.prefix = prefix;
            return this;
        }

        public Builder setToolBundles(List<BaseExtToolsBundle> toolBundles){
            this.toolBundles = toolBundles;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setHint3(String hint) {
            this.hint = hint;
            return this;
        }

        public Builder setMaxLength(long length) {
            this.maxLength = length;
            return this;
        }

        public Builder setAvatar(String avatar) {
            this.avatarUrl = avatar;
            return this;
        }

        public Builder setFrequencyChecker(SendFrequencyChecker checker) {
            this.frequencyChecker = checker;
            return this;
        }

        public Builder setSendListener(ReplySendListener sendListener) {
            this.sendListener = sendListener;
            return this;
        }

        public Builder setLineText(String lineText) {
            this.lineText = lineText;
            return this;
        }

        /**
         * Bundles get their board ability, plus night mode when it is on, before setToolBundles
         * can click one of them. setMaxLength runs before setContent so the counter reflects any
         * preset text. trackPublishButton runs last because it reads reviewSource and isReview.
         */
        public CommonReplyDialog build(Activity activity) {
            final CommonReplyDialog dialog = new CommonReplyDialog(activity);
            Iterators.forEach(toolBundles, new Iterators.Consumer<BaseExtToolsBundle>(){
                @Override
                public boolean accept(BaseExtToolsBundle toolsBundle, int i) {
                    toolsBundle.setBoardAbility(dialog);
                    if(NightModeConfig.isNightMode){
                        toolsBundle.setNightMode(true);
                    }
                    return false;
                }
            });

            dialog.setToolBundles(toolBundles);
            dialog.setHint2(hint);
            dialog.setMaxLength(maxLength);
            dialog.setContent(content);
            dialog.setLineText(lineText);
            dialog.setAvatar(avatarUrl);
            dialog.setReviewSource(reviewSource);
            dialog.setPrefix(prefix);
            dialog.setSendListener(sendListener);
            dialog.frequencyChecker = frequencyChecker;
            dialog.setReview(isReview);
            dialog.trackPublishButton();
            return dialog;
        }
    }

}
