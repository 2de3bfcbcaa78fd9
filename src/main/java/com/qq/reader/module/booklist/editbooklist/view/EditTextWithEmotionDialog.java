/*
 * An edit dialog for a book's recommendation reason. It has an emoticon panel that swaps with the
 * soft keyboard, a live character counter and, for books of type 1, a rating bar that uploads the
 * score. The constructor builds the inner Dialog kept by BaseDialog, looks up the views and wires
 * the listeners. Callers then set the title, reason, length listener and buttons before calling
 * show. The optional TextChangedListener supplies the length rules: its overflow count trims typed
 * text, and its validity check gates emoticon insertion.
 */
package com.qq.reader.module.booklist.editbooklist.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.common.emotion.EmoUtils;
import com.qq.reader.common.emotion.EmoticonCallback;
import com.qq.reader.common.emotion.EmoticonInfo;
import com.qq.reader.common.emotion.SystemEmoticonPanel;
import com.qq.reader.common.login.UnityLogin;
import com.qq.reader.common.readertask.protocol.UploadBookUserScoreTask;
import com.qq.reader.common.widget.ReaderRatingBar;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.booklist.common.BookListBook;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookPopupWindow;
import com.qq.reader.view.BaseDialog;
import com.qq.reader.view.ReaderToast;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ReaderTaskHandler;

import org.json.JSONObject;

public class EditTextWithEmotionDialog extends BaseDialog implements DialogInterface {

    private TextView titleView;
    private EditText editText;
    private Button switchButton;
    private FrameLayout contentContainer;
    private PopupWindow emoticonPopup;
    private TextView positiveButton;
    private TextView negativeButton;
    private Activity activity;
    /**
     * Starts empty so that the counter and getOriginalReason work before setRecommendReason. Only
     * a non-null reason replaces it.
     */
    private String recommendReason = "";
    private View controlPanel;
    private BookListBook bookListBook;
    private ReaderRatingBar ratingBar;
    private TextView ratingText;
    private TextView wordLimitView;
    private RelativeLayout ratingBarLayout;
    private TextChangedListener textChangedListener;

    /**
     * Toggles between the emoticon panel and the keyboard. Opening the panel hides the keyboard
     * and pads the control panel by the keyboard height, which is also the popup's height, so the
     * buttons sit above the popup. Closing removes the padding and brings the keyboard back.
     */
    private View.OnClickListener switchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.btn_switch) {
                if (emoticonPopup.isShowing()) {
                    dismissEmoticonPanel();
                    YWCommonUtil.showSoftInput(editText, getContext());
                } else {
                    emoticonPopup.showAtLocation(getWindow().getDecorView(),
                            Gravity.BOTTOM, 0, 0);
                    //打开表情键盘先禁止弹出软键盘
                    YWCommonUtil.hideSoftInput(editText.getWindowToken(), getContext());
                    //创建一个和软键盘高度一样的padding
                    controlPanel.setPadding(0, 0, 0, (int) getContext().getResources().getDimension(com.xx.pay.R.dimen.keyboard_height));

                }
            }
            EventTrackAgent.onClick(view);
        }
    };

    public EditTextWithEmotionDialog(Activity activity, BookListBook bookListBook) {
        this.activity = activity;
        this.bookListBook = bookListBook;
        // The inner dialog is built only when BaseDialog has none yet. With the night mask off,
        // the window dims what lies behind it to 0.6.
        if (dialog == null) {
            setEnableNightMask(false);
            initDialog(activity, null, R.layout.edit_text_with_emotion_dialog, 0, true);
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.dimAmount = 0.6f;
            dialog.getWindow().setAttributes(lp);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        positiveButton = (TextView) findViewById(R.id.edit_text_emotion_positive);
        negativeButton = (TextView) findViewById(R.id.edit_text_emotion_negative);
        titleView = (TextView) findViewById(R.id.edit_text_emotion_title);
        contentContainer = (FrameLayout) findViewById(R.id.edit_text_emotion_content);
        ratingBarLayout = (RelativeLayout) findViewById(R.id.ll_ratingbar);
        ratingBar = (ReaderRatingBar) findViewById(R.id.booklist_ratingbar);
        ratingText = (TextView) findViewById(R.id.booklist_ratingbar_text);

        editText = (EditText) findViewById(R.id.edit_text_emotion_edit_text);
        wordLimitView = (TextView) dialog.findViewById(R.id.word_limit);
        // recommendReason is still empty at this point, so the counter reads 0/1000 until text is
        // entered.
        String reasonLimitText = String.format("%d/%d", String.valueOf(recommendReason).length(), 1000);
        wordLimitView.setText(reasonLimitText);
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果表情面板已打开，就关掉
                if (emoticonPopup.isShowing()) {
                    dismissEmoticonPanel();
                }
                EventTrackAgent.onClick(v);
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String input = editable.toString();
                // The save button is disabled while the box is empty, so the positive button
                // cannot be clicked with an empty reason.
                if (TextUtils.isEmpty(editable.toString())) {
                    positiveButton.setEnabled(false);
                } else {
                    positiveButton.setEnabled(true);
                }

                // The counter shows the raw String length, for example "12/1000" for twelve
                // characters. Trimming below uses the listener's own count instead.
                String reasonLimitText = String.format("%d/%d", input.length(), 1000);
                wordLimitView.setText(reasonLimitText);
                // 检测文字有效性
                if (textChangedListener != null) {
                    // A positive overflow removes that many characters from the end and re-renders
                    // emoticons. For example, 1003 counted characters lose three. setText runs
                    // this watcher again on the shortened text. Without a listener, nothing is
                    // trimmed.
                    int overflowCount = textChangedListener.getOverflowCount(editable.toString());
                    if (overflowCount <= 0) {
                       return;
                    }
                    editText.setText(EmoUtils.getEmoticonText(getContext(),
                            input.substring(0, input.length() - overflowCount), editText.getTextSize()));
                    if ((editText.getText().length() > 0)) {
                        editText.setSelection(editText.getText().length());//设置光标在文本末端
                    }
                }
            }
        });

        switchButton = (Button) findViewById(R.id.btn_switch);
        switchButton.setOnClickListener(switchClickListener);
        int width = WindowManager.LayoutParams.MATCH_PARENT;
        // The popup height matches the padding added when the panel opens, so the popup fills
        // exactly the reserved space.
        final int height = (int) getContext().getResources().getDimension(com.xx.pay.R.dimen.keyboard_height);
        //创建表情面板弹窗
        emoticonPopup = new HookPopupWindow(new SystemEmoticonPanel(getContext(),
                new EmoticonCallback() {
                    @Override
                    public void onHidePopup(EmoticonInfo info) {

                    }

                    @Override
                    public void onEmoticonClick(EmoticonInfo info) {
                        // An emoticon is refused when the listener reports the current text as
                        // invalid. Without a listener, every emoticon is inserted.
                        if (textChangedListener != null && !textChangedListener.isInputValid(getInputText())) {
                            return;
                        }
                        EmoUtils.insertEmoticon(getContext(), editText, info);
                    }

                    @Override
                    public void onDeleteClick() {
                        // The panel's delete key is sent to the edit box as a DEL key-down, so it
                        // erases text the same way the keyboard's backspace does.
                        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                        editText.onKeyDown(KeyEvent.KEYCODE_DEL, event);
                    }

                    @Override
                    public boolean onLongClick(EmoticonInfo info) {
                        return false;
                    }

                    @Override
                    public void onShowPopup(EmoticonInfo oldInfo, EmoticonInfo newInfo, Drawable drawable) {

                    }
                })
                , width, height);
        controlPanel = findViewById(R.id.ll_emotion_control_panel);

        // Only type 1 books show the rating bar. For other types initRatingBar is not called, so
        // no score upload is wired.
        if (bookListBook.getBookType() == 1) {
            ratingBarLayout.setVisibility(View.VISIBLE);
            initRatingBar();
        } else {
            ratingBarLayout.setVisibility(View.GONE);
        }
    }

    private void initRatingBar() {
        // Sets the delay that ReaderRatingBar applies before it reports a rating through
        // onDelayRatingChanged.
        ratingBar.setRatingChangedDelaytime(500);
        String[] list = ReaderApplication.getApplicationImp().getResources()
                .getStringArray(R.array.rating_score_intro);
        // The first intro text is replaced with a prompt to rate the book. Only the local copy of
        // the array is changed.
        if (list.length > 0) {
            list[0] = "评价一下本书";
        }

        ratingBar.setRatingText(ratingText, list);
        ratingBar.setOnRatingBarDelayChangedListener(new ReaderRatingBar.OnRatingBarDelayChangedListener() {
            @Override
            public void onDelayRatingChanged(RatingBar bar, final float rating) {
                Logger.e("onRatingBarDelay", rating + "");
                // Ratings below 1 are not uploaded.
                if (rating < 1) {
                    return;
                }
                UploadBookUserScoreTask task = new UploadBookUserScoreTask(
                        bookListBook.getBookId(), rating, new ReaderJSONNetTaskListener() {

                    @Override
                    public void onConnectionRecieveData(ReaderProtocolTask task,
                                                        String result, long extra) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                UnityLogin.handleLoginExpired(jsonObject);
                                final String msgStr = jsonObject.optString("msg");
                                // A missing code reads as -1. The server message is shown in
                                // either case, and the bar is set to the rating only when code is
                                // zero or more. Both steps are posted to the UI thread and skipped
                                // when the activity is finishing.
                                final int code = jsonObject.optInt("code", -1);
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (!activity.isFinishing()) {
                                            ReaderToast.makeText(
                                                    ReaderApplication.getApplicationImp(), msgStr,
                                                    0).show();
                                            if (code >= 0) {
                                                ratingBar.setRating(rating);
                                            }
                                        }
                                    }
                                });

                            } catch (Exception e) {
                                // A response that cannot be parsed gets the same network-error
                                // toast as a connection failure.
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (!activity.isFinishing()) {
                                            ReaderToast.makeText(
                                                    ReaderApplication.getApplicationImp(),
                                                    "网络异常，请稍后重试", 0).show();
                                        }
                                    }
                                });
                            }
                    }

                    @Override
                    public void onConnectionError(ReaderProtocolTask task,
                                                  Exception exception) {
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (!activity.isFinishing()) {
                                    ReaderToast.makeText(ReaderApplication.getApplicationImp(),
                                            "网络异常，请稍后重试", 0).show();
                                }
                            }
                        });
                    }
                });
                ReaderTaskHandler.getInstance().addTask(task);
            }

            @Override
            public boolean onRatingChanging(RatingBar bar, float rating) {
                return false;
            }
        });

    }

    /**
     * Also removes the keyboard-height padding, so the control panel drops back to the bottom.
     */
    private void dismissEmoticonPanel() {
        emoticonPopup.dismiss();
        controlPanel.setPadding(0, 0, 0, 0);
    }

    /**
     * Shows the button and reports clicks as BUTTON_NEGATIVE, with this dialog as the
     * DialogInterface. The dialog is not dismissed here; the listener must do that, and a null
     * listener only records the tap.
     */
    public void setNegativeButton(String text, final DialogInterface.OnClickListener clickListener) {
        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setText(text);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(EditTextWithEmotionDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
                EventTrackAgent.onClick(v);
            }
        });
    }

    public void setNegativeButtonRes(int resId, DialogInterface.OnClickListener clickListener) {
        setNegativeButton(getContext().getString(resId), clickListener);
    }

    /**
     * Works like the negative button but reports BUTTON_POSITIVE. Saving and dismissing are left
     * to the listener.
     */
    public void setPositiveButton(String text, final DialogInterface.OnClickListener clickListener) {
        positiveButton.setVisibility(View.VISIBLE);
        positiveButton.setText(text);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(EditTextWithEmotionDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
                EventTrackAgent.onClick(v);
            }
        });
    }

    public void setPositiveButtonRes(int resId, DialogInterface.OnClickListener clickListener) {
        setPositiveButton(getContext().getString(resId), clickListener);
    }

    /**
     * 文字变化监听。
     */
    public interface TextChangedListener {
        /**
         * 检查文字变化是否有效（文字数量是否令人满意等等）。
         * @param input 输入的文字
         * @return 是否有效
         */
        boolean isInputValid(String input);

        /**
         * 获取超出的字数，如果不超过则获得0或负数
         * @param input 输入的文字
         * @return 超出的字数，正数代表超出
         */
        int getOverflowCount(String input);
    }

    @Override
    public Window getWindow() {
        // Returns the inner Dialog's window, which exists only after the constructor has built it.
        return dialog.getWindow();
    }

    @Override
    public void onDismiss() {
        // Closing the dialog also closes the emoticon popup and clears its padding, so the popup
        // does not stay on screen.
        dismissEmoticonPanel();
        super.onDismiss();
    }

    public ViewGroup getContentContainer() {
        return contentContainer;
    }

    @Override
    public void show() {
        super.show();
    }

    public Dialog getInnerDialog() {
        return dialog;
    }

    public String getInputText() {
        return editText.getText().toString();
    }

    public String getOriginalReason() {
        // Never returns null, so callers can compare the result with equals directly.
        return TextUtils.isEmpty(recommendReason) ? "" : recommendReason;
    }

    public void setRecommendReason(String reason) {
        if (reason == null) {
            return;
        }
        // setText runs the text watcher, which updates the counter and the save button. Text is
        // trimmed only if the length listener was set before this call. The cursor goes to the
        // end, and the reason becomes the original used for change checks.
        editText.setText(EmoUtils.getEmoticonText(getContext(), reason, editText.getTextSize()));
        editText.setSelection(editText.getText().length());
        recommendReason = reason;
    }

    public void setTextChangedListener(TextChangedListener textChangedListener) {
        this.textChangedListener = textChangedListener;
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }
}
