/*
 * Shows a question-and-answer audio card with an optional title line. parseData reads the first
 * "data" entry, parses the JSON string in its ext_info "qanode" field into AudioData, and uses the
 * asker id as the card id. When another card reports a status change for the same asker id, the
 * purchased flag and listen count are copied in, the data is re-saved and the view is bound again.
 */
package com.qq.reader.module.feed.card;

import android.text.TextUtils;
import android.util.TimingLogger;
import android.view.View;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.feed.card.view.FeedTitleView;
import com.qq.reader.module.feed.data.impl.FeedBaseCard;
import com.qq.reader.module.sns.question.QAHelper;
import com.qq.reader.module.sns.question.card.IOnCardStatusChange;
import com.qq.reader.module.sns.question.card.view.AudioComItemView;
import com.qq.reader.module.sns.question.data.AudioData;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.xx.reader.appconfig.Debug;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedQuestionWithTitleCard extends FeedBaseCard
        implements IOnCardStatusChange {

    protected AudioData audioData;
    private String title = "";
    private String intro = "";
    /**
     * This is the audio view type, passed to setType on every attach.
     */
    int audioType = 1;

    public FeedQuestionWithTitleCard(NativeBasePage bindPage,
                                     String cardCode) {
        super(bindPage, cardCode);
    }

    @Override
    public void attachView() {
        View cardView = getCardRootView();
        FeedTitleView titleView = ViewHolder
                .findCachedView(cardView, R.id.title);
        // The title view is only ever made visible here. When both title and intro are empty, its
        // visibility stays as the layout set it.
        if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(intro)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setTitle(title, intro);
        }

        TimingLogger timings = null;
        if (Debug.isTestEnvironment()) {
            timings = new TimingLogger("timing", "begin");
        }
        AudioComItemView audioComItemView = ViewHolder
                .findCachedView(cardView, R.id.audio_view);
        // In-view playback is turned off. Play-button clicks go through the listener below to
        // playAudio instead.
        audioComItemView.setSupportPlay(false);
        audioComItemView.setType(audioType);
        audioComItemView.setAudioData(audioData);
        onAudioBound();
        audioComItemView
                .setOnPlayBtnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starts playback as a user action, then notifies the onPlayStateChanged
                        // hook.
                        playAudio(true);
                        onPlayStateChanged(true);
                        EventTrackAgent.onClick(v);
                    }
                });
        if (Debug.isTestEnvironment() && timings != null) {
            timings.addSplit("attachView");
            timings.dumpToLog();
        }
    }

    /**
     * This is an empty hook called right after the audio data is bound, before the play listener
     * is set.
     */
    protected void onAudioBound() {

    }

    protected void onPlayStateChanged(boolean isPlay) {

    }

    @Override
    public boolean onCardStatusChange(AudioData audioData) {
        if (audioData != null) {
            String id = audioData.getAskerData().getId();
            // Only a change for the same asker id is applied. Any other change returns false and
            // leaves this card untouched.
            if (this.audioData.getAskerData().getId()
                    .equals(id)) {
                this.audioData.getAnswerData()
                        .setPurchased(
                                audioData.getAnswerData()
                                        .getPurchased());
                this.audioData.getAnswerData().setListenCount(
                        audioData.getAnswerData()
                                .getListenCount());
                try {
                    // A failing re-save is only logged, so the copied values and the rebinding
                    // below still apply.
                    doReSave();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The card is rebound only if its view exists; otherwise attachView shows the new
                // values on its next call.
                if (getCardRootView() != null) {
                    attachView();
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {

        if ( null == jsonObject ) {
            return false;
        }

        try {
            title = jsonObject.optString("title");
            intro = jsonObject.optString("intro");

            JSONArray jsonArray = jsonObject.optJSONArray("data");
            if (jsonArray != null && jsonArray.length() > 0) {
                if (jsonArray.length() > 0) {
                    // Only the first entry is read. Its ext_info holds qanode as a JSON string,
                    // which is parsed a second time into AudioData.
                    JSONObject extObj = jsonArray.optJSONObject(0)
                            .optJSONObject("ext_info");
                    String qanode = extObj.optString("qanode");
                    JSONObject jsonObj = new JSONObject(qanode);
                    audioData = new AudioData();
                    audioData.parseData(jsonObj);
                    setCardId(audioData.getAskerData().getId());
                    return true;
                }
            }
        } catch (Exception e) {
        }
        // Any exception ends here with false, such as a missing ext_info or a qanode string that
        // is not valid JSON. The title and intro read earlier are kept.
        return false;
    }

    @Override
    public boolean reSaveDataBuild(JSONObject jsonObj)
            throws JSONException {
        // Writes the current listen count and purchased flag into the stored JSON's "answer"
        // object, so the saved JSON matches the values copied in by onCardStatusChange.
        JSONObject answerObj = jsonObj.optJSONObject("answer");
        answerObj.putOpt("listenCount", audioData.getAnswerData()
                .getListenCount());
        answerObj.putOpt("purchased",
                audioData.getAnswerData().getPurchased());
        return true;
    }

    /**
     * Passes the activity, the audio data and the isUser flag through to QAHelper.
     */
    protected void playAudio(boolean isUser) {
        QAHelper.playAudio(getEvnetListener()
                .getFromActivity(), audioData, isUser);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.audio_com_card_layout;
    }

}
