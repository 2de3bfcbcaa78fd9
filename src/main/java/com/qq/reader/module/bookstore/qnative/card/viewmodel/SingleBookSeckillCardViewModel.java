/*
 * Builds a flash-sale book card. bindData parses the JSON into the DiscountBuyItem and copies its
 * book fields into a new SingleBookModel. It then picks the progress text, button text and
 * clickability by comparing the current time with the sale window and claimed counts with the
 * total. Badge and price strings come from buildBadgeText and buildPriceText, and everything lands
 * in a bottom component with button state 10. startTime and endTime come only from their setters,
 * so they must be set before bindData; left at 0, every bind takes the ended branch.
 */
package com.qq.reader.module.bookstore.qnative.card.viewmodel;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

import com.qq.reader.common.utils.UniteCover;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.card.model.SingleBookBottomWithButtonModel;
import com.qq.reader.module.bookstore.qnative.card.model.SingleBookModel;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.module.feed.util.FeedCardCoverTagUtil;
import com.xx.pay.R;
import com.xx.reader.ReaderApplication;

import org.json.JSONObject;

/**
 * 描述：秒杀类型Card模型
 */
public class SingleBookSeckillCardViewModel extends SingleBookCardViewModel {

    private int rank;
    private long endTime;//结束时间
    private int slot;
    private long startTime;
    /**
     * Created once in the constructor and refilled by each parseData call, so it is never null.
     */
    private DiscountBuyItem discountItem;

    /**
     * Inner class holding one sale entry's book and discount fields as parsed from the JSON.
     */
    public class DiscountBuyItem extends Item {

        public long bookId;//书籍ID
        public String discountValue;
        public int total;//总数
        public int discountType;
        public int count;//已领取人数
        public int checked;
        public String title;//书名
        private int free;
        public String cleanIntro;
        public String author;//作者名
        public String categorySName;
        public String chapterPriceSum;
        public int form;
        public int lastChapterId;
        public int lprice;//限时折扣价格

        public String origin;
        public String alg;
        public int coverTag;

        @Override
        public void parseData(JSONObject object) {
            bookId = object.optLong("bid");
            discountType = object.optInt("discountType");
            discountValue = object.optString("discountValue");
            // total, count and checked default to 0 when missing; a total of 0 makes bindData take
            // the sold-out branch.
            total = object.optInt("total", 0);
            count = object.optInt("count", 0);
            checked = object.optInt("checked", 0);
            title = object.optString("title");
            free = object.optInt("free");
            cleanIntro = object.optString("cleanIntro");
            author = object.optString("author");
            categorySName = object.optString("categorySName");
            chapterPriceSum = object.optString("chapterPriceSum");
            form = object.optInt("form", 0);
            lastChapterId = object.optInt("lastChapterId", 0);
            lprice = object.optInt("lprice", 0);
            JSONObject statParams = object.optJSONObject("stat_params");
            // alg and origin are only overwritten when stat_params is present, so a reused item
            // otherwise keeps the previous values.
            if(statParams!=null)
            {
                alg = statParams.optString("alg");
                origin= statParams.optString("origin");
            }

            coverTag = FeedCardCoverTagUtil.parseCoverTag(object);

        }

    }

    public SingleBookSeckillCardViewModel() {
        discountItem = new DiscountBuyItem();
    }

    private int dimenToPixelOffset(int id) {
        return ReaderApplication.getApplicationImp().getResources().getDimensionPixelOffset(id);
    }

    /**
     * Type 1 gives "限免" + value + "天" with the same size span over each of its three parts, e.g.
     * value 3 yields "限免3天" with spans 0–2, 3–4 and 2–3; type 2 gives value + "书币" without spans;
     * any other type returns null.
     */
    private SpannableString buildBadgeText() {
        int discountType = discountItem.discountType;
        SpannableString sp = null;
        if (discountType == 1) {
            String text = "限免" + discountItem.discountValue + "天";
            sp = new SpannableString(text);
            sp.setSpan(new AbsoluteSizeSpan(dimenToPixelOffset(R.dimen.text_size_class_1), false), text.indexOf("限免"), text.indexOf("限免") + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(new AbsoluteSizeSpan(dimenToPixelOffset(R.dimen.text_size_class_1), false), text.indexOf("天"), text.indexOf("天") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(new AbsoluteSizeSpan(dimenToPixelOffset(R.dimen.text_size_class_1), false), text.indexOf("限免") + 2, text.indexOf("天"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (discountType == 2) {
            String text = discountItem.discountValue + "书币";
            sp = new SpannableString(text);
        }
        return sp;
    }

    private String buildPriceText() {
        String rightBottomString = "";
        // With no limited price the text is the chapter price sum over the last chapter id, e.g.
        // "120书币/300章"; otherwise lprice is in cents, so 1990 becomes "19.90元/本".
        if (discountItem.lprice == 0) {
            rightBottomString = discountItem.chapterPriceSum + "书币/" + discountItem.lastChapterId + "章";
        } else {
            float obj = discountItem.lprice / (float) 100;
            try {
                rightBottomString = String.format("%.2f", (double) obj) + "元/本";
            } catch (Exception ex) {
                Logger.e("Error", ex.getMessage());
            }
        }
        return rightBottomString;
    }

    @Override
    public void bindData(JSONObject object) {
        discountItem.parseData(object);
        // The book id becomes both the model's id string and the cover URL key.
        bookModel = new SingleBookModel(String.valueOf(discountItem.bookId));
        bookModel.setText2(UniteCover.getCoverUrl(discountItem.bookId));
        bookModel.setTitle(discountItem.title);
        bookModel.setSubtitle(discountItem.cleanIntro);
        bookModel.setAuthor(discountItem.author);
        bookModel.setPosition(FeedCardCoverTagUtil.convertCoverTag(discountItem.coverTag, FeedCardCoverTagUtil.COVER_TAG_STYLE));
        bookModel.setCategory(discountItem.categorySName);

        String qiangText = null;
        String lingqu = "";
        int percentProgress = -1;

        boolean canClick = true;
        // Before startTime the button stays clickable with no button text or progress.
        if (System.currentTimeMillis() < startTime) {
            //尚未开始
            lingqu = "";
            qiangText = null;
            canClick = true;
        } else if (System.currentTimeMillis() < endTime) {
            //进行中
            int total = discountItem.total;
            int count = discountItem.count;
            int percent = 0;
            // Example: count 30 of total 200 gives 3000 / 200 = 15, shown as "已领15%"; count 1 of
            // 1000 rounds down to 0 and is raised to 1, so progress is at least 1 while stock
            // remains.
            if (count < total) {
                if (total > 0) {
                    percent = (count * 100 / total);
                }
                if (percent <= 0) {
                    percent = 1;
                }
                percentProgress = percent;

                // With nothing claimed yet the text shows the quota instead, e.g. "限量200本".
                if (count > 0 && total > 0) {
                    lingqu = "已领" + percent + "%";
                } else {
                    lingqu = "限量" + discountItem.total + "本";
                }
                // checked equal to 1 switches the button to "已领取" and disables it; any other value
                // offers "免费领".
                if (discountItem.checked == 1) {
                    qiangText = "已领取";
                    canClick = false;
                } else {
                    qiangText = "免费领";
                    canClick = true;
                }
            } else {
                //抢光了
                lingqu = discountItem.count + "人已领";
                // Reached when count is at least total, including a missing total of 0, which
                // shows "0人已领" with percentProgress left at -1.
                qiangText = "已领光";
                canClick = false;
            }

        } else {
            //已结束
            canClick = false;
        }
        // percentProgress stays -1 in every branch except an open sale with stock left.
        SingleBookBottomWithButtonModel bottomModel = new SingleBookBottomWithButtonModel(6, buildBadgeText(), buildPriceText(), qiangText, canClick, lingqu, percentProgress);
        bottomModel.buttonState = 10;
        bookModel.bottomComponent = bottomModel;
    }

    /**
     * Returns the alg parsed from stat_params, not the inherited algInfo field.
     */
    public String getAlgInfo() {
        return discountItem.alg;
    }

    public long getBookId() {
        return discountItem.bookId;
    }

    public DiscountBuyItem getDiscountItem() {
        return discountItem;
    }

    public int getRank() {
        return rank;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getSlot() {
        return slot;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Origin parsed from the item's stat_params, separate from the inherited origin that getOrigin
     * returns.
     */
    public String getOrigin2() {
        return discountItem.origin;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
