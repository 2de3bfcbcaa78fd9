/*
 * Shows one author audio answer in a list: the question it answers, the answerer's avatar and
 * name, the duration, the listen count, a state tip and a play control. bindData stores the
 * AudioData and fills the views. If the data has no answer, the item hides itself and resets that
 * audio in the shared AudioMediaManager. When play is enabled, a click checks login, makes this
 * data the manager's current audio, then either pauses or asks RecordHandleManager to load the
 * audio, with the handler as the reply target. Replies come back as Messages to handleMessage,
 * which drops those meant for other questions, forwards the rest to the optional callback, and
 * drives the animations, the progress bar and the delayed start of playback. The downloading and
 * bound flags and the manager's current audio are the state shared across these steps.
 */
package com.qq.reader.module.sns.question.card.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.sns.question.QAHelper;
import com.qq.reader.module.sns.question.data.AudioData;
import com.qq.reader.module.sns.question.loader.RecordHandleManager;
import com.qq.reader.module.sns.question.record.AudioMediaManager;
import com.qq.reader.module.sns.question.record.PlayException;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.qq.reader.view.ReaderToast;
import com.tencent.util.WeakReferenceHandler;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.imageloader.YWImageLoader;

public class AuthorSayItemView extends HookRelativeLayout implements View.OnClickListener, Handler.Callback, IAudioDataBind {
    /**
     * Read only when the ask content is built in bindAnswer, so it must be set before bindData to
     * take effect.
     */
    protected boolean showTopTag = false;
    TextView tipsView;
    TextView durationView;
    ImageView answerImage;
    TextView usernameView;
    ImageView playButton;
    ImageView playBgButton;
    TextView listenCountView;
    TextView authorInfoView;
    View answerContainer;
    /**
     * Used as the play background's listener while play is disabled; see updatePlayClick.
     */
    private View.OnClickListener playClickListener;
    View answerLayout;
    LoadAudioCallback callback;

    View avatarContainer;

    AudioData audioData;
    LayoutInflater inflater;
    /**
     * Built with this as its callback, so messages posted by the media and record managers reach
     * handleMessage.
     */
    WeakReferenceHandler handler = new WeakReferenceHandler(this);
    /**
     * Set when a load is requested. While it is true, play clicks do nothing, until one of the
     * handled reply codes or a new bindData clears it.
     */
    boolean downloading;
    ImageView userAttrIcon;
    /**
     * False until the first bindData; handleMessage drops every message before then.
     */
    boolean bound;
    ProgressBar progressBar;
    TextView askContentView;
    /**
     * Chooses between this view's own play handling and the external playClickListener.
     */
    boolean playEnabled = false;
    /**
     * The playing background is cast to AnimationDrawable when started, so this resource must be a
     * frame animation.
     */
    int playingDrawable = R.drawable.audio_answer_palying;
    int downloadingAnim = R.anim.audio_answer_downloading;
    /**
     * Loaded on first use and then reused for every later download.
     */
    Animation downloadAnimation;

    public AuthorSayItemView(Context context) {
        super(context);
        initLayout(context);
    }

    /**
     * Stops any animation left from an earlier binding, because a reused view may still show it.
     * The duration is shown as seconds followed by a double quote, so 45 shows 45". Hidden
     * duration, count and tip views use INVISIBLE, which keeps their layout space.
     */
    private void bindAnswer(AudioData data) {
        stopPlayAnimation();
        AudioData.AnswerData answerData = data.getAnswerData();
        if (answerData.getAudioDuration() > 0) {
            durationView.setText(
                    String.valueOf(answerData.getAudioDuration()) + "\"");
            durationView.setVisibility(VISIBLE);
        } else {
            durationView.setVisibility(INVISIBLE);
        }
        YWImageLoader.displayImageWithConfig(answerImage, answerData.getAnswerIconUrl(),YWImageOptionUtil.getInstance().userCenterConfig());
        if (answerData.getListenCount() > 0) {
            listenCountView.setVisibility(VISIBLE);
            listenCountView.setText(QAHelper.formatListenCount(answerData.getListenCount()));
        } else {
            listenCountView.setVisibility(INVISIBLE);
        }
        updateState();

        // An empty name leaves whatever text the view already had.
        if (!TextUtils.isEmpty(answerData.getAnswer_name())) {
            usernameView.setText(answerData.getAnswer_name());
        }
        // An answer id of 0 means there is no user page to open, so avatar and name clicks are
        // switched off. Any other id turns them back on.
        if (data.getAnswerData().getAnswerId() == 0) {
            answerImage.setOnClickListener(null);
            answerImage.setClickable(false);
            usernameView.setOnClickListener(null);
            usernameView.setClickable(false);
        } else {
            answerImage.setOnClickListener(this);
            answerImage.setClickable(true);
            usernameView.setOnClickListener(this);
            usernameView.setClickable(true);
        }
        // Identity comparison: the playing animation is restored only when the manager's current
        // audio is this same object and is playing, for example after the view is rebound to the
        // data that is playing.
        if (AudioMediaManager.getInstance().getCurrentAudioData() == audioData && AudioMediaManager.getInstance().isPlaying()) {
            playButton.clearAnimation();
            playButton.setBackgroundResource(playingDrawable);
            AnimationDrawable frameAnim = (AnimationDrawable) playButton.getBackground();
            frameAnim.start();
        }

        String askerContent = data.getAskerData().getAskerContent();
        if (!TextUtils.isEmpty(askerContent)) {
            askContentView.setVisibility(VISIBLE);
            askContentView.setText(buildAskContent(askerContent));
        } else {
            askContentView.setVisibility(GONE);
        }
    }

    /**
     * Reapplied by bindData and setPlayEnable so that the play background's listener matches
     * playEnabled.
     */
    private void updatePlayClick() {
        if (playEnabled) {
            playBgButton.setOnClickListener(this);
        } else {
            playBgButton.setOnClickListener(playClickListener);
        }
    }

    /**
     * The span offsets depend on the fixed prefixes. Without the top tag, the 5-character prefix
     * at indices 0–5 is grey. With it, indices 0–5 cover the bracketed tag and its trailing space
     * in pink, and indices 5–9 cover the next four characters in grey, leaving the colon
     * uncoloured.
     */
    private CharSequence buildAskContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        SpannableString stringBuilder;
        if (!showTopTag) {
            stringBuilder = new SpannableString(
                    "回答提问：" + content);
            try {
                stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {

            }
            return stringBuilder;
        } else {
            stringBuilder = new SpannableString(
                    "[置顶] 回答提问：" + content);
            try {
                stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#ff9595")), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 5, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {

            }
            return stringBuilder;
        }
    }


    private void initLayout(Context context) {
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.audio_com_list_answer_new_layout, this);
        initView();
    }


    private void initView() {
        tipsView = (TextView) findViewById(R.id.tv_answer_tips);
        durationView = (TextView) findViewById(R.id.tv_answer_duration);
        answerImage = (ImageView) findViewById(R.id.iv_answer);
        playButton = (ImageView) findViewById(R.id.iv_answer_play_btn);
        playBgButton = (ImageView) findViewById(R.id.rl_answer_bg_btn);
        listenCountView = (TextView) findViewById(R.id.right_lis_count);
        authorInfoView = (TextView) findViewById(R.id.tv_answer_author_info);
        answerContainer = findViewById(R.id.rl_answer_container);
        avatarContainer = findViewById(R.id.avatar_container);
        answerLayout = findViewById(R.id.rl_answer);
        userAttrIcon = (ImageView) findViewById(R.id.user_attr);
        progressBar = (ProgressBar) findViewById(R.id.qa_pb);
        askContentView = (TextView) findViewById(R.id.ask_content);
        usernameView = (TextView) findViewById(R.id.username);
    }

    /**
     * Avatar and name clicks need an Activity context and a non-zero answer id. The numeric id is
     * passed to the user center as a string, together with the answerer's name and icon.
     */
    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.iv_answer || vId == R.id.username) {
            if (getContext() instanceof Activity) {
                if (audioData != null&&audioData.getAnswerData().getAnswerId()!=0) {
                    String userId = String.valueOf(audioData.getAnswerData().getAnswerId());
                    JumpActivityUtil.jumpToUserCenter((Activity) getContext(),
                            userId, audioData.getAnswerData().getAnswer_name(), audioData.getAnswerData().getAnswerIconUrl(), null);
                }

            }
        } else if (vId == R.id.rl_answer_bg_btn) {
            // When play is disabled, this listener is not attached to the play background, so the
            // check only guards a direct call.
            if (playEnabled) {
                // A user who is not logged in only produces the login message for the callback.
                // The click is tracked here because the early return skips the tracking at the
                // end.
                if (!LoginManager.isLogin()) {
                    notifyLoginRequired();
                    EventTrackAgent.onClick(v);
                    return;
                }
                // Registers this item with the manager and the handler before any pause or load,
                // so replies for it reach this view.
                if (audioData != null && audioData != AudioMediaManager.getInstance().getCurrentAudioData()) {
                    AudioMediaManager.getInstance().setCurrentAudio(audioData, handler);
                }
                if (!downloading) {
                    // A play click while audio is playing pauses it. Otherwise the audio is
                    // loaded, downloading blocks further clicks, the frame background is stopped
                    // and removed, and the download animation spins on the play button until a
                    // reply arrives.
                    if (AudioMediaManager.getInstance().isPlaying()) {
                        AudioMediaManager.getInstance().pause();
                    } else {
                        RecordHandleManager.getInstance().loadAudio(audioData, handler);
                        downloading = true;
                        Drawable mDrawable = playButton.getBackground();
                        if (mDrawable instanceof AnimationDrawable) {
                            AnimationDrawable frameAnim = (AnimationDrawable) mDrawable;
                            frameAnim.stop();
                        }
                        playButton.setBackgroundResource(0);
                        if (downloadAnimation == null) {
                            downloadAnimation = AnimationUtils.loadAnimation(getContext(),
                                    downloadingAnim);
                        }
                        playButton.startAnimation(downloadAnimation);
                    }
                }
            }
        }
        EventTrackAgent.onClick(v);
    }

    /**
     * The message goes only to the callback, not through handleMessage. It carries the bound audio
     * data and the fixed what and arg1 codes for the receiver to tell it apart. Without a
     * callback, nothing happens.
     */
    private void notifyLoginRequired() {
        Message message = Message.obtain();
        message.what = 11000000;
        message.arg1 = 11000002;
        message.obj = audioData;
        if (callback != null) {
            callback.onMessage(message);
        }

    }


    /**
     * On a PlayException, the shared playing flag is reset, the error is logged and a play-failed
     * toast is shown. Any other exception gets the same reset with an unknown-error toast and no
     * log. In both cases the button animation is stopped.
     */
    private void playAudio() {
        try {
            AudioMediaManager.getInstance().play();
        } catch (PlayException e) {
            AudioMediaManager.setPlaying(ReaderApplication.getApplicationImp(), false);
            e.printStackTrace();
            Logger.e("TAG", "media_play_fail" + e.toString());

            ReaderToast.makeTextWithMessage(getContext(), "播放失败", Toast.LENGTH_SHORT).show();
            stopPlayAnimation();
        } catch (Exception e) {
            AudioMediaManager.setPlaying(ReaderApplication.getApplicationImp(), false);
            ReaderToast.makeTextWithMessage(getContext(), "未知错误", Toast.LENGTH_SHORT).show();
            stopPlayAnimation();
        }
    }

    /**
     * Clears both kinds of button animation: the view animation used while downloading and any
     * frame animation in the background. The background itself stays in place.
     */
    private void stopPlayAnimation() {
        playButton.clearAnimation();
        Drawable mDrawable = playButton.getBackground();
        if (mDrawable instanceof AnimationDrawable) {
            AnimationDrawable frameAnim = (AnimationDrawable) mDrawable;
            frameAnim.stop();
        }
    }

    /**
     * Replaces all four margins, so left, right and bottom become 0.
     */
    private void setAvatarTopMargin(int topMargin) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) avatarContainer.getLayoutParams();
        lp.setMargins(0, topMargin, 0, 0);
        avatarContainer.setLayoutParams(lp);
    }


    public void setCallBack(LoadAudioCallback cb) {
        callback = cb;
    }

    /**
     * QAHelper decides the tip text and the background from the bound data. An empty tip is
     * cleared and made invisible, so it keeps its space.
     */
    public void updateState() {
        QAHelper.QuestionAnswerState  state = QAHelper.getQuestionAnswerState(audioData);
        if (TextUtils.isEmpty(state.tipText)){
            tipsView.setText("");
            tipsView.setVisibility(INVISIBLE);

        } else {
            tipsView.setVisibility(VISIBLE);
            tipsView.setText(state.tipText);
        }
        playBgButton.setBackgroundResource(state.bgResId);
    }

    public void setOnAskContentListener(OnClickListener listener) {
        askContentView.setOnClickListener(listener);
    }

    /**
     * Data with no answer hides the item and resets that audio in the manager. Otherwise the
     * downloading flag from an earlier binding is cleared before the listener and the views are
     * refreshed.
     */
    public void bindData(AudioData data) {
        audioData = data;
        bound = true;
        if (data.getAnswerData() != null){
            setVisibility(VISIBLE);
            downloading = false;
            updatePlayClick();
            bindAnswer(data);
            return;
        }
        setVisibility(GONE);
        loadAudio();
    }

    public void setType(int type) {

    }


    /**
     * Despite the name, this only asks the manager to reset the bound audio.
     */
    public void loadAudio() {
        AudioMediaManager.getInstance().resetAudio(audioData);
    }

    /**
     * The message is dropped unless the view is bound and the message's asker id equals the bound
     * one. Any exception during that check, such as an obj that is not AudioData, also drops it.
     * Every path returns true, so the handler counts each message as handled, and every message
     * that passes goes to the callback, including codes with no case below.
     */
    @Override
    public boolean handleMessage(Message msg) {
       try {
           if (!bound) {
               return true;
           }
           if (!((AudioData) msg.obj).getAskerData().getId().equals(this.audioData.getAskerData().getId())) {
               return true;
           }

       } catch (Exception e) {
           return true;
       }

        if (this.callback != null) {
            this.callback.onMessage(msg);
        }
        switch (msg.what) {
            // Switches the button to the playing frame animation, clears downloading, and shows
            // the progress bar in place of the tip.
            case 1100407:
                playButton.clearAnimation();
                playButton.setBackgroundResource(playingDrawable);
                AnimationDrawable frameAnim = (AnimationDrawable) playButton.getBackground();
                frameAnim.start();
                downloading = false;
                tipsView.setVisibility(INVISIBLE);
                progressBar.setVisibility(VISIBLE);
                break;
            // Clears downloading, stops the animations, shows the tip again instead of progress,
            // and resets the audio in the manager.
            case 1100408:
                downloading = false;
                stopPlayAnimation();
                tipsView.setVisibility(VISIBLE);
                progressBar.setVisibility(INVISIBLE);
                AudioMediaManager.getInstance().resetAudio(audioData);
                break;
            // Reads ints from the bundle, with 0 when a key is absent. For example, duration 60000
            // and current 15000 fill a quarter of the bar.
            case 1100410:
                try {
                    Bundle bundle = msg.getData();
                    progressBar.setMax(bundle.getInt("duration", 0));
                    progressBar.setProgress(bundle.getInt("current", 0));
                } catch (Exception ex) {
                }
                break;
            // Also reached when a handler message uses this code. It clears downloading, stops the
            // animations and resets the audio.
            case 11000000:
                downloading = false;
                stopPlayAnimation();
                AudioMediaManager.getInstance().resetAudio(audioData);
                break;
            case 11000006:
            case 11000007:
                // Playback starts 100 ms later and is skipped if the Activity is finishing.
                // downloading is cleared at once, before that delayed start.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (getContext() instanceof Activity) {
                            if (!((Activity) getContext()).isFinishing()) {
                                playAudio();
                            }
                        }

                    }
                }, 100);
                downloading = false;
                break;
        }
        return true;
    }


    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

    }

    /**
     * Attaches the listener at once, even if play is enabled; the next updatePlayClick call
     * reapplies the choice based on playEnabled.
     */
    public void setOnPlayBtnClickListener(OnClickListener listener) {
        this.playClickListener = listener;
        playBgButton.setOnClickListener(listener);
    }

    public void setPlayEnable(boolean enable) {
        playEnabled = enable;
        updatePlayClick();

    }

    public void setShowTopTag(boolean show) {
        showTopTag = show;
    }

    /**
     * Receives each message that passes handleMessage's filter, plus the login-required message.
     */
    public interface LoadAudioCallback {
        void onMessage(Message args);
    }

    public AuthorSayItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public AuthorSayItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout(context);
    }


}
