/*
 * Shows one author-update comment as a card on a native bookstore page. parseData reads a JSON
 * object into the fields, turning the content into clickable topic text and building the picture
 * list. getResLayoutId picks a layout by card type. attachView then binds those fields to the
 * cached views and wires clicks that open the comment detail or the author page through URLCenter.
 * Type "1" both selects the layout with a picture area and decides whether that area is shown, so
 * the two checks must stay in step.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.imagepicker.bean.ImageItem;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.sns.reply.util.ReplyUtil;
import com.qq.reader.module.topiccomment.util.TopicCommentParser;
import com.qq.reader.module.topiccomment.util.TopicCommentUtil;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.rdm.RDM;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WriterDynamicChapterCommentCard extends BaseCard {

    private String title;

    /**
     * Holds the parsed content with topic spans, not the raw JSON string, so the spans stay
     * clickable when set on the description view.
     */
    private CharSequence content;

    private String authorId;

    private String iconUrl;

    private String authorName;

    private long agreeCount;

    private long replyCount;

    private String bookId;

    private String commentId;

    /**
     * Filled in JSON order by parseData; attachView shows only the first entry and counts the
     * rest.
     */
    private ArrayList<ImageItem> pictures = new ArrayList<>();

    /**
     * Created once per card and reused by every attachView call on the description view.
     */
    private final View.OnTouchListener touchListener = ReplyUtil.createTouchListener();

    public WriterDynamicChapterCommentCard(NativeBasePage nativeBasePage, String type) {
        super(nativeBasePage, type);
    }

    /**
     * Does nothing when authorId is empty, so the avatar and name taps are inert for anonymous
     * data. The values are inserted into the URL as they are. Any failure in dispatching is caught
     * and printed, so a bad link never reaches the click handler.
     */
    private void openAuthorPage() {
        if (!TextUtils.isEmpty(authorId)) {
            StringBuilder builder = new StringBuilder();
            builder.append(String.format("uniteqqreader://nativepage/authors/mainpage?authorId=%s&realname=%s&iconUrl=%s", authorId, authorName, iconUrl));
            try {
                URLCenter.excuteURL(getEvnetListener().getFromActivity(), builder.toString(), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shortens a count for display, using 万 (10,000) and 亿 (100,000,000) units with half-up
     * rounding. Zero or negative gives "0", and values under 100000 are shown in full.
     */
    private String formatCount(long count) {
        StringBuilder sb = new StringBuilder();
        if (count <= 0) {
            sb.append(0);
        } else if (count < 100000) {
            sb.append(count);
        } else if (count < 1000000) {
            // Adding 500 rounds to one decimal of 万. For example, 123456 becomes 123956, which
            // gives 12 and then 3956 / 1000 = 3, so "12.3万". For 150000 the decimal is 0 and is
            // left out, so "15万".
            long rounded = count + 500L;
            sb.append(rounded / 10000);
            long decimal = (rounded % 10000) / 1000;
            if (decimal != 0) {
                sb.append(".");
                sb.append(decimal);
            }
            sb.append("万");
        } else if (count < 99995000) {
            // The upper bound 99995000 is the first value that would round up to 10000万, so larger
            // values switch to 亿. For example, 1234567 + 5000 = 1239567, divided by 10000 gives
            // "123万".
            sb.append((int) (count + 5000L) / 10000);
            sb.append("万");
        } else {
            // Adding 5000000 rounds to one decimal of 亿. For example, 123456789 becomes 128456789,
            // giving 1 and then 2, so "1.2亿". For 99995000 the result is 104995000, whose decimal
            // is 0, so "1亿".
            long rounded2 = count + 5000000L;
            sb.append(rounded2 / 100000000);
            long decimal2 = (rounded2 % 100000000) / 10000000L;
            if (decimal2 != 0) {
                sb.append(".");
                sb.append(decimal2);
            }
            sb.append("亿");
        }
        return sb.toString();
    }

    /**
     * Always opens the detail with ctype=0. When no activity is available, nothing happens.
     */
    private void openCommentDetail(String bid, String commentId) {
        StringBuilder sb = new StringBuilder();
        sb.append("uniteqqreader://nativepage/comment/detail?");
        sb.append("ctype=0");
        sb.append("&bid=");
        sb.append(bid);
        sb.append("&commentid=");
        sb.append(commentId);
        try {
            Activity fromActivity = getEvnetListener().getFromActivity();
            if (fromActivity != null) {
                URLCenter.excuteURL(fromActivity, sb.toString(), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the fields that parseData set. It runs again each time the card view is bound, so
     * every view is set explicitly in both branches.
     */
    @Override
    public void attachView() {
        String path;
        RDM.stat("event_Z570", null, ReaderApplication.getApplicationImp());
        UnifyCardTitle unifyCardTitle = (UnifyCardTitle) ViewHolder.findCachedView(getCardRootView(), R.id.tv_hint_write_dynamic);
        TextView titleView = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_title_writer_dynamic);
        TextView descView = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_desc_writer_dynamic);
        ImageView avatarView = (ImageView) ViewHolder.findCachedView(getCardRootView(), R.id.iv_logo_writer_dynamic);
        TextView nameView = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_name_writer_dynamic);
        ImageView authorTagView = (ImageView) ViewHolder.findCachedView(getCardRootView(), R.id.iv_identify_writer_dynamic);
        TextView praiseView = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_phraise_writer_dynamic);
        TextView replyView = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_reply_writer_dynamic);
        RelativeLayout picsLayout = (RelativeLayout) ViewHolder.findCachedView(getCardRootView(), R.id.rl_pics_writer_dynamic);
        TextView picCountView = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_count_writer_dynamic);
        ImageView picView = (ImageView) ViewHolder.findCachedView(getCardRootView(), R.id.iv_pics_writer_dynamic);
        // The whole card opens the comment detail. The avatar and name set their own listeners
        // below, so taps on them open the author page instead.
        getCardRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WriterDynamicChapterCommentCard.this.openCommentDetail(WriterDynamicChapterCommentCard.this.bookId, WriterDynamicChapterCommentCard.this.commentId);
                RDM.stat("event_Z571", null, ReaderApplication.getApplicationImp());
                EventTrackAgent.onClick(view);
            }
        });
        // The right part of the title is removed from layout.
        unifyCardTitle.setTitle("作家动态");
        unifyCardTitle.setRightPartVisibility(View.GONE);
        if (!TextUtils.isEmpty(this.title)) {
            titleView.setText(this.title);
        } else {
            titleView.setVisibility(View.GONE);
        }
        descView.setOnTouchListener(this.touchListener);
        // The text is reset to empty rather than hidden, so a reused view never keeps the previous
        // card's text.
        if (!TextUtils.isEmpty(this.content)) {
            descView.setText(this.content);
        } else {
            descView.setText("");
        }
        // The title is capped at two lines, and the description gets the space left over. A
        // one-line title allows three description lines; any other line count allows two.
        titleView.setMaxLines(2);
        if (titleView.getLineCount() == 1) {
            descView.setMaxLines(3);
        } else {
            descView.setMaxLines(2);
        }
        // The avatar is tappable only when an icon URL exists. Otherwise it shows the bundled
        // icon.
        if (!TextUtils.isEmpty(this.iconUrl)) {
            YWImageLoader.displayImageWithConfig(avatarView, this.iconUrl, YWImageOptionUtil.getInstance().defaultConfig());
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WriterDynamicChapterCommentCard.this.openAuthorPage();
                    EventTrackAgent.onClick(view);
                }
            });
        } else {
            avatarView.setImageResource(R.drawable.icon);
        }
        nameView.setText(this.authorName);
        authorTagView.setImageResource(R.drawable.bookclub_comment_user_tag_author);
        // The name is always tappable, but openAuthorPage itself skips the action when authorId is
        // empty.
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WriterDynamicChapterCommentCard.this.openAuthorPage();
                EventTrackAgent.onClick(view);
            }
        });
        StringBuilder praiseText = new StringBuilder();
        praiseText.append(formatCount(this.agreeCount));
        praiseText.append("赞");
        praiseView.setText(praiseText.toString());
        StringBuilder replyText = new StringBuilder();
        replyText.append(formatCount(this.replyCount));
        replyText.append("回复");
        replyView.setText(replyText.toString());
        if (getType().equals("1")) {
            picsLayout.setVisibility(View.VISIBLE);
            // The first picture is loaded only when it has a non-empty path. parseData leaves the
            // path unset when the URL is empty.
            ImageItem imageItem = this.pictures.get(0);
            if (!(imageItem == null || (path = imageItem.path) == null || TextUtils.isEmpty(path))) {
                YWImageLoader.displayImageWithConfig(picView, imageItem.path, YWImageOptionUtil.getInstance().defaultConfig());
            }
            // This counts the pictures beyond the one shown. For example, 4 pictures gives "+3",
            // while a single picture hides the counter.
            int size = this.pictures.size() - 1;
            if (size >= 1) {
                StringBuilder countText = new StringBuilder();
                countText.append("+");
                countText.append(size);
                picCountView.setText(countText.toString());
            } else {
                picCountView.setVisibility(View.GONE);
            }
        } else {
            picsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Type "1" gives the layout with the picture area, and other types give the no-picture layout.
     */
    @Override
    public int getResLayoutId() {
        if (getType().equals("1")) {
            return R.layout.qr_writer_dynamic_book_comment;
        }
        return R.layout.qr_writer_dynamic_book_comment_nopic;
    }

    @Override
    protected boolean parseData(JSONObject json) {
        this.title = json.optString("title");
        String rawContent = json.optString("content");
        this.authorId = json.optString("authorId");
        this.iconUrl = json.optString("icon");
        this.authorName = json.optString("authorName");
        this.agreeCount = json.optLong("agreeCnt");
        this.replyCount = json.optLong("replyCnt");
        this.bookId = json.optString("bid");
        this.commentId = json.optString("commentId");
        // Topic spans found in the content open their target URL, tagged with origin 5 by
        // TopicCommentUtil. Failures while dispatching are caught and printed.
        this.content = TopicCommentParser.parseTopics(rawContent, new TopicCommentParser.OnTopicSpanClickListener() {
            @Override
            public void onTopicClick(String text, String target) {
                try {
                    URLCenter.excuteURL(WriterDynamicChapterCommentCard.this.getEvnetListener().getFromActivity(), TopicCommentUtil.appendOrigin(target, 5));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, null);
        // A missing or empty "pics" array leaves the picture list unchanged.
        JSONArray pics = json.optJSONArray("pics");
        if (pics != null && pics.length() > 0) {
            for (int i = 0; i < pics.length(); i++) {
                JSONObject pic = pics.optJSONObject(i);
                // Only width, height and url are kept on each ImageItem. The id and status values
                // are read but not stored.
                int width = pic.optInt("width");
                int height = pic.optInt("height");
                pic.optLong("id");
                pic.optInt("status");
                String url = pic.optString("url");
                ImageItem imageItem = new ImageItem();
                imageItem.width = width;
                imageItem.height = height;
                if (!TextUtils.isEmpty(url)) {
                    imageItem.path = url;
                }
                this.pictures.add(imageItem);
            }
        }
        return true;
    }
}
