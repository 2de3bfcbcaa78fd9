package com.qq.reader.module.sns.question.card.view;

import android.content.Context;
import android.util.AttributeSet;

import com.qq.reader.module.sns.question.data.AudioData;

/**
 * The audio question row of the cards (the question, the author's answer with its play button):
 * the author-say answer view under the names the cards call it by. setSupportPlay(false) leaves
 * the play button to the listener of setOnPlayBtnClickListener.
 */
public class AudioComItemView extends AuthorSayItemView {

    public AudioComItemView(Context context) {
        super(context);
    }

    public AudioComItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioComItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAudioData(AudioData audioData) {
        bindData(audioData);
    }

    public void setSupportPlay(boolean supportPlay) {
        setPlayEnable(supportPlay);
    }
}
