/*
 * Renders one clock-in paragraph comment as a card in a native card page. parseData turns the JSON
 * into a ParagraphCommentForClockIn, stores it in the comment field and registers it as the card's
 * item. The overridden view hooks then read that field, so parseData must run before any binding.
 * applyTopPadding shows or hides a section header and sets paddings. bindCommentText builds the
 * comment text and prefixes it with the comment's rank, either as gray bold text or as an inline
 * badge image drawn by the nested RankBadgeSpan.
 */
package com.qq.reader.module.readpage.business.paragraphcomment.card;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.common.theme.config.NightModeConfig;
import com.qq.reader.common.utils.ViewFinder;
import com.qq.reader.module.bookstore.qnative.page.NativeCardPage;
import com.qq.reader.module.readpage.business.paragraphcomment.model.ParagraphComment;
import com.qq.reader.module.readpage.business.paragraphcomment.model.ParagraphCommentForClockIn;
import com.qq.reader.module.sns.reply.helper.ReplyTextHelper;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.CollapseExpandTextView;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;

import org.json.JSONObject;

public class ParagraphCommentCardForClockIn extends ParagraphCommentCard {
    /**
     * Set only by parseData, where it always holds a ParagraphCommentForClockIn; bindCommentText
     * relies on that when it casts it back to read rankIndex.
     */
    private ParagraphComment comment;

    public ParagraphCommentCardForClockIn(NativeCardPage page, String cardType) {
        super(page, cardType);
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        ParagraphCommentForClockIn paragraphCommentForClockIn = new ParagraphCommentForClockIn();
        paragraphCommentForClockIn.parseData(jSONObject);
        this.comment = paragraphCommentForClockIn;
        addItem(paragraphCommentForClockIn);
        // Always returns true once parsing returns; missing keys fall back to the model's opt
        // defaults instead of failing the card.
        return true;
    }

    @Override
    public void attachView() {
        super.attachView();
        // Runs after the parent's attach and removes whatever click listener the root row has at
        // that point, so the root row itself no longer reacts to taps.
        ViewFinder.find(getCardRootView(), R.id.rl_root).setOnClickListener(null);
    }

    @Override
    protected void applyTopPadding() {
        View header = ViewFinder.find(getCardRootView(), R.id.header_ll);
        if (this.topSpacingEnabled) {
            // The header is only shown and clickable when top spacing is enabled.
            header.setVisibility(View.VISIBLE);
            header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click is forwarded to the page's event listener as a Bundle whose "_key"
                    // is 3; the receiver decides what that code means.
                    Bundle bundle = new Bundle();
                    bundle.putInt("_key", 3);
                    ParagraphCommentCardForClockIn.this.getEvnetListener().doFunction(bundle);
                    EventTrackAgent.onClick(view);
                }
            });
            // Landscape always uses a fixed 40dp top offset for the header, while portrait uses
            // the configurable topPadding value.
            if (this.landscape) {
                header.setPadding(0, YWCommonUtil.dpToPx(40.0f), 0, 0);
            } else {
                header.setPadding(0, YWCommonUtil.dpToPx(this.topPadding), 0, 0);
            }
            ((TextView) ViewFinder.find(getCardRootView(), R.id.headerTitle_tv)).setText(getSourceKey());
            // With the header visible the card gets 6dp on top, one less than the 7dp used when
            // the header is hidden; the 8dp bottom padding is the same in both cases.
            getCardRootView().setPadding(0, YWCommonUtil.dpToPx(6.0f), 0, YWCommonUtil.dpToPx(8.0f));
            return;
        }
        header.setVisibility(View.GONE);
        getCardRootView().setPadding(0, YWCommonUtil.dpToPx(7.0f), 0, YWCommonUtil.dpToPx(8.0f));
    }

    @Override
    protected void bindCommentText(CollapseExpandTextView collapseExpandTextView) {
        ReplyTextHelper.ReplyTarget replyTarget;
        // A reply target is built only when the comment answers someone. Its id is replyAuthorId
        // when the reply went to the author, and otherwise the numeric replyUin as text, so
        // replyUin 12345 becomes "12345".
        if (!TextUtils.isEmpty(this.comment.replyNickName)) {
            ParagraphComment paragraphComment = this.comment;
            replyTarget = new ReplyTextHelper.ReplyTarget(paragraphComment.replyNickName, paragraphComment.isReplyAuthor ? paragraphComment.replyAuthorId : String.valueOf(paragraphComment.replyUin), this.comment.isReplyAuthor);
        } else {
            replyTarget = null;
        }
        // Hot notes take the other buildReplyText overload and never show a rank, whatever
        // rankIndex holds.
        if (this.comment.isHotNote) {
            collapseExpandTextView.setContentText((SpannableString) ReplyTextHelper.buildReplyText(getEvnetListener().getFromActivity(), this.comment.isHotNote, false, this.comment.replyContent, replyTarget, collapseExpandTextView.getContentTextSize()));
        } else {
            CharSequence buildReplyText = ReplyTextHelper.buildReplyText(getEvnetListener().getFromActivity(), false, this.comment.replyContent, replyTarget, collapseExpandTextView.getContentTextSize());
            // rankIndex comes from the JSON "index" key and is 0 when absent, which falls through
            // to the plain-text branch below.
            int i = ((ParagraphCommentForClockIn) this.comment).rankIndex;
            if (i > 10) {
                // Ranks above 10 are shown as a bold gray text prefix
                String rankPrefix = "No." + i + " ";
                SpannableString rankText = new SpannableString(rankPrefix + buildReplyText);
                // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE and StyleSpan(1) is Typeface.BOLD.
                // Both spans cover only the prefix: for rank 12, "No.12 " is six characters, so
                // the spans run from index 0 to 6.
                rankText.setSpan(new ForegroundColorSpan(ReaderApplication.getApplicationImp().getResources().getColor(R.color.common_color_gray400)), 0, rankPrefix.length(), 33);
                rankText.setSpan(new StyleSpan(1), 0, rankPrefix.length(), 33);
                collapseExpandTextView.setContentText(rankText);
            } else if (i > 0) {
                // Ranks 1 to 10 get a badge image in place of the leading placeholder character
                SpannableString badgeText = new SpannableString("1" + "  " + ((Object) buildReplyText));
                RankBadgeSpan rankBadgeSpan;
                if (NightModeConfig.isNightMode) {
                    rankBadgeSpan = new RankBadgeSpan(getEvnetListener().getFromActivity(), getRankDrawableRes(i));
                    rankBadgeSpan.getDrawable().setAlpha(153);
                } else {
                    rankBadgeSpan = new RankBadgeSpan(getEvnetListener().getFromActivity(), getRankDrawableRes(i));
                }
                // The span replaces only character 0, the "1" placeholder, with the badge; the two
                // spaces after it keep a gap before the reply text.
                badgeText.setSpan(rankBadgeSpan, 0, 1, 33);
                collapseExpandTextView.setContentText(badgeText);
            } else {
                collapseExpandTextView.setContentText(buildReplyText);
            }
        }
        collapseExpandTextView.setContentViewOnTouchLister(ReplyTextHelper.getContentTouchListener());
    }

    /**
     * Maps ranks 1 to 10 to one badge drawable each and returns -1 for any other value;
     * bindCommentText only calls it for ranks 1 to 10.
     */
    private int getRankDrawableRes(int i) {
        if (i == 1) {
            return R.drawable.aaa;
        }
        if (i == 2) {
            return R.drawable.aac;
        }
        if (i == 3) {
            return R.drawable.aad;
        }
        if (i == 4) {
            return R.drawable.aae;
        }
        if (i == 5) {
            return R.drawable.aaf;
        }
        if (i == 6) {
            return R.drawable.aag;
        }
        if (i == 7) {
            return R.drawable.aah;
        }
        if (i == 8) {
            return R.drawable.aai;
        }
        if (i == 9) {
            return R.drawable.aaj;
        }
        if (i == 10) {
            return R.drawable.aab;
        }
        return -1;
    }

    /**
     * Inline image span for the rank badge. It reports the badge's width as its advance, sizes the
     * line's font metrics around the badge and draws the badge vertically centered between the
     * line's top and bottom.
     */
    public class RankBadgeSpan extends ImageSpan {
        public RankBadgeSpan(Context context, int i) {
            super(context, i);
        }

        @Override
        public int getSize(Paint paint, CharSequence charSequence, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
            Rect bounds = getDrawable().getBounds();
            if (fontMetricsInt != null) {
                // Center the badge vertically against the text line
                Paint.FontMetricsInt paintMetrics = paint.getFontMetricsInt();
                // Example: paint metrics top -30 and bottom 8 give fontHeight 38 and a quarter of
                // 9. A 40px tall badge gives a half of 20, so ascent becomes -29 and descent 11.
                // That makes a 40px line exactly as tall as the badge, with its middle 9px above
                // the baseline.
                int fontHeight = paintMetrics.bottom - paintMetrics.top;
                int halfDrawableHeight = (bounds.bottom - bounds.top) / 2;
                int quarterFontHeight = fontHeight / 4;
                int descent = halfDrawableHeight - quarterFontHeight;
                fontMetricsInt.top = fontMetricsInt.ascent = -(halfDrawableHeight + quarterFontHeight);
                fontMetricsInt.bottom = descent;
                fontMetricsInt.descent = descent;
            }
            // The advance width is bounds.right, which equals the badge width when its bounds
            // start at 0. The metrics are only adjusted when the caller passes a FontMetricsInt to
            // fill.
            return bounds.right;
        }

        @Override
        public void draw(Canvas canvas, CharSequence charSequence, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            Drawable drawable = getDrawable();
            // save and restore keep the translation from carrying over into whatever is drawn
            // after this span.
            canvas.save();
            // Centers the badge using the line's top and bottom rather than the baseline: a line
            // from 0 to 50 with a 40px badge translates to y 5. Integer division drops the odd
            // pixel when the gap is odd.
            canvas.translate(x, (bottom - top - drawable.getBounds().bottom) / 2 + top);
            drawable.draw(canvas);
            canvas.restore();
        }
    }
}
