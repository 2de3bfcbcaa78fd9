/*
 * Binds a parsed voice question to a card and, while that question is still waiting for an answer
 * from the user it names, shows answer options for that user. parseData builds the AudioData and
 * rejects incomplete or status -1 records, and setTipText and setBookInfo store extra display
 * values. attachView then reads all of this state, so parseData must succeed before the other
 * calls. Three checkboxes share one listener that keeps at most one of them checked and writes the
 * chosen answer scene back into the answer data.
 */
package com.qq.reader.module.sns.question.card;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.qq.reader.common.utils.DateTimeUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.sns.question.card.view.AudioListTopUserBtmTitleView;
import com.qq.reader.module.sns.question.data.AudioData;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 语音问答
 */
public class AudioQuestionWaiting4AnswerCard extends BaseCard implements IAudioDataProvider {

    /**
     * Created only by parseData; attachView, getAudioData and setBookInfo read it without a null
     * check.
     */
    private AudioData audioData;

    /**
     * Shown only in the pending-answer branch of attachView.
     */
    private String tipText;
    private String bookName;

    public AudioQuestionWaiting4AnswerCard(NativeBasePage bindPage) {
        super(bindPage, "");
    }

    @Override
    public void attachView() {
        // The answer data's id is compared with the value from LoginManager to decide whether the
        // answer controls are shown.
        long userId = audioData.getAnswerData().getAnswerId();
        long cuserid = LoginManager.e().r(ReaderApplication.getApplicationImp());

        AudioListTopUserBtmTitleView audioListTopUserBtmTitleView = (AudioListTopUserBtmTitleView) ViewHolder.a(getCardRootView(), R.id.audio_question_item);
        audioListTopUserBtmTitleView.m(audioData);
        TextView audioQuestionPay = (TextView) ViewHolder
                .a(getCardRootView(), R.id.audio_question_pay);
        TextView audioTip = (TextView) ViewHolder
                .a(getCardRootView(), R.id.audio_tip);
        TextView audioExpriTime = (TextView) ViewHolder
                .a(getCardRootView(), R.id.audio_exprittime);
        View answerNotice = ViewHolder.a(getCardRootView(), R.id.answer_notice);
        View answerLinkBook = ViewHolder.a(getCardRootView(), R.id.answer_link_book);
        View answerClassify = ViewHolder.a(getCardRootView(), R.id.answer_classify);

        // Both conditions must hold; in any other case the notice, classify and book-link views
        // are hidden.
        if (audioData.getAskerData().getStatus() == 0 && userId == cuserid) {
            answerNotice.setVisibility(View.VISIBLE);
            audioTip.setText(tipText);
            audioExpriTime.setText(getEvnetListener().getFromActivity()
                    .getString(R.string.audio_question_autorefusetime, DateTimeUtil.i(audioData.getAskerData().getExpiredTime())));
            answerClassify.setVisibility(View.VISIBLE);

            //添加点击事件
            CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
                // Shared by all three checkboxes so they act as a single-choice group. For
                // example, with scene checked, checking sing calls scene.setChecked(false). That
                // fires this listener again with false and sets the scene to -1. The outer call
                // then stores sing and sets 4, so the previous box must be unchecked before it is
                // replaced.
                private CompoundButton lastCheckedBox = null;

                @Override
                public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                    if (isChecked) {
                        if (lastCheckedBox != null) {
                            lastCheckedBox.setChecked(false);
                        }
                        lastCheckedBox = v;
                        // Maps scene to 2, sing to 4, and other or any unknown id to 1. Only scene
                        // and sing report event_z491, with origin 0 and 1.
                        switch (v.getId()) {
                            case R.id.type_scene:
                                audioData.getAnswerData().setAnswerScene(2);
                                HashMap<String, String> map = new HashMap<>();
                                map.put("origin", "0");
                                RDM.stat("event_z491", map, ReaderApplication.getApplicationImp());
                                break;
                            case R.id.type_sing:
                                audioData.getAnswerData().setAnswerScene(4);
                                HashMap<String, String> map1 = new HashMap<>();
                                map1.put("origin", "1");
                                RDM.stat("event_z491", map1, ReaderApplication.getApplicationImp());
                                break;
                            case R.id.type_other:
                                audioData.getAnswerData().setAnswerScene(1);
                                break;
                            default:
                                audioData.getAnswerData().setAnswerScene(1);
                                break;
                        }
                    } else {
                        // Leaving no box checked restores -1, the same value parseData sets, so no
                        // scene stays selected.
                        lastCheckedBox = null;
                        audioData.getAnswerData().setAnswerScene(-1);
                    }
                    // Runs on every change, including the uncheck triggered by selecting another
                    // box.
                    EventTrackAgent.onClick(v);
                }
            };

            CheckBox typeScene = (CheckBox) ViewHolder.a(getCardRootView(), R.id.type_scene);
            CheckBox typeSing = (CheckBox) ViewHolder.a(getCardRootView(), R.id.type_sing);
            CheckBox typeOther = (CheckBox) ViewHolder.a(getCardRootView(), R.id.type_other);

            typeScene.setOnCheckedChangeListener(checkedChangeListener);
            typeSing.setOnCheckedChangeListener(checkedChangeListener);
            typeOther.setOnCheckedChangeListener(checkedChangeListener);

            // Both values come from setBookInfo, so the link row appears only if setBookInfo ran
            // with a positive bid and a non-empty name before binding.
            if (audioData.getAnswerData().getBid() > 0 && !TextUtils.isEmpty(bookName)) {
                answerLinkBook.setVisibility(View.VISIBLE);
                // The click handler only reports the click.
                answerLinkBook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventTrackAgent.onClick(v);
                    }
                });

                TextView textView = (TextView) ViewHolder.a(getCardRootView(), R.id.book_name);
                textView.setText(ReaderApplication.getApplicationImp().getResources().getString(R.string.qq_reader_labour_contract, bookName));
            } else {
                answerLinkBook.setVisibility(View.GONE);
            }

            // Reported each time a pending question is bound for its answerer.
            RDM.stat("event_z490", null, ReaderApplication.getApplicationImp());
        } else {
            answerNotice.setVisibility(View.GONE);
            answerClassify.setVisibility(View.GONE);
            answerLinkBook.setVisibility(View.GONE);
        }

        // The price is shown in both branches, with the currency word appended to the number.
        audioQuestionPay
                .setText(audioData.getAskerData().getAskerPrice() + "书币");
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        // A new AudioData replaces any earlier one on each parse.
        audioData = new AudioData();
        audioData.parseData(jsonObject);
        // The card is rejected when asker data is missing, the asker status is -1, or answer data
        // is missing.
        if (audioData.getAskerData() == null || audioData
                .getAskerData()
                .getStatus() == -1 || audioData.getAnswerData() ==
                null) {
            return false;
        }
        // Starts with no answer scene selected, which matches all checkboxes being unchecked.
        audioData.getAnswerData().setAnswerScene(-1);
        return true;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.audio_question_waiting4answer_card;
    }

    public AudioData getAudioData() {
        return audioData;
    }

    public void setTipText(String tipText) {
        this.tipText = tipText;
    }

    /**
     * Writes the bid into the answer data, so parseData must already have succeeded or this
     * dereference fails.
     */
    public void setBookInfo(String bookName, long bid) {
        audioData.getAnswerData().setBid(bid);
        this.bookName = bookName;
    }
}
