package com.qq.reader.module.sns.question;

import android.app.Activity;

import com.qq.reader.common.utils.DateTimeUtil;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.module.sns.question.data.AudioData;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;

/**
 * Shared actions of the author audio questions (a reader's question, the author's recorded answer).
 */
public class QAHelper {

    private QAHelper() {
    }

    /**
     * Opens the question's detail (the question and listen screen); playAnswer starts the answer at
     * once (the card's play button), otherwise the question is only shown.
     */
    public static void openAudioQuestion(Activity activity, AudioData audioData, boolean playAnswer) {
        if (activity == null || audioData == null || audioData.getAskerData() == null) {
            return;
        }
        JumpActivityUtil.goAudioQuestionDetail(activity, audioData.getAskerData().getId(), playAnswer, 0, 0);
    }

    /**
     * The play button of a card that does not play in place: the question's detail opens and
     * starts the answer when the user pressed play (isUser), else it only shows the question.
     */
    public static void playAudio(Activity activity, AudioData audioData, boolean isUser) {
        openAudioQuestion(activity, audioData, isUser);
    }

    /** When a question was asked, as the lists show it ("刚刚", "5分钟前", "05-01", ...). */
    public static String formatTime(long time) {
        return DateTimeUtil.formatTime(time);
    }

    /** The listen count as the cards show it, e.g. "12人听过". */
    public static String formatListenCount(int count) {
        return String.format(ReaderApplication.getApplicationImp().getString(R.string.common_qa_listen_count), count);
    }

    /** What the answer's play button shows: a tip (empty for none) over its background. */
    public static class QuestionAnswerState {
        public String tipText = "";
        public int bgResId;
    }

    /**
     * The play button's state: an answer the user has not bought yet shows the question's price,
     * one that can be heard (bought, or free) shows no tip.
     */
    public static QuestionAnswerState getQuestionAnswerState(AudioData audioData) {
        QuestionAnswerState state = new QuestionAnswerState();
        state.bgResId = R.drawable.social_audio_answer_bg;
        if (audioData == null || audioData.getAnswerData() == null || audioData.getAskerData() == null) {
            return state;
        }
        int price = audioData.getAskerData().getAskerPrice();
        if (audioData.getAnswerData().getPurchased() == 0 && price > 0) {
            state.tipText = String.format(ReaderApplication.getApplicationImp().getString(R.string.common_qa_cost), price);
        }
        return state;
    }
}
