/*
 * Renders a single discussion item in the same row layout as the multi-item discussion card, built
 * from the card JSON itself rather than a nested list. parseData reads the title and subtitle and
 * parses the whole card object into one AudioData. attachView binds the cover, answer title,
 * highlighted question, avatar, price and listen count into the one slot. Tapping the slot opens
 * the question detail and reports a statistics event.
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
import com.qq.reader.module.bookstore.qnative.listener.INoDoubleOnClickListener;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.sns.question.data.AudioData;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.rdm.RDM;

import org.json.JSONObject;

public class FamousAuthorSayDiscussSingleCard extends BaseCard {
    private String subTitle;

    private String title;

    /**
     * One-element slot array; attachView only reads index 0.
     */
    private int[] bookIds = new int[] {
        R.id.book_0
    };
    /**
     * Created in parseData. attachView and the click handler dereference it, so parseData must run
     * before binding.
     */
    private AudioData audioData;

    public FamousAuthorSayDiscussSingleCard(NativeBasePage nativeBasePage, String str) {
        super(nativeBasePage, str);
    }

    /**
     * Same labelling as the multi-item card: "提问：" with its first three characters in gold, then a
     * space, then the question text.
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
        // Requires the root view to exist, because the lookup goes straight to it.
        View view = ViewHolder.findCachedView(getCardRootView(), bookIds[0]);
        view.setOnClickListener(new INoDoubleOnClickListener() {
            @Override public void onNoDoubleClick(View view) {
                JumpActivityUtil.goToQuestionDetail(getEvnetListener().getFromActivity(), audioData.getAskerData().getId());
                RDM.stat("event_z473", null, ReaderApplication.getApplicationImp());
            }
        });
        // Forced visible on every bind.
        view.setVisibility(View.VISIBLE);

        YWImageLoader.displayImageWithConfig((ImageView) ViewHolder.findCachedView(view, R.id.book_cover),
            UniteCover.getCoverUrl(audioData.getAnswerData().getBid()),
            YWImageOptionUtil.getInstance().defaultConfig());
        ((TextView) ViewHolder.findCachedView(view, R.id.title)).setText(audioData.getAnswerData().getTitle());
        ((TextView) ViewHolder.findCachedView(view, com.xx.pay.R.id.content)).setText(buildQuestionText(audioData.getAskerData().getAskerContent()));
        // A null or empty icon URL shows the bundled default avatar instead of loading an image.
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

        // The single item is always the last one, so its small separator is always hidden.
        // INVISIBLE keeps the row height unchanged.
        ViewHolder.findCachedView(view,R.id.smaller_line).setVisibility(View.INVISIBLE);
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        subTitle = jSONObject.optString("recommend");
        title = jSONObject.optString("title");

        // The whole card object, not a nested node, is parsed into the item, so its question and
        // answer fields sit at the card's top level.
        audioData = new AudioData();
        audioData.parseData(jSONObject);
        // Always reports success.
        return true;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_famous_author_say_discuss_signle;
    }
}
