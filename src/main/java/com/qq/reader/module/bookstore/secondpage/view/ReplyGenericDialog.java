/*
 * A reply dialog with a title, subtitle, text field, submit and cancel buttons, an optional
 * character limit and a system emoticon panel shown in a PopupWindow at the bottom of the screen.
 * A global layout listener on the root view measures the visible window frame to tell whether the
 * soft keyboard is open. When it opens, the listener records its height, sizes the emoticon popup
 * to match and dismisses the popup. The emoticon button swaps between the popup and the keyboard,
 * padding the content upward when the keyboard is closed. Text watchers turn the submit button on
 * or off, trim input past the limit and update the counter; callers receive the result through
 * OnReplyListener.
 */
package com.qq.reader.module.bookstore.secondpage.view;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.common.config.CommonConstant;
import com.qq.reader.common.emotion.EmoUtils;
import com.qq.reader.common.emotion.EmoticonCallback;
import com.qq.reader.common.emotion.EmoticonInfo;
import com.qq.reader.common.emotion.SystemEmoticonInfo;
import com.qq.reader.common.emotion.SystemEmoticonPanel;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookPopupWindow;
import com.qq.reader.view.BaseDialog;
import com.qq.reader.view.ReaderToast;
import com.xx.reader.R;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.baseutil.YWDeviceUtil;

import java.util.Timer;
import java.util.TimerTask;

public class ReplyGenericDialog extends BaseDialog {
    private OnReplyListener replyListener;
    /**
     * Message shown when input or an emoticon would go past maxLength; when empty, no toast is
     * shown.
     */
    private String overLimitToast;
    /**
     * Zero or less means no limit: the counter is hidden and emoticons are inserted without a
     * length check.
     */
    private int maxLength;
    private TextView titleView;
    private TextView subtitleView;
    private EditText inputEdit;
    private TextView submitButton;
    private TextView cancelButton;
    private TextView limitText;
    private ImageView emotionButton;//表情框显示按钮
    private PopupWindow emotionPopup;//表情框
    private View emotionContainer;
    private View rootView;
    private Activity activity;
    /**
     * Starts at the keyboard_height dimension and is replaced by the measured keyboard height once
     * the keyboard has been seen.
     */
    private int keyboardHeight;
    private boolean popupHeightSet;//是否修改了popup的高度
    private boolean keyboardShown;//是否已经显示键盘
    /**
     * Registered in the constructor and removed by unregisterLayoutListener; keyboardShown makes
     * sure each open or close is handled once, however many layout passes occur.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {// 此方法会多次调用
            // Each layout pass creates its own one-shot Timer, which waits 100 ms before measuring
            // on the UI thread and is then cancelled.
            final Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Rect r = new Rect();
                            View rootView = activity.getWindow().getDecorView();
                            // r receives the part of the window not covered by system bars or the
                            // keyboard, so r.bottom moves up when the keyboard opens.
                            rootView.getWindowVisibleDisplayFrame(r);
                            int screenHeight = rootView.getRootView().getHeight();
                            int bottom;
                            // With a navigation bar, the gap below r.bottom is taken first, then
                            // the bar height is removed. For example, a 1920 root with r.bottom
                            // 1100 and a 120 bar gives 820 - 120 = 700. Without a bar, 1920 - 1100
                            // = 820.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && YWDeviceUtil.hasNavigationBar(activity)) {
                                screenHeight -= r.bottom;//去掉虚拟按键的高度
                                bottom = CommonConstant.navigationBarHeight;
                            } else {
                                bottom = r.bottom;
                            }
                            int heightDifference = screenHeight - bottom;

                            // Gaps of 100 or less are taken as no keyboard, so small bars do not
                            // register as a keyboard.
                            if (heightDifference > 100) {// 此处为键盘高度
                                if (!keyboardShown) {
                                    keyboardShown = true;
                                    emotionContainer.setPadding(0, 0, 0, 0);
                                    emotionPopup.dismiss();
                                    // The emoticon popup is resized to the measured keyboard
                                    // height so the panel and keyboard take up the same space.
                                    adjustPopupHeight(heightDifference);
                                    onKeyboardShown(heightDifference);
                                }
                            } else {
                                if (keyboardShown) {
                                    keyboardShown = false;
                                    onKeyboardHidden();
                                    emotionPopup.dismiss();
                                }
                            }
                        }
                    });
                    // Stops the timer thread after the UI work is posted; the timer never fires
                    // again.
                    timer.cancel();
                }
            };
            timer.schedule(task, 100);

        }
    };

    public ReplyGenericDialog(Activity activity) {
        this.activity = activity;
        // Views and listeners are built only when BaseDialog has not already created the dialog.
        if (dialog == null) {
            initDialog(activity, null, R.layout.reply_pk_dialog_layout, 1, true);
            keyboardHeight = (int) activity.getResources().getDimension(com.xx.pay.R.dimen.keyboard_height);
            initViews();
            // Starts keyboard detection; onDismiss removes it again.
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    /**
     * Called only with heights above 100. The popup is resized the first time, or when the
     * keyboard height changes, for example from 700 to 760.
     */
    private void adjustPopupHeight(int height) {//keyboard改变后，调整表情Panel的高度
        if ((height > 100 && height != keyboardHeight)
                || !popupHeightSet) {
            keyboardHeight = height;
            popupHeightSet = true;
            emotionPopup.setHeight(keyboardHeight);
        }
    }

    private void onKeyboardShown(int keyboardHeight) {

    }

    private void onKeyboardHidden() {
    }

    private void hideSoftInput() {
        if (activity == null) {
            return;
        }
        YWCommonUtil.hideSoftInput(inputEdit.getWindowToken(), activity);
    }

    private void initViews() {
        rootView = dialog.findViewById(R.id.root_view);
        titleView = dialog.findViewById(R.id.reply_dialog_title);
        subtitleView = dialog.findViewById(R.id.reply_dialog_subtitle);
        inputEdit = dialog.findViewById(R.id.reply_dialog_edt);
        submitButton = dialog.findViewById(R.id.reply_dialog_submit);
        cancelButton = dialog.findViewById(R.id.reply_dialog_cancel);
        limitText = dialog.findViewById(R.id.reply_dialog_limit);
        emotionButton = dialog.findViewById(R.id.reply_emotion);
        emotionContainer = dialog.findViewById(R.id.emotion_container);
        // Whenever the field gains focus, the window is set to keep the soft keyboard visible.
        inputEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && dialog.getWindow() != null) {
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        // Stays disabled until the text watcher below sees non-blank text.
        submitButton.setEnabled(false);
        SystemEmoticonPanel emoPanel = new SystemEmoticonPanel(activity, new EmoticonCallback() {
            @Override
            public boolean onLongClick(EmoticonInfo emoticon) {
                return false;
            }

            @Override
            public void onEmoticonClick(EmoticonInfo emoticon) {
                //输入表情后，总的字符长度大于输入框的最大长度，表情无法输入进去，这里进行提示
                if (maxLength > 0 && emoticon instanceof SystemEmoticonInfo) {
                    SystemEmoticonInfo systemEmoticonInfo = (SystemEmoticonInfo) emoticon;
                    if (!TextUtils.isEmpty(systemEmoticonInfo.text) &&
                            (systemEmoticonInfo.text.length() + inputEdit.getText().length() > maxLength)) {
                        if (!TextUtils.isEmpty(overLimitToast)) {
                            ReaderToast.makeTextWithMessage(activity, overLimitToast, Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }
                }
                EmoUtils.insertEmoticon(activity, inputEdit, emoticon);
            }

            @Override
            public void onHidePopup(EmoticonInfo emoticon) {

            }

            @Override
            public void onDeleteClick() {
                // Sends a synthetic backspace key-down, so the field deletes one unit at the
                // cursor just as the keyboard would.
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                inputEdit.onKeyDown(KeyEvent.KEYCODE_DEL, event);
            }

            @Override
            public void onShowPopup(EmoticonInfo emotion, EmoticonInfo header, Drawable icon) {

            }
        });

        // The panel starts at the default or last measured keyboard height.
        emotionPopup = new HookPopupWindow(emoPanel, ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight);
        emotionPopup.setInputMethodMode(16);

        emotionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the panel brings the keyboard back for the field and clears the padding
                // that made room for the panel.
                if (emotionPopup.isShowing()) {
                    hideEditorKeyboard();
                    emotionContainer.setPadding(0, 0, 0, 0);
                    emotionPopup.dismiss();
                } else {
                    // Uses the latest measured height so the panel lines up with where the
                    // keyboard was.
                    emotionPopup.setHeight(keyboardHeight);
                    if (!keyboardShown) {
                        //键盘未弹出时，为表情框留出空间
                        emotionContainer.setPadding(0, 0, 0, keyboardHeight);
                    } else {
                        emotionContainer.setPadding(0, 0, 0, 0);
                    }
                    // Anchored to the container's parent at the bottom of the screen, with the y
                    // offset set to the negative keyboard height.
                    emotionPopup.showAtLocation((View) emotionContainer.getParent(), Gravity.BOTTOM, 0, -keyboardHeight);
                }
                EventTrackAgent.onClick(v);
            }
        });


        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                if (replyListener != null) {
                    // Passes the untrimmed text, although the button is enabled only when the
                    // trimmed text is non-empty.
                    replyListener.onReply(ReplyGenericDialog.this, inputEdit.getText().toString());
                }
                EventTrackAgent.onClick(v);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                if (replyListener != null) {
                    replyListener.onCancel(ReplyGenericDialog.this);
                }
                EventTrackAgent.onClick(v);
            }
        });
        // Enables submit only while the trimmed text is non-empty, so whitespace-only input cannot
        // be sent.
        inputEdit.addTextChangedListener(new AbstractTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String trim = inputEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(trim)) {
                    if (!submitButton.isEnabled()) {
                        submitButton.setEnabled(true);
                    }
                } else {
                    if (submitButton.isEnabled()) {
                        submitButton.setEnabled(false);
                    }
                }
            }
        });
    }

    /**
     * Asks YWCommonUtil to show the soft input for inputEdit.
     */
    private void hideEditorKeyboard() {
        if (activity == null) {
            return;
        }

        YWCommonUtil.showSoftInput(inputEdit, activity);
    }

    /**
     * Sets the field to null after removing the listener, so later calls return at once.
     */
    public void unregisterLayoutListener() {//销毁时清除
        if (layoutListener == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        } else {
            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
        layoutListener = null;
    }

    public void setHintText(String hint) {
        if (!TextUtils.isEmpty(hint)) {
            inputEdit.setHint(hint);
        }
    }

    public void setOverLimitToast(String overLimitToast) {
        this.overLimitToast = overLimitToast;
    }

    /**
     * Call after the dialog's views exist, since limitText and inputEdit are used here. The
     * counter starts at 0/maxLength.
     */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (maxLength <= 0) {
            limitText.setVisibility(View.GONE);
        } else {
            limitText.setVisibility(View.VISIBLE);
            limitText.setText(String.format("%d/%d", 0, maxLength));
            inputEdit.addTextChangedListener(new AbstractTextWatcher() {
                int changeStart;
                int changeCount;
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    super.beforeTextChanged(s, start, count, after);
                    changeStart = start;
                    changeCount = after;
                }

                @Override
                public void afterTextChanged(Editable s) {
                    int currentEditTextLength = 0;
                    String currentEditTextString = inputEdit.getText().toString();
                    if (!TextUtils.isEmpty(currentEditTextString)) {
                        if (currentEditTextString.length() > ReplyGenericDialog.this.maxLength) {
                            if (!TextUtils.isEmpty(overLimitToast)) {
                                ReaderToast.makeTextWithMessage(activity, overLimitToast, Toast.LENGTH_SHORT).show();
                            }
                            // Removes the overflow from the end of the inserted text. For example,
                            // with maxLength 10, 8 chars and "xyz" pasted at 8, the length is 11,
                            // delCount is 1, and it deletes [10, 11). The bounds check skips
                            // trimming if the range would fall outside the text.
                            int delCount = currentEditTextString.length() - ReplyGenericDialog.this.maxLength;
                            int startIndex = changeStart + changeCount - delCount;
                            int endIndex = startIndex + delCount;
                            Logger.i("ReplyGenericDialog", "delCount = " + delCount + " endIndex = " + endIndex);
                            if (startIndex >= 0 && endIndex <= currentEditTextString.length()) {
                                s.delete(startIndex, endIndex);
                            }
                        }
                        currentEditTextLength = inputEdit.getText().toString().length();
                        Logger.i("ReplyGenericDialog", "afterRemove is " + currentEditTextLength);
                    }
                    // Shows the length after trimming, or 0 when the field is empty.
                    limitText.setText(String.format("%d/%d", currentEditTextLength, ReplyGenericDialog.this.maxLength));
                }
            });
        }
    }

    public void setReplyListener(OnReplyListener listener) {
        replyListener = listener;
    }

    public void setSubtitleText(String subtitle) {
        if (!TextUtils.isEmpty(subtitle)) {
            subtitleView.setText(subtitle);
        }
    }

    public void setTitleText(String title) {
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    /**
     * Keyboard detection is stopped whenever the dialog closes, so the listener does not run on a
     * dismissed dialog.
     */
    @Override
    public void onDismiss() {
        super.onDismiss();
        unregisterLayoutListener();
    }

    /**
     * Clears any leftover panel padding each time the dialog is shown again.
     */
    @Override
    public void show() {
        super.show();
        emotionContainer.setPadding(0, 0, 0, 0);
    }

    /**
     * onReply receives the raw field text; hiding the keyboard happens before either callback, but
     * dismissing the dialog is left to the listener.
     */
    public interface OnReplyListener {
        void onReply(BaseDialog dialog, String reply);

        void onCancel(BaseDialog dialog);
    }

    /**
     * Empty TextWatcher, so subclasses override only the callbacks they need.
     */
    public static class AbstractTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
