/*
 * Hosts a reply editor that slides in from the bottom and hands the typed text back through the
 * static listener instead of an activity result. onCreate sets the enter animation and layout,
 * then initViews configures a ReplyView from intent extras: tip text, hint, length limit, whether
 * line breaks are kept, and whether an emotion code counts as one character. The caller sets
 * listener before launching. A send passes the text and a weak reference to this activity, and the
 * page closes only when the listener returns true. Tapping the mask cancels and closes. finish
 * clears listener each time, so one assignment serves one session.
 */
package com.qq.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.qq.reader.common.emotion.EmoUtils;
import com.qq.reader.common.emotion.ReplyView;
import com.qq.reader.common.utils.NightModeUtil;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.statistics.hook.view.HookActivity;
import com.qq.reader.view.ReaderToast;
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.xx.reader.R;
import com.ixlefen.baseutil.YWCommonUtil;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReplyActivity extends HookActivity {
    public interface OnSendClickListener {
        /**
         * 发送数据
         * 
         * @param content 数据
         */
        boolean onSend(String content,WeakReference<Activity> activityRef);

        /**
         * 取消
         */
        void onCancel();
    }

    /**
     * Static, so it outlives any single instance; it is set to null in finish and after a
     * successful send.
     */
    public static OnSendClickListener listener;

    public static final String SUPPORT_BR_KEY = "support_bar";
    public static final String MAX_LENGTH_KEY = "max_length";
    public static final String MAX_LENGTH_KEY_TIPS = "max_length_tips";
    /**
     * Callers must use the constant, since the extra is looked up by this exact string.
     */
    public static final String EMOJI_LENGTH_ONE_KEY = "emoji_lenght_one";
    public static final String HINT_KEY = "hint";
    private ReplyView replyView;
    private String maxLengthTips;
    private boolean supportBar = true;
    private boolean emojiLengthOne = false;
    /**
     * Stays 0 when the extra is absent, and the view's own length limit is then not applied.
     */
    private int maxLength = 0;
    private NightModeUtil nightModeUtil;
    
    private void initViews() {
        nightModeUtil = new NightModeUtil(this, false);
        nightModeUtil.setContainerId(R.id.root);

        replyView = (ReplyView) findViewById(R.id.view_reply);
        replyView.setVisibility(View.VISIBLE);
        final View mask = findViewById(R.id.click_mask);
        // Consumes every touch. The isFinishing check lets only the first event of a gesture hide
        // the keyboard, call onCancel and finish; later events do nothing.
        mask.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!isFinishing()) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(replyView.getWindowToken(), 0);
                    // 点击空白处时通知取消
                    if (listener != null) {
                        listener.onCancel();
                    }
                    finish();
                }
                return true;
            }
        });
        
        replyView.setMask(mask);
        replyView.setParentLayout((ViewGroup) findViewById(R.id.root));
        replyView.setReplyActionListener(new ReplyView.ReplyActionListener() {
            
            @Override
            public boolean isActive() {
                return !Utility.isActivityUnavailable(ReplyActivity.this);
            }
            
            @Override
            public void onAction() {
                
            }

            @Override
            public void onSend(CharSequence text) {
                String content = text.toString();

                
                if(listener != null){
                    // A false return keeps the page open with its text so the user can retry.
                    if(listener.onSend(content,new WeakReference<Activity>(ReplyActivity.this))){
                        listener = null;
                        finish();
                    }
                }
            }

            // Each branch that rewrites the text returns right after doing so, so one call applies
            // at most one rewrite. This order matters: spaces first, then line breaks, then
            // emotion re-parsing, then the length check.
            @Override
            public void onTextChanged(CharSequence text) {
                if (text.toString().length() == 0) {
                    return;
                }
                // Removes only the plain space character; for example, "a b" becomes "ab".
                if (text.toString().contains(" ")) {
                    String t = text.toString().replaceAll(" ", "");
                    replyView.setText(t);
                    return;
                }
                if (!supportBar) {
                    String t = text.toString();
                    if (t.contains("\n")) {
                        t = t.replaceAll("\n", "");
                        replyView.setText(t);
                        return;
                    }
                }
                // 判断所输入的表情是否都显示成了图片，如果没有显示全，就重新解析并设置文本
                if (text instanceof Spannable) {
                    // Counts the image spans already present and the spans produced by re-parsing
                    // the plain string. For example, 1 against 2 means one emotion code is still
                    // shown as text, so the re-parsed text replaces it.
                    ImageSpan span[] = ((Spannable) text).getSpans(0,
                            text.toString().length(), ImageSpan.class);
                    String t = text.toString();
                    CharSequence span2 = EmoUtils.parseEmotions(
                            ReplyActivity.this, t,
                            replyView.getTextSize());
                    if (span2 instanceof SpannableString) {
                        ImageSpan span3[] = ((SpannableString) span2).getSpans(0, span2.length(),
                                ImageSpan.class);
                        if (span.length != span3.length) {
                            replyView.setText(span2);
                            return;
                        }
                    }
                }
                // In this mode, each default emotion code counts as one character toward
                // maxLength. The text must be Editable for the deletions below.
                if (emojiLengthOne) {
                    String t = text.toString();
                    // Matches "[emot=default," followed by one to three characters and "/]".
                    String reg = "\\[\\bemot=default,\\b.{1,3}/\\]";
                    Pattern pt = Pattern.compile(reg);
                    Matcher mc = pt.matcher(t);
                    int count = 0;
                    String lastEmoji = "";
                    while (mc.find()) {
                        count++;
                        lastEmoji = mc.group(0);
                    }
                    // replaceAll resets the matcher and removes every match. With maxLength 10,
                    // "hello[emot=default,12/]abcd" gives 9 + 1 = 10, which is allowed, and one
                    // more letter makes 11, which is over the limit.
                    t = mc.replaceAll("");
                    if (t.toString().length() + count > maxLength) {
                        ReaderToast.makeTextWithMessage(ReplyActivity.this, maxLengthTips, 0).show();
                        // Each call removes only one unit: the trailing emotion code if the text
                        // ends with one, otherwise the last character. Text with no emotion codes
                        // is cut back to maxLength.
                        if (count > 0) {
                            // 删除一个表情
                            if (text.toString().endsWith(lastEmoji)) {
                                ((Editable) text).delete(text.toString()
                                        .length() - lastEmoji.length(), text.toString().length());

                            } else {
                                ((Editable) text).delete(text.toString()
                                        .length() - 1, text.toString()
                                        .length());
                            }
                        } else {
                            ((Editable) text).delete(maxLength,
                                    text.toString().length());
                        }
                    }
                }

            }
        });

        Intent intent = getIntent();
        maxLengthTips = intent.getStringExtra(MAX_LENGTH_KEY_TIPS);
        // The same tip text is used both as the view's max hint and as the toast shown when the
        // length limit is exceeded.
        if (!TextUtils.isEmpty(maxLengthTips)) {
        	replyView.setMaxHint(maxLengthTips);
        }
        maxLength = intent.getIntExtra(MAX_LENGTH_KEY, 0);
        emojiLengthOne = intent.getBooleanExtra(EMOJI_LENGTH_ONE_KEY,
                false);
        // When emotion codes count as one character, the raw length would overstate the count, so
        // the limit is enforced in onTextChanged instead of by the view.
        if (maxLength > 0 && !emojiLengthOne) {
            replyView.setMaxLength(maxLength);
        }
        String hint = intent.getStringExtra(HINT_KEY);
        if (!TextUtils.isEmpty(hint)) {
        	replyView.setHint(hint);
        }

        supportBar = intent.getBooleanExtra(SUPPORT_BR_KEY, true);

    }

    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish so that the slide-out animation replaces the default
        // exit animation.
        overridePendingTransition(0, com.xx.pay.R.anim.slide_out_bottom);
        YWCommonUtil.hideSoftInput(replyView.getWindowToken(), this);
        listener = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that the slide-in animation replaces the default enter
        // animation.
        overridePendingTransition(com.xx.pay.R.anim.slide_in_bottom, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reply_activity);

        // FLAG_TRANSLUCENT_STATUS exists from API 19 onward.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        initViews();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshes the night-mode mask each time the page becomes visible.
        nightModeUtil.refreshMask();
    }

    @Override
    protected void onStop() {
        super.onStop();
        nightModeUtil.hideMaskWithoutAnimation();
    }

    @Override
    public void onUserInteraction() {
        // Reports the interaction to SilentCallMonitor before the default handling.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
