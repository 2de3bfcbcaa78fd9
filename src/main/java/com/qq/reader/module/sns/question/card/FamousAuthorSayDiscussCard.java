/*
 * Renders a card that lists up to three discussion items. Each item is an audio question with a
 * book cover, answer title, highlighted question text, asker avatar, price and listen count.
 * parseData appends one AudioData per entry of "qaList". attachView hides all three slots, then
 * fills and shows the first min(list size, 3) in order. The title's "look more" icon opens the
 * list screen with the card position and a comma-joined string of every parsed asker id, and each
 * slot opens its own question detail. Statistics events are reported on binding and on each tap.
 */
package com.qq.reader.module.sns.question.card;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.UniteCover;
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

public class FamousAuthorSayDiscussCard extends BaseCard implements FamousAuthorSayCardInfoSetter {
    private String subTitle;

    private String title;

    private boolean bottomDividerVisible;

    private int position;

    /**
     * Slot view ids in display order. The array length caps how many items show, so each id added
     * here lets one more item appear.
     */
    private int[] bookIds = new int[] {
        R.id.book_0, R.id.book_1, R.id.book_2
    };

    /**
     * Only ever appended to in parseData and never cleared, so parsing twice on the same card adds
     * to the existing items.
     */
    private List<AudioData> audioList = new ArrayList<>();

    public FamousAuthorSayDiscussCard(NativeBasePage nativeBasePage, String str) {
        super(nativeBasePage, str);
    }

    /**
     * Joins the ids of all parsed items, not only the shown ones, with a comma after each. With
     * ids a and b the result is "a,b,"; with no items it is the empty string.
     */
    private String getAskerIds() {
        StringBuilder result = new StringBuilder();
        if (audioList != null) {
            for (AudioData audioData: audioList) {
                result.append(audioData.getAskerData().getId()).append(",");
            }
        }
        return result.toString();
    }

    /**
     * Builds the "提问：" label, a space, then the text, and colours only the label's first three
     * characters gold. For the text "Why?" the result is "提问： Why?" with indices 0 to 3 coloured.
     * SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour from spreading to the appended text.
     */
    private SpannableStringBuilder buildQuestionText(String text) {
        SpannableStringBuilder questionText = new SpannableStringBuilder("提问：");
        questionText.setSpan(new ForegroundColorSpan(
            ReaderApplication.getApplicationImp().getResources().getColor(com.xx.pay.R.color.common_color_gold500)), 0, 3,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        questionText.append(" ");
        questionText.append(text);
        return questionText;
    }

    @Override
    public void attachView() {
        if (getCardRootView() == null) {
            return;
        }

        UnifyCardTitle unifyCardTitle = (UnifyCardTitle) ViewHolder.findCachedView(getCardRootView(), R.id.card_title);
        unifyCardTitle.setTitle(title);
        unifyCardTitle.setSubTitle(subTitle);

        unifyCardTitle.setRightIconLookMore();
        unifyCardTitle.setRightIconClickListener(new INoDoubleOnClickListener() {
            @Override public void onNoDoubleClick(View view) {
                JumpActivityUtil.goToFamousAuthorSayList(getEvnetListener().getFromActivity(), title, position, null, getAskerIds());
                RDM.stat("event_z472", null, ReaderApplication.getApplicationImp());
            }
        });
        // Adds 16dp of horizontal padding on both sides, converted to pixels for the current
        // display density.
        unifyCardTitle.setPadding(YWCommonUtil.dpToPx(16.0F), 0, YWCommonUtil.dpToPx(16.0F), 0);

        // Hides every slot first, so slots filled by an earlier bind with more items do not stay
        // visible.
        for (int i : bookIds) {
            ViewHolder.findCachedView(getCardRootView(), i).setVisibility(View.GONE);
        }

        // With five items only three slots exist, so items 0 to 2 show. With one item only slot 0
        // is shown and the rest stay hidden.
        for (int i = 0; i < Math.min(audioList.size(), bookIds.length); i++) {
            // Declared inside the loop, so each click listener captures its own item.
            AudioData audioData = audioList.get(i);
            View view = ViewHolder.findCachedView(getCardRootView(), bookIds[i]);
            view.setOnClickListener(new INoDoubleOnClickListener() {
                @Override public void onNoDoubleClick(View view) {
                    JumpActivityUtil.goToQuestionDetail(getEvnetListener().getFromActivity(), audioData.getAskerData().getId());
                    RDM.stat("event_z471", null, ReaderApplication.getApplicationImp());
                }
            });
            view.setVisibility(View.VISIBLE);

            YWImageLoader.displayImageWithConfig((ImageView) ViewHolder.findCachedView(view, R.id.book_cover),
                UniteCover.getCoverUrl(audioData.getAnswerData().getBid()),
                YWImageOptionUtil.getInstance().defaultConfig());
            ((TextView) ViewHolder.findCachedView(view, R.id.title)).setText(audioData.getAnswerData().getTitle());
            ((TextView) ViewHolder.findCachedView(view, com.xx.pay.R.id.content)).setText(buildQuestionText(audioData.getAskerData().getAskerContent()));

            // A null or empty icon URL shows the bundled default avatar instead of loading an
            // image.
            if (!TextUtils.isEmpty(audioData.getAskerData().getAskerIcon())) {
                YWImageLoader
                    .displayImageWithConfig((ImageView) ViewHolder.findCachedView(view, R.id.asker_icon),
                        audioData.getAskerData().getAskerIcon(),
                        YWImageOptionUtil.getInstance().authorHeadCircleConfig());
            } else {
                ((ImageView) ViewHolder.findCachedView(view, R.id.asker_icon)).setImageResource(com.xx.pay.R.drawable.default_avatar);
            }
            ((TextView) ViewHolder.findCachedView(view, R.id.price))
                .setText(String.format(ReaderApplication.getApplicationImp().getString(R.string.common_qa_cost),
                    audioData.getAskerData().getAskerPrice()));
            ((TextView) ViewHolder.findCachedView(view, R.id.count)).setText(String
                .format(ReaderApplication.getApplicationImp().getString(R.string.common_qa_listen_count),
                    audioData.getAnswerData().getListenCount()));

            // With two items this is true at i = 1, since min(2, 3) - 1 = 1.
            if (i == Math.min(audioList.size(), bookIds.length) - 1) {
                // 最后一个的小分割线不需要展示
                ViewHolder.findCachedView(view,R.id.smaller_line).setVisibility(View.INVISIBLE);
            } else {
                // Set explicitly rather than left at the layout default, because the same cached
                // views are rebound on each attachView call.
                ViewHolder.findCachedView(view,R.id.smaller_line).setVisibility(View.VISIBLE);
            }
        }

        // Unlike the daily card, a hidden divider here uses INVISIBLE and keeps its space in the
        // layout.
        if (bottomDividerVisible) {
            ViewHolder.findCachedView(getCardRootView(), R.id.bottom_divider).setVisibility(View.VISIBLE);
        } else {
            ViewHolder.findCachedView(getCardRootView(), R.id.bottom_divider).setVisibility(View.INVISIBLE);
        }
        // Reported on every bind.
        RDM.stat("event_z470", null, ReaderApplication.getApplicationImp());
    }

    @Override
    public void setCardPosition(int position) {
        this.position = position;
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        subTitle = jSONObject.optString("recommend");
        title = jSONObject.optString("title");

        // Each element becomes a new AudioData appended in array order, which is also the display
        // order.
        JSONArray array = jSONObject.optJSONArray("qaList");
        int length = array.length();
        for (int i = 0; i < length; i++) {
            JSONObject itemObject = array.optJSONObject(i);
            AudioData data = new AudioData();
            data.parseData(itemObject);
            audioList.add(data);
        }
        // Always reports success.
        return true;
    }

    @Override
    public void setTopTagVisible(boolean visible) {
        this.bottomDividerVisible = visible;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_famous_author_say_discuss;
    }
}
