/*
 * Shows one book club post: a title, a description, its source, a reply count and an optional
 * image, and a tap on the content area opens the post's jump URL. parseData copies the fields from
 * the card JSON and attachView binds them, so parseData must run first. Once the title is laid
 * out, the description's line limit is set from the title's line count. The reply count is
 * shortened into 万 or 亿 units before the 讨论 suffix is added.
 */
package com.qq.reader.module.sns.bookcomment.card;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.listener.INoDoubleOnClickListener;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.rdm.RDM;

import org.json.JSONObject;

public class CommentSquareBookClubContentCard extends BaseCard {

    private String jumpUrl;
    private String imageUrl;
    private String title;
    private String desc;
    private String source;
    private long replyCount;

    public CommentSquareBookClubContentCard(NativeBasePage nativePage, String str) {
        super(nativePage, str);
    }

    // 万以下原样显示，万级保留一位小数，亿级保留一位小数
    private String formatReplyCount(long count) {
        StringBuilder stringBuilder = new StringBuilder();
        if (count <= 0) {
            stringBuilder.append(0);
        } else if (count < 10000) {
            stringBuilder.append(count);
        } else if (count < 1000000) {
            // Adding 500 rounds to the nearest thousand, which the single decimal then shows.
            // 12345 becomes 12845, giving "1" and decimal 2, so "1.2万". 19960 becomes 20460, whose
            // decimal is 0 and is dropped, so "2万".
            long count2 = count + 500;
            stringBuilder.append(count2 / 10000);
            long count3 = (count2 % 10000) / 1000;
            if (count3 != 0) {
                stringBuilder.append(".");
                stringBuilder.append(count3);
            }
            stringBuilder.append("万");
        } else if (count < 99995000) {
            stringBuilder.append((int) (count + 5000) / 10000);
            stringBuilder.append("万");
        } else {
            // Adding 5000000 rounds to one decimal of 亿. 123456789 becomes 128456789, giving
            // "1.2亿". 99995000 becomes 104995000, whose decimal is 0, giving "1亿".
            long count2 = count + 5000000;
            stringBuilder.append(count2 / 100000000);
            long count3 = (count2 % 100000000) / 10000000;
            if (count3 != 0) {
                stringBuilder.append(".");
                stringBuilder.append(count3);
            }
            stringBuilder.append("亿");
        }
        return stringBuilder.toString();
    }

    @Override
    public void attachView() {
        RelativeLayout contentView = (RelativeLayout) ViewHolder.findCachedView(getCardRootView(), R.id.content_view);
        ImageView imageView = (ImageView) ViewHolder.findCachedView(getCardRootView(), R.id.iv_adv_icon);
        TextView titleView = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_content_title);
        TextView descView = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_content_text);
        TextView fromView = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_tip_from);
        TextView countView = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_tip_count);

        titleView.setText(title);
        titleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int lineCount = titleView.getLineCount();
                // Title and description share three lines: a one-line title leaves two for the
                // description and a two-line title leaves one. Other line counts keep the layout's
                // own limit.
                if (lineCount == 1) {
                    descView.setMaxLines(2);
                } else if (lineCount == 2) {
                    descView.setMaxLines(1);
                }
                // Removed after the first call so the limit is set once per attach rather than on
                // every later layout pass.
                titleView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        descView.setText(desc);
        fromView.setText(source);
        countView.setText(formatReplyCount(replyCount) + "讨论");

        if (!TextUtils.isEmpty(imageUrl)) {
            YWImageLoader.displayImageWithConfig(imageView, imageUrl, YWImageOptionUtil.getInstance().defaultConfig());
        }

        // The click stat is sent only if excuteURL returns without throwing.
        contentView.setOnClickListener(new INoDoubleOnClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                try {
                    URLCenter.excuteURL(getEvnetListener().getFromActivity(), jumpUrl);
                    RDM.stat("event_Z222", null, ReaderApplication.getApplicationImp());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        RDM.stat("event_Z221", null, ReaderApplication.getApplicationImp());
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        // A null object rejects the card.
        if (jSONObject == null) {
            return false;
        }
        title = jSONObject.optString("title");
        desc = jSONObject.optString("desc");
        source = jSONObject.optString("source");
        replyCount = jSONObject.optInt("replyCount");
        jumpUrl = jSONObject.optString("qurl");
        imageUrl = jSONObject.optString("image");
        return true;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.comment_square_book_club_content_card;
    }
}
