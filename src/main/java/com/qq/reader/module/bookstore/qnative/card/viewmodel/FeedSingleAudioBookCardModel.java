/*
 * Audiobook card model on top of the single-book card base, adding an audio id and a
 * guess-you-like report model with getters; its bindData reads nothing from the JSON.
 */
package com.qq.reader.module.bookstore.qnative.card.viewmodel;

import com.qq.reader.module.bookstore.qnative.card.model.GuessLikeBookModel;

import org.json.JSONObject;

/**
 * 描述：有声书Card的数据模型
 */
public class FeedSingleAudioBookCardModel extends SingleBookCardViewModel {


    private String audioId;//有声书ID

    protected GuessLikeBookModel guessLikeBook;//猜你喜欢上报数据

    @Override
    public void bindData(JSONObject json) {
    }

    public GuessLikeBookModel getGuessLikeBook() {
        return guessLikeBook;
    }

    public String getAudioId() {
        return audioId;
    }
}
