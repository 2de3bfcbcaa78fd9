/*
 * A book list card that can also show hint rows, an empty placeholder, a countdown and a tag
 * header alongside its books. All of these share one row list, and getLayoutId picks each row's
 * layout by its class. appendExtraItems adds the countdown and tag rows from values given through
 * setters. onNoData and appendData, from ListCardDataReplenisher, add hint rows and a further
 * batch of books parsed from a JSONArray. Each CountdownItem runs its own timer, which rewrites
 * its text and removes the row once less than one refresh interval is left.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.adapter.NativeBookStoreListAdapter;
import com.qq.reader.module.bookstore.qnative.adapter.SupplyBookListAdapter;
import com.qq.reader.module.bookstore.qnative.card.model.TagInfoModel;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.module.bookstore.qnative.item.ListBookItem;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.pullupdownlist.XListView;
import com.xx.reader.R;
import com.xx.reader.common.ui.widget.RoundBackgroundSpan;
import com.ixlefen.baseutil.YWResUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListCardWithSupplyBook extends ListCard4Book implements ListCardDataReplenisher {

    private boolean showSupply = true;
    /**
     * Remaining time in seconds; only values above zero produce a countdown row.
     */
    private long countdownTime;
    private TagInfoModel tagInfo;

    public ListCardWithSupplyBook(NativeBasePage nativepage, String evnetCode) {
        super(nativepage, evnetCode);
    }

    public void addEmptyItem() {
        // Inserted at position 0, so the placeholder sits above every existing row.
        addItem(new ListCardEmptyItem(), 0);
    }

    public void setCountdownTime(long remainSeconds) {
        this.countdownTime = remainSeconds;
    }

    public void setTagInfo(TagInfoModel tagInfo) {
        this.tagInfo = tagInfo;
    }

    @Override
    public void attachView(View view) {
        try {
            XListView contentView = (XListView) view;
            adapter = new SupplyBookListAdapter(getEvnetListener().getFromActivity(), this, items);
            ((NativeBookStoreListAdapter) adapter).setEventListener(getEvnetListener());
            contentView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    public void onNoData() {
        // Also inserted at position 0, so the hint comes before any other row.
        addItem(new ListCardMoreBookInfoItem("暂无符合条件的书籍，猜你也喜欢"), 0);
    }

    @Override
    public void appendData(Object data) {
        // Any value that is not a JSONArray, null included, is ignored and adds no rows.
        if (data != null && data instanceof JSONArray) {
            JSONArray currentList = (JSONArray) data;
            int length = currentList.length();
            // With entries, a hint row goes at the end, followed by the new books. With an empty
            // array, only the placeholder is inserted at the top.
            if (length > 0) {
                addItem(new ListCardMoreBookInfoItem("暂无更多书籍，猜你也喜欢"));
            } else {
                addEmptyItem();
            }
            for (int i = 0; i < length; i++) {
                try {
                    JSONObject item = currentList.optJSONObject(i);
                    // Each entry is parsed and then finished before it is added, so an entry that
                    // throws in either step is never added.
                    Item card = createItem();
                    card.parseData(item);
                    card.onParseDataFinish();
                    addItem(card);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failing entry is skipped. The entries after it are still added.
                    continue;
                }
            }
        }
    }

    @Override
    public int getLayoutId(int position) {
        // The first matching check wins, and a row of any class not listed here falls back to the
        // standard book row layout.
        if (getItemList().get(position) instanceof ListCardMoreBookInfoItem) {
            return R.layout.item_more_book_info_classify;
        } else if (getItemList().get(position) instanceof ExtendedListCard4Book) {
            return R.layout.qr_card_layout_listcard_item;
        } else if (getItemList().get(position) instanceof ListCardEmptyItem) {
            return R.layout.item_empty_classify;
        } else if (getItemList().get(position) instanceof CountdownItem) {
            return R.layout.xx_item_remain_time_classify;
        } else if (getItemList().get(position) instanceof ListCardTagItem) {
            return R.layout.qr_card_layout_tag_info;
        } else {
            return R.layout.qr_card_layout_listcard_item;
        }
    }


    /**
     * Hint row that shows a fixed text; its stat binding just binds the view.
     */
    public class ListCardMoreBookInfoItem extends ListBookItem {
        private String text;

        public ListCardMoreBookInfoItem(String text) {
            this.text = text;
        }

        @Override
        public void bindView(View view, int position, boolean componentStat) {
            TextView textView = (TextView) ViewHolder.findCachedView(view, R.id.tv_more_boook_info);
            if (textView != null) {
                textView.setText(text);
            }
        }

        @Override
        public void bindStat(ListCardCommon card, View view, int position, boolean componentStat) {
            bindView(view, position, componentStat);
        }


    }

    /**
     * Placeholder row with nothing to bind; its look comes only from its layout.
     */
    public class ListCardEmptyItem extends ListBookItem {
        @Override
        public void bindView(View view, int position, boolean componentStat) {
        }

        @Override
        public void bindStat(ListCardCommon card, View view, int position, boolean componentStat) {
            bindView(view, position, componentStat);
        }


    }

    /**
     * Row that shows the time left in days, hours and minutes, driven by its own timer.
     */
    public class CountdownItem extends ListBookItem {


        /**
         * Updated on every tick, so a rebind starts from the time still left rather than the first
         * value.
         */
        private long remainSeconds;
        /**
         * Kept from the last bind so that ticks update the view currently bound.
         */
        private TextView timeView;

        public CountdownItem(long remainSeconds) {
            this.remainSeconds = remainSeconds;
        }

        @Override
        public void bindView(View view, int position, boolean componentStat) {
            // With no time left or no view, nothing is shown and no timer starts.
            if (remainSeconds > 0 && view != null) {
                timeView = ViewHolder.findCachedView(view, R.id.xx_item_remain_time);
                if (timeView != null) {
                    timeView.setText(buildTimeText(timeView.getContext(), remainSeconds));
                    startCountdown();
                }
            }
        }

        /**
         * Example: 90061 seconds gives 1 day (86400 s); the 3661 s left give 1 hour and the last
         * 61 s give 1 minute, so the text is "1天1小时1分钟". Leading zero units are dropped, so 3720
         * seconds gives "1小时2分钟" and anything under a minute gives "0分钟".
         */
        private SpannableString buildTimeText(Context context, long time) {
            String fullFormat = "%s天%s小时%s分钟";
            long remainDay = time / (24 * 60 * 60);
            long remainHour = (time % (24 * 60 * 60)) / (60 * 60);
            long remainMin = (time % (60 * 60)) / 60;
            String fullText = String.format(fullFormat, remainDay, remainHour, remainMin);
            if (remainDay == 0) {
                fullFormat = "%s小时%s分钟";
                fullText = String.format(fullFormat, remainHour, remainMin);
                if (remainHour == 0) {
                    fullFormat = "%s分钟";
                    fullText = String.format(fullFormat, remainMin);
                }
            }
            SpannableString spannableString = new SpannableString(fullText);
            int color = YWResUtil.getColor(context, com.xx.pay.R.color.common_color_red100);
            int textColor = YWResUtil.getColor(context, com.xx.pay.R.color.common_color_red500);
            int round = (int) YWResUtil.getDimension2(context, com.xx.pay.R.dimen.common_dp_2);
            // The text always begins with a digit, so a unit character that is found sits at index
            // 1 or later, which the > 0 tests rely on.
            if (fullText.indexOf('天') > 0) {
                RoundBackgroundSpan backgroundSpan = new RoundBackgroundSpan(color, round);
                backgroundSpan.setTextColor(textColor);
                spannableString.setSpan(backgroundSpan, 0, fullText.indexOf('天'), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Each highlight starts just after the previous unit and ends before the next unit, so
            // it covers only the digits; with no day part the hour highlight starts at 0.
            int hstart = fullText.indexOf('天') > 0 ? fullText.indexOf('天') + 1 : 0;
            if (fullText.indexOf('小') > 0) {
                RoundBackgroundSpan backgroundSpan = new RoundBackgroundSpan(color, round);
                backgroundSpan.setTextColor(textColor);
                spannableString.setSpan(backgroundSpan, hstart, fullText.indexOf('小'), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // '时' ends the hour unit, so the minute digits begin right after it; with no hour part
            // the highlight starts at 0.
            int mstart = fullText.indexOf('时') > 0 ? fullText.indexOf('时') + 1 : 0;
            if (fullText.indexOf('分') > 0) {
                RoundBackgroundSpan backgroundSpan = new RoundBackgroundSpan(color, round);
                backgroundSpan.setTextColor(textColor);
                spannableString.setSpan(backgroundSpan, mstart, fullText.indexOf('分'), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return spannableString;
        }

        /**
         * One timer per row; startCountdown cancels the previous one so that rebinding does not
         * leave several timers updating the same row.
         */
        private CountDownTimer timer;

        private void startCountdown() {
            if (timer != null) {
                timer.cancel();
            }
            // Runs for the whole remaining time and ticks every 10 seconds, which is also how
            // often the text refreshes.
            timer = new CountDownTimer(remainSeconds * 1000, 10000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Stored back so that a later bind restarts from the current value.
                    remainSeconds = millisUntilFinished / 1000;
                    if (timeView != null) {
                        Logger.i(TAG, "onTick :" + millisUntilFinished);
                        // 剩余不足一次刷新间隔时移除倒计时并提示到期
                        if (millisUntilFinished < 10000) {
                            // Uses the outer card's row list and adapter, which attachView sets.
                            getItemList().remove(CountdownItem.this);
                            adapter.notifyDataSetChanged();
                            ReaderToast.makeTextWithMessage(timeView.getContext(), "包月会员已到期", Toast.LENGTH_LONG).show();
                        } else {
                            timeView.setText(buildTimeText(timeView.getContext(), millisUntilFinished / 1000));
                        }
                    }

                }

                @Override
                public void onFinish() {

                }
            }.start();
        }

        @Override
        public void bindStat(ListCardCommon card, View view, int position, boolean componentStat) {
            bindView(view, position, componentStat);
        }

        @Override
        public void bindClickListener(ListCardCommon card, View view, int position, IEventListener listener) {
        }


    }

    @Override
    public void appendExtraItems() {
        // The parent's extra rows come first, then the countdown, then the tag row, each added
        // only when its value was set.
        super.appendExtraItems();
        if (countdownTime > 0) {
            addItem(new CountdownItem(countdownTime));
        }
        if (tagInfo != null) {
            addItem(new ListCardTagItem(tagInfo));
        }
    }

    public class ListCardTagItem extends ListBookItem {
        public TagInfoModel tagInfo;

        public ListCardTagItem(TagInfoModel tagInfo) {
            this.tagInfo = tagInfo;
        }

        @Override
        public void bindView(View view, int position, boolean componentStat) {
            // Both views are used without a null check, so the tag layout must contain both ids.
            TextView tag_name = ViewHolder.findCachedView(view, R.id.tag_name);
            TextView tag_info = ViewHolder.findCachedView(view, R.id.tag_info);
            tag_name.setText(tagInfo.getShortName());
            tag_info.setText(tagInfo.getDescription());
        }

        @Override
        public void bindStat(ListCardCommon card, View view, int position, boolean componentStat) {
            bindView(view, position, componentStat);
        }

        @Override
        public void bindClickListener(ListCardCommon card, View view, int position, IEventListener listener) {
        }

    }
}
