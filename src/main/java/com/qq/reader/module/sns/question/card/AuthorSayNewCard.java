/*
 * Shows one author audio answer through an AuthorSayItemView and opens the audio question screen
 * on taps, passing whether the question should be shown. It also handles status updates: when the
 * question id matches, onCardStatusChange copies the purchased flag and listen count into its own
 * AudioData. It then saves them back into the stored card JSON through doReSave and
 * reSaveDataBuild, and redraws the view if one exists. Exposure and play events carry an origin
 * value derived from the answer type.
 */
package com.qq.reader.module.sns.question.card;

import android.view.View;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.sns.question.QAHelper;
import com.qq.reader.module.sns.question.card.view.AuthorSayItemView;
import com.qq.reader.module.sns.question.data.AudioData;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorSayNewCard extends BaseCommentCard implements IOnCardStatusChange {

    /**
     * Built anew by parseData. It must hold asker and answer data before attachView,
     * onCardStatusChange or reSaveDataBuild run.
     */
    protected AudioData audioData;

    public AuthorSayNewCard(NativeBasePage bindPage, String cardRootName, int categoryid) {
        super(bindPage, cardRootName, categoryid);
    }

    /**
     * showQuestion is true only from the play button; the ask-content area and the card root pass
     * false. The play statistic is sent first in every case.
     */
    protected void openAudio(boolean showQuestion) {
        reportPlayStat();
        QAHelper.openAudioQuestion(getEvnetListener().getFromActivity(), audioData, showQuestion);
    }

    protected void reportPlayStat() {
        HashMap<String, String> map = new HashMap<>();
        map.put("origin", getOriginType());
        RDM.stat("event_Z457", map, ReaderApplication.getApplicationImp());
    }

    protected void reportExposure() {
        HashMap<String, String> map = new HashMap<>();
        map.put("origin", getOriginType());
        RDM.stat("event_Z456", map, ReaderApplication.getApplicationImp());
    }

    /**
     * Answer type 2 maps to "1", any other type to "0", and missing audio or answer data to an
     * empty string. For example, an answer of type 2 reports origin "1".
     */
    protected String getOriginType() {
        if (audioData != null && audioData.getAnswerData() != null) {
            return audioData.getAnswerData().getType() == 2 ? "1" : "0";
        } else {
            return "";
        }
    }

    @Override
    public void attachView() {
        View cardRootView = getCardRootView();
        AuthorSayItemView authorSayItemView = (AuthorSayItemView) ViewHolder.findCachedView(cardRootView, R.id.audio_view);
        authorSayItemView.setShowTopTag(isShowTopTag());
        authorSayItemView.bindData(audioData);
        authorSayItemView.setOnPlayBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAudio(true);
                EventTrackAgent.onClick(v);
            }
        });
        authorSayItemView.setOnAskContentListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAudio(false);
                EventTrackAgent.onClick(v);
            }
        });
        cardRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAudio(false);
                EventTrackAgent.onClick(v);
            }
        });
        // Exposure is reported on every attach, including the redraw that onCardStatusChange
        // triggers.
        reportExposure();
    }

    @Override
    public boolean onCardStatusChange(AudioData updatedAudioData) throws Exception {
        // Cards are matched by asker id; a card with a different id is left unchanged and returns
        // false.
        String mQuestionId = updatedAudioData.getAskerData().getId();
        if (audioData.getAskerData().getId().equals(mQuestionId)) {
            audioData.getAnswerData().setPurchased(updatedAudioData.getAnswerData().getPurchased());
            audioData.getAnswerData().setListenCount(updatedAudioData.getAnswerData().getListenCount());
            // A failed save is only logged, so the updated values in memory and the redraw still
            // take effect.
            try {
                doReSave();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The card redraws only when it has a view; otherwise the new values appear on the
            // next attach.
            if (getCardRootView() != null) {
                attachView();
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        audioData = new AudioData();
        audioData.parseData(jsonObject);
        return true;
    }

    /**
     * Writes the current listen count and purchased flag into the answer object of the stored
     * JSON. That object must exist, since optJSONObject returns null for a missing key.
     */
    @Override
    public boolean reSaveDataBuild(JSONObject jsonObject) throws JSONException {
        JSONObject answerData = jsonObject.optJSONObject("answer");
        answerData.putOpt("listenCount", audioData.getAnswerData().getListenCount());
        answerData.putOpt("purchased", audioData.getAnswerData().getPurchased());
        return true;
    }

    /**
     * This card hides the top tag; subclasses override this to show it.
     */
    protected boolean isShowTopTag() {
        return false;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.author_say_item_card_layout;
    }
}
