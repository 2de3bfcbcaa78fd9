/*
 * Base for famous-author audio cards. It adds a display time and an ad id to its parent's parsing
 * and keeps the raw card JSON so that status updates can be written back into it.
 * onCardStatusChange copies the purchased flag and listen count for a matching question id,
 * rewrites the stored JSON through reSaveDataBuild, and redraws the card when it has a view.
 */
package com.qq.reader.module.sns.question.card;

import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.sns.question.data.AudioData;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class FamousAuthorSayBaseCard extends AudioComBaseCardDisablePlay {

    protected long displayTime = 0;
    protected String adId = "";

    public FamousAuthorSayBaseCard(NativeBasePage bindPage, String cardRootName) {
        super(bindPage, cardRootName);
    }

    @Override
    public boolean onCardStatusChange(AudioData updatedAudioData) {
        String mQuestionId = updatedAudioData.getAskerData().getId();
        if (audioData.getAskerData().getId().equals(mQuestionId)) {
            audioData.getAnswerData().setPurchased(updatedAudioData.getAnswerData().getPurchased());
            audioData.getAnswerData().setListenCount(updatedAudioData.getAnswerData().getListenCount());
            try {
                if (mOrginCardJsonOjb instanceof JSONObject) {
                    reSaveDataBuild((JSONObject) mOrginCardJsonOjb);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (getCardRootView() != null) {
                attachView();
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        try {
            // The raw JSON is stored before the parent parses it, so it is kept even when parsing
            // then fails.
            mOrginCardJsonOjb = jsonObject;
            displayTime = jsonObject.optLong("displayTime");
            // The ad id is read only when the parent parse succeeds; any exception is logged and
            // the method returns false.
            if (super.parseData(jsonObject)) {
                parseAdId(jsonObject);
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //adId的解析
    public void parseAdId(JSONObject jsonObject) {
        // A missing or non-numeric adId becomes "0"; for example, adId 12 yields "12".
        adId = String.valueOf(jsonObject.optLong("adId"));
    }
}
