/*
 * Plays an author's answer in place from a list row, using the AudioMediaManager singleton shared
 * by every row. A press makes this row's AudioData the manager's current audio, asks the loader
 * for the recording and shows a download spin. The messages that follow drive the view's states:
 * ready starts the player, start shows the playing frames and progress, and end or failure return
 * the row to its idle look. The manager and the messages are matched to this row only by the
 * identity of the AudioData. For that reason bindData can rebuild the playing look on a recycled
 * row that is rebound to the audio now playing.
 */
package com.qq.reader.module.sns.question.card.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

/**
 * An author's recorded answer in a list: the answerer's avatar and a play button with the
 * answer's length. Pressing play (when setPlayEnable(true)) loads the recording through
 * RecordHandleManager and plays it through AudioMediaManager; their messages come back to
 * handleMessage and are passed on to the LoadAudioCallback. Subclasses give their own layout
 * (getLayoutId, with the same view ids) and report the play (reportPlay).
 */
public class AudioListAnswerView extends HookRelativeLayout implements View.OnClickListener, Handler.Callback, IAudioDataBind {

    /** Told of each play message (start 1100407, end 1100408, progress 1100410, load failed/ready) of this view's audio. */
    public interface LoadAudioCallback {
        void handleMessage(Message msg);
    }

    /**
     * This is compared with == against the manager's current audio and each message's obj, never
     * with equals.
     */
    protected AudioData audioData;
    /** The play button's background (the answer bubble). */
    protected View answerView;
    protected View avatarView;
    protected ImageView avatarImage;
    protected ImageView playButton;
    protected TextView durationView;
    protected TextView tipsView;
    protected ProgressBar progressBar;
    /**
     * Stored through setType; nothing in this class reads it.
     */
    protected int type;
    /**
     * False by default, so pressing the bubble does nothing until setPlayEnable(true) is called.
     */
    protected boolean playEnabled;
    /**
     * True from the load request until start, ready, failure or resetView; while it is true, taps
     * neither pause nor start a second load.
     */
    protected boolean downloading;
    protected LoadAudioCallback callback;
    /**
     * Given to both the loader and the manager, so their messages for this audio come back to
     * handleMessage.
     */
    protected WeakReferenceHandler handler = new WeakReferenceHandler(this);
    /**
     * Loaded on the first download and reused after that.
     */
    private Animation downloadAnimation;

    public AudioListAnswerView(Context context) {
        super(context);
        initLayout(context);
    }

    public AudioListAnswerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public AudioListAnswerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout(context);
    }

    /**
     * initLayout calls this from the super constructor chain, so an override runs before the
     * subclass's own fields are initialised and must not read them.
     */
    protected int getLayoutId() {
        return R.layout.audio_com_list_answer_layout;
    }

    private void initLayout(Context context) {
        LayoutInflater.from(context).inflate(getLayoutId(), this);
        answerView = findViewById(R.id.rl_answer_bg_btn);
        avatarView = findViewById(R.id.avatar_container);
        avatarImage = (ImageView) findViewById(R.id.iv_answer);
        playButton = (ImageView) findViewById(R.id.iv_answer_play_btn);
        durationView = (TextView) findViewById(R.id.tv_answer_duration);
        tipsView = (TextView) findViewById(R.id.tv_answer_tips);
        progressBar = (ProgressBar) findViewById(R.id.qa_pb);
        // Only the answer bubble is clickable; onClick also checks the id, since subclasses may
        // register this listener on other views.
        answerView.setOnClickListener(this);
    }

    /** Told when the user starts the answer. */
    protected void reportPlay(AudioData audioData) {
    }

    public AudioData getData() {
        return audioData;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCallBack(LoadAudioCallback callback) {
        this.callback = callback;
    }

    public void setPlayEnable(boolean enable) {
        playEnabled = enable;
    }

    public void setPlayButtonBackground(int resId) {
        answerView.setBackgroundResource(resId);
    }

    public void setPlayProgressDrawable(int resId) {
        progressBar.setProgressDrawable(getResources().getDrawable(resId));
    }

    public void setPlayViewWidth(int width) {
        ViewGroup.LayoutParams lp = answerView.getLayoutParams();
        lp.width = width;
        answerView.setLayoutParams(lp);
    }

    public void setAvatarTopMargin(int topMargin) {
        // The cast requires the parent to give MarginLayoutParams; the call also resets the left,
        // right and bottom margins to 0.
        MarginLayoutParams lp = (MarginLayoutParams) avatarView.getLayoutParams();
        lp.setMargins(0, topMargin, 0, 0);
        avatarView.setLayoutParams(lp);
    }

    /** Back to the not-playing look: no animation, no progress, the tip shown. */
    public void resetView() {
        downloading = false;
        stopPlayAnimation();
        progressBar.setProgress(0);
        progressBar.setVisibility(INVISIBLE);
        tipsView.setVisibility(VISIBLE);
    }

    public void bindData(AudioData data) {
        audioData = data;
        // Resets first, so a recycled row never keeps the spin or playing frames of the audio it
        // showed before.
        resetView();
        // A row with no answer hides itself completely, with GONE, instead of showing an empty
        // bubble.
        if (data == null || data.getAnswerData() == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        AudioData.AnswerData answerData = data.getAnswerData();
        // A length of 0 hides the label but keeps its space; for example 45 is shown as 45".
        if (answerData.getAudioDuration() > 0) {
            durationView.setText(answerData.getAudioDuration() + "\"");
            durationView.setVisibility(VISIBLE);
        } else {
            durationView.setVisibility(INVISIBLE);
        }
        YWImageLoader.displayImageWithConfig(avatarImage, answerData.getAnswerIconUrl(),
                YWImageOptionUtil.getInstance().userCenterConfig());
        QAHelper.QuestionAnswerState state = QAHelper.getQuestionAnswerState(data);
        tipsView.setText(state.tipText);
        // Restores the playing look only when this exact object is current and sounding; a paused
        // or still-loading current audio shows the idle look.
        if (AudioMediaManager.getInstance().getCurrentAudioData() == data && AudioMediaManager.getInstance().isPlaying()) {
            startPlayAnimation();
            tipsView.setVisibility(INVISIBLE);
            progressBar.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_answer_bg_btn && playEnabled && audioData != null) {
            // Making another audio current makes the manager reset the previous one, which
            // releases the player and sends end to the old row. As a result isPlaying below is
            // false, and this press loads the new answer instead of pausing.
            if (audioData != AudioMediaManager.getInstance().getCurrentAudioData()) {
                AudioMediaManager.getInstance().setCurrentAudio(audioData, handler);
            }
            if (!downloading) {
                // A press on the answer that is sounding pauses it. The pause sends end, and
                // handling that end resets and forgets the audio, so the next press loads it again
                // from the start.
                if (AudioMediaManager.getInstance().isPlaying()) {
                    AudioMediaManager.getInstance().pause();
                } else {
                    reportPlay(audioData);
                    RecordHandleManager.getInstance().loadAudio(audioData, handler);
                    downloading = true;
                    stopPlayAnimation();
                    // Clearing the background removes the playing frames, so only the spinning
                    // download animation shows on the button.
                    playButton.setBackgroundResource(0);
                    if (downloadAnimation == null) {
                        downloadAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.audio_answer_downloading);
                    }
                    playButton.startAnimation(downloadAnimation);
                }
            }
        }
        // Tracking runs for every click, including clicks that are ignored above.
        EventTrackAgent.onClick(v);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Messages for any other audio are consumed and dropped, e.g. late ones that arrive after
        // the row was rebound to different data.
        if (audioData == null || !(msg.obj instanceof AudioData) || msg.obj != audioData) {
            return true;
        }
        if (callback != null) {
            // The callback hears every message for this audio before the view reacts to it,
            // whatever its type.
            callback.handleMessage(msg);
        }
        switch (msg.what) {
            case AudioMediaManager.MSG_PLAY_START:
                downloading = false;
                startPlayAnimation();
                tipsView.setVisibility(INVISIBLE);
                progressBar.setVisibility(VISIBLE);
                break;
            case AudioMediaManager.MSG_PLAY_END:
                resetView();
                // The manager sends end again only while it still has a player; that second
                // message arrives after the audio was forgotten, so resetAudio does nothing the
                // second time.
                AudioMediaManager.getInstance().resetAudio(audioData);
                break;
            case AudioMediaManager.MSG_PLAY_PROGRESS:
                Bundle bundle = msg.getData();
                // Both values are milliseconds; the maximum is set again on every message, so the
                // bar follows the real length, e.g. 12000 of 45000 fills about a quarter.
                progressBar.setMax(bundle.getInt("duration", 0));
                progressBar.setProgress(bundle.getInt("current", 0));
                break;
            case RecordHandleManager.MSG_LOAD_FAILED:
                resetView();
                AudioMediaManager.getInstance().resetAudio(audioData);
                break;
            case RecordHandleManager.MSG_LOAD_READY:
                downloading = false;
                // A row whose context is not a live Activity clears the download state but does
                // not start the prepared player.
                if (getContext() instanceof Activity && !((Activity) getContext()).isFinishing()) {
                    playAudio();
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void playAudio() {
        // A play failure also clears the manager's global flag, because play throws before setting
        // it.
        try {
            AudioMediaManager.getInstance().play();
        } catch (PlayException e) {
            AudioMediaManager.setPlaying(ReaderApplication.getApplicationImp(), false);
            ReaderToast.makeTextWithMessage(getContext(), "播放失败", Toast.LENGTH_SHORT).show();
            resetView();
        }
    }

    private void startPlayAnimation() {
        // Clearing the view animation stops the download spin before the frame animation replaces
        // it.
        playButton.clearAnimation();
        playButton.setBackgroundResource(R.drawable.audio_answer_palying);
        Drawable drawable = playButton.getBackground();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
    }

    /**
     * Only halts the frames and the spin; the background keeps its current drawable until
     * something else replaces it.
     */
    private void stopPlayAnimation() {
        playButton.clearAnimation();
        Drawable drawable = playButton.getBackground();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        }
    }
}
