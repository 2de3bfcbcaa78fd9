/*
 * Renders a daily card that holds one audio question-and-answer item under a unified title.
 * parseData runs first and fills the title, subtitle and a single AudioData from the card JSON.
 * attachView then binds those fields to cached views and wires click handlers that open the audio
 * question, or the full list with the asker id, and each handler reports a statistics event.
 * setCardPosition and setTopTagVisible store state that the page sets from outside; the "look
 * more" handler and the bottom divider toggle read it later.
 */
package com.qq.reader.module.sns.question.card;

import android.view.View;

import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.listener.INoDoubleOnClickListener;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.sns.question.QAHelper;
import com.qq.reader.module.sns.question.card.view.AudioComItemView;
import com.qq.reader.module.sns.question.data.AudioData;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FamousAuthorSayDailyCard extends BaseCard implements FamousAuthorSayCardInfoSetter {
    private String subTitle;

    private String title;

    /**
     * Built in parseData from the "qaNode" object. The click handlers and getAskerId read it, so
     * attachView assumes parseData has already run.
     */
    private AudioData audioData;

    /**
     * Set through setTopTagVisible. True shows the bottom divider; false removes it with GONE, so
     * it takes no space.
     */
    private boolean bottomDividerVisible;

    /**
     * Passed unchanged to the list screen when the title's right icon is tapped.
     */
    private int position;

    public FamousAuthorSayDailyCard(NativeBasePage nativeBasePage, String str) {
        super(nativeBasePage, str);
    }

    /**
     * Reads the asker id from the parsed audio item. It is called on click, so it sees the
     * audioData that is current when the user taps.
     */
    private String getAskerId() {
        return audioData.getAskerData().getId();
    }

    @Override
    public void attachView() {
        // There is nothing to bind while the root view has not been inflated.
        if (getCardRootView() == null) {
            return;
        }

        UnifyCardTitle unifyCardTitle = (UnifyCardTitle) ViewHolder.findCachedView(getCardRootView(), R.id.card_title);
        unifyCardTitle.setTitle(title);
        unifyCardTitle.setSubTitle(subTitle);

        unifyCardTitle.setRightIconLookMore();
        unifyCardTitle.setRightIconClickListener(new INoDoubleOnClickListener() {
            @Override public void onNoDoubleClick(View view) {
                // The null argument and the asker id are forwarded as they stand to the list
                // screen.
                JumpActivityUtil.goToFamousAuthorSayList(getEvnetListener().getFromActivity(), title, position, null, getAskerId());
                RDM.stat("event_z476", null, ReaderApplication.getApplicationImp());
            }
        });

        AudioComItemView audioComItemView =
            (AudioComItemView) ViewHolder.findCachedView(getCardRootView(), R.id.audio_view);
        audioComItemView.setType(1);
        audioComItemView.setAudioData(audioData);

        // The item body and its play button open the same question. The boolean differs (false
        // here, true for the play button), and the "origin" parameter records which one was
        // tapped: "0" for the body, "1" for the button.
        audioComItemView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                QAHelper.openAudioQuestion(getEvnetListener().getFromActivity(), audioData, false);
                Map<String, String> params = new HashMap<>();
                params.put("origin", "0");
                RDM.stat("event_z475", params, ReaderApplication.getApplicationImp());
                EventTrackAgent.onClick(v);
            }
        });

        audioComItemView.setOnPlayBtnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                QAHelper.openAudioQuestion(getEvnetListener().getFromActivity(), audioData, true);
                Map<String, String> params = new HashMap<>();
                params.put("origin", "1");
                RDM.stat("event_z475", params, ReaderApplication.getApplicationImp());
                EventTrackAgent.onClick(v);
            }
        });

        if (bottomDividerVisible) {
            ViewHolder.findCachedView(getCardRootView(), R.id.bottom_divider).setVisibility(View.VISIBLE);
        } else {
            ViewHolder.findCachedView(getCardRootView(), R.id.bottom_divider).setVisibility(View.GONE);
        }
        // Reported on every attachView call, so each rebind is counted again.
        RDM.stat("event_z474", null, ReaderApplication.getApplicationImp());
    }

    @Override
    public void setCardPosition(int position) {
        this.position = position;
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        subTitle = jSONObject.optString("recommend");
        title = jSONObject.optString("title");

        // optJSONObject returns null when "qaNode" is missing or is not an object, and that value
        // goes straight to AudioData.parseData.
        JSONObject audioJSONObject = jSONObject.optJSONObject("qaNode");
        audioData = new AudioData();
        audioData.parseData(audioJSONObject);
        // Always reports success. optString leaves an empty string for a missing key instead of
        // failing.
        return true;
    }

    @Override
    public void setTopTagVisible(boolean visible) {
        this.bottomDividerVisible = visible;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_famous_author_say_daily;
    }
}
