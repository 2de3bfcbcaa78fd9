package com.qq.reader.module.sns.question.card;

import android.view.View;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.sns.question.QAHelper;
import com.qq.reader.module.sns.question.card.view.AudioComItemView;
import com.qq.reader.module.sns.question.data.AudioData;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An audio question card that does not play in place: its row and its play button open the
 * question's detail (the play button with the answer started). Subclasses keep the card's JSON in
 * mOrginCardJsonOjb so that a changed listen count or purchase can be written back into it.
 */
public abstract class AudioComBaseCardDisablePlay extends BaseCard implements IOnCardStatusChange {

    protected AudioData audioData;

    /** The card's JSON as it came from the page. */
    protected Object mOrginCardJsonOjb;

    public AudioComBaseCardDisablePlay(NativeBasePage bindPage, String cardRootName) {
        super(bindPage, cardRootName);
    }

    @Override
    public void attachView() {
        AudioComItemView audioComItemView = ViewHolder.findCachedView(getCardRootView(), R.id.audio_view);
        audioComItemView.setSupportPlay(false);
        audioComItemView.setAudioData(audioData);
        audioComItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAHelper.openAudioQuestion(getEvnetListener().getFromActivity(), audioData, false);
                EventTrackAgent.onClick(v);
            }
        });
        audioComItemView.setOnPlayBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAHelper.openAudioQuestion(getEvnetListener().getFromActivity(), audioData, true);
                EventTrackAgent.onClick(v);
            }
        });
    }

    /** The question and its answer; a card without either is not shown. */
    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        audioData = new AudioData();
        audioData.parseData(jsonObject);
        if (audioData.getAskerData() == null || audioData.getAnswerData() == null) {
            return false;
        }
        setCardId(audioData.getAskerData().getId());
        return true;
    }

    /** Writes the answer's listen count and purchased flag back into the card's JSON. */
    @Override
    protected boolean reSaveDataBuild(JSONObject jsonObject) throws JSONException {
        JSONObject answerObj = jsonObject.optJSONObject("answer");
        if (answerObj == null) {
            return false;
        }
        answerObj.putOpt("listenCount", audioData.getAnswerData().getListenCount());
        answerObj.putOpt("purchased", audioData.getAnswerData().getPurchased());
        return true;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.audio_com_card_layout;
    }
}
