/*
 * Turns a card JSON with a title, a "recommend" subtitle and a "qaList" array into AudioData
 * entries, then fills three fixed slots of the layout with an avatar, a name and question text.
 * parseData must run before attachView: it accepts the card only when at least three entries were
 * parsed, and attachView reads exactly entries 0 to 2. The header's look-more icon opens a list
 * screen with the title, cardPosition and a comma-joined string of asker ids, while each slot
 * opens the detail of its own question. cardPosition and topTagVisible come from outside through
 * the setter interface and are read while binding.
 */
package com.qq.reader.module.sns.question.card;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.config.CommonConstant;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.listener.INoDoubleOnClickListener;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.sns.question.data.AudioData;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.rdm.RDM;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FamousAuthorSaySingCard extends BaseCard implements FamousAuthorSayCardInfoSetter {
    /**
     * The avatar, container, name and question id arrays are parallel: index i in each names a
     * view of slot i, and the constructor gives each three entries to match the three-pass loop in
     * attachView.
     */
    private int[] avatarIds;
    private int cardPosition;
    private int containerIds[];
    private int[] nameIds;
    private int[] questionIds;
    private String recommend;
    private boolean topTagVisible;
    private String title;
    private List<AudioData> audioList = new ArrayList<>();

    public FamousAuthorSaySingCard(NativeBasePage _navPage, String _position) {
        super(_navPage, _position);
        int[] avatarId = {R.id.author_avatar_a, R.id.author_avatar_b, R.id.author_avatar_c};
        this.avatarIds = avatarId;
        int[] nameIds2 = {R.id.author_name_a, R.id.author_name_b, R.id.author_name_c};
        this.nameIds = nameIds2;
        int[] questionIds2 = {R.id.author_question_a, R.id.author_question_b, R.id.author_question_c};
        this.questionIds = questionIds2;
        int[] iArr = {R.id.content_container_a, R.id.content_container_b, R.id.content_container_c};
        this.containerIds = iArr;
    }

    /**
     * Appends every parsed entry's asker id followed by a comma, so ids 11, 12 and 13 give
     * "11,12,13," with a trailing comma, and an empty list gives an empty string.
     */
    private String buildAskerIds() {
        String buffer;
        StringBuilder builder = new StringBuilder();
        List<AudioData> list = this.audioList;
        if (list == null) {
            buffer = builder.toString();
        } else {
            for (AudioData audioData : list) {
                builder.append(audioData.getAskerData().getId());
                builder.append(",");
            }
            buffer = builder.toString();
        }
        return buffer;
    }

    @Override // com.qq.reader.module.bookstore.qnative.card.BaseCard
    public int getResLayoutId() {
        return R.layout.qr_famous_author_say_sing;
    }

    @Override // com.qq.reader.module.bookstore.qnative.card.BaseCard
    protected boolean parseData(JSONObject cardRoot) throws Exception {
        this.recommend = cardRoot.optString("recommend");
        this.title = cardRoot.optString("title");
        JSONArray qaArray = cardRoot.optJSONArray("qaList");
        int arrayLen = qaArray.length();
        for (int i = 0; i < arrayLen; i++) {
            AudioData audioData = new AudioData();
            audioData.parseData(qaArray.optJSONObject(i));
            this.audioList.add(audioData);
        }
        // Returning false rejects the card; two parsed entries fail here, which keeps attachView
        // from indexing past the list.
        if (this.audioList.size() < 3) {
            return false;
        }
        return true;
    }

    @Override // com.qq.reader.module.sns.question.card.FamousAuthorSayCardInfoSetter
    public void setCardPosition(int position) {
        this.cardPosition = position;
    }

    @Override // com.qq.reader.module.sns.question.card.FamousAuthorSayCardInfoSetter
    public void setTopTagVisible(boolean visible) {
        this.topTagVisible = visible;
    }

    @Override // com.qq.reader.module.bookstore.qnative.card.BaseCard
    public void attachView() {
        if (getCardRootView() == null) {
            return;
        }
        UnifyCardTitle cardTitle = (UnifyCardTitle) ViewHolder.findCachedView(getCardRootView(), R.id.card_title);
        cardTitle.setTitle(this.title);
        cardTitle.setSubTitle(this.recommend);
        cardTitle.setRightIconLookMore();
        cardTitle.setRightIconClickListener(new INoDoubleOnClickListener() {
            @Override // com.qq.reader.module.bookstore.qnative.listener.INoDoubleOnClickListener
            public void onNoDoubleClick(View v) {
                // Title and cardPosition are read when the click happens, so values set after
                // binding are the ones passed.
                JumpActivityUtil.openFamousAuthorSayList(FamousAuthorSaySingCard.this.getEvnetListener().getFromActivity(), FamousAuthorSaySingCard.this.title, FamousAuthorSaySingCard.this.cardPosition, null, FamousAuthorSaySingCard.this.buildAskerIds());
                RDM.stat("event_z480", null, ReaderApplication.getApplicationImp());
            }
        });
        // Each slot gets an equal third of the screen width left after 98dp; if 98dp converts to
        // 294px on a 1080px screen, each slot is (1080 - 294) / 3 = 262px.
        int pading = YWCommonUtil.dpToPx(98.0f);
        int width = (CommonConstant.screenWidth - pading) / 3;
        int index = 0;
        // Only the first three entries are shown even when more were parsed; the extra entries
        // still appear in buildAskerIds.
        while (index < 3) {
            // Declared final so the click listener below can capture this slot's entry.
            final AudioData data = this.audioList.get(index);
            View container = ViewHolder.findCachedView(getCardRootView(), this.containerIds[index]);
            container.setOnClickListener(new INoDoubleOnClickListener() {
                @Override // com.qq.reader.module.bookstore.qnative.listener.INoDoubleOnClickListener
                public void onNoDoubleClick(View v) {
                    JumpActivityUtil.openQuestionDetail(FamousAuthorSaySingCard.this.getEvnetListener().getFromActivity(), data.getAskerData().getId());
                    RDM.stat("event_z479", null, ReaderApplication.getApplicationImp());
                }
            });
            // Writing the width into the existing layout params does not relayout by itself, hence
            // the requestLayout call.
            container.getLayoutParams().width = width;
            container.requestLayout();
            ImageView avatar = (ImageView) ViewHolder.findCachedView(getCardRootView(), this.avatarIds[index]);
            // An empty icon URL or the literal text "null" in any letter case counts as missing
            // and shows the bundled default icon instead of loading.
            if (TextUtils.isEmpty(data.getAnswerData().getAnswerIconUrl()) || String.valueOf(data.getAnswerData().getAnswerIconUrl()).toLowerCase().equals("null")) {
                avatar.setImageResource(com.xx.pay.R.drawable.skin_author_page_default_icon);
            } else {
                YWImageLoader.loadImage(avatar, data.getAnswerData().getAnswerIconUrl(), YWImageOptionUtil.getInstance().userIconDefaultConfig());
            }
            ((TextView) ViewHolder.findCachedView(getCardRootView(), this.nameIds[index])).setText(String.valueOf(data.getAnswerData().getAnswer_name()));
            ((TextView) ViewHolder.findCachedView(getCardRootView(), this.questionIds[index])).setText(String.valueOf(data.getAskerData().getAskerContent()));
            index++;
        }
        // The bottom divider is shown only when the outside caller set topTagVisible, and removed
        // from layout otherwise.
        if (this.topTagVisible) {
            ViewHolder.findCachedView(getCardRootView(), R.id.bottom_divider).setVisibility(View.VISIBLE);
        } else {
            ViewHolder.findCachedView(getCardRootView(), R.id.bottom_divider).setVisibility(View.GONE);
        }
        // This exposure stat fires on every attachView call, not once per card.
        RDM.stat("event_z478", null, ReaderApplication.getApplicationImp());
    }
}
