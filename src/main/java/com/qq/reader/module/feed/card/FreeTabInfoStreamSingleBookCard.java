/*
 * Shows one book row in the free tab's info stream and reports its stats. parseData builds a
 * SingleBookModel from the JSON, gathers actionId and actionTag from the page arguments, and
 * caches the model's stat params and algorithm value. The card registers itself on the model as
 * IStatistical, so collect adds those values to each data set. attachView binds the model, picks a
 * corner background from the flags set by setCorners, and wires a click that either runs the
 * model's cover value as a URL or opens book detail.
 */
package com.qq.reader.module.feed.card;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.qq.reader.common.db.handle.StatParamsHandler;
import com.qq.reader.common.log.QRLogger;
import com.qq.reader.common.monitor.channel.StatParam;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.CardDecorationModel;
import com.qq.reader.module.bookstore.qnative.card.adapter.SingleBookModelByBookItemAdapter;
import com.qq.reader.module.bookstore.qnative.card.bookview.SingleBookItemView;
import com.qq.reader.module.bookstore.qnative.card.model.SingleBookModel;
import com.qq.reader.module.bookstore.qnative.card.viewmodel.base.CardViewModel;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticUtil;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;
import com.xx.reader.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FreeTabInfoStreamSingleBookCard extends BaseCard implements IStatistical {

    private SingleBookModel bookModel;
    private boolean isFirst;
    private boolean isLast;
    /**
     * Copied from the model at parse time and handed to StatisticUtil in collect.
     */
    private String statParams;
    private String alg;
    /**
     * Holds only the keys whose argument was present, and is cleared on each parse.
     */
    private Map<String, String> actionParams = new HashMap<>();

    public FreeTabInfoStreamSingleBookCard(NativeBasePage bindPage, String mBindDataType) {
        super(bindPage, mBindDataType);
        mDataState = 1001;
    }

    /**
     * Saves the stat params under the given key. Empty params are skipped, and any failure is
     * logged rather than thrown. String.valueOf turns a null key into the text "null".
     */
    private void commitStatParams(String md5, String statParams) {
        try {
            if (!TextUtils.isEmpty(statParams)) {
                StatParamsHandler.getInstance().saveStatParam(new StatParam(String.valueOf(md5), statParams));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w(TAG, e.getMessage());
        }
    }

    @Override
    protected void analysisStatData(JSONObject jsonData) {
        super.analysisStatData(jsonData);
    }

    @Override
    public void attachView() {
        // Without a parsed model the view is left untouched.
        if (bookModel == null) {
            return;
        }
        SingleBookItemView single_book_content = (SingleBookItemView) ViewHolder.findCachedView(getCardRootView(), R.id.single_book_content);
        single_book_content.setViewData(bookModel);
        // isFirst wins when both flags are set: first=true and last=true gives the top-corner
        // background, and neither flag gives the square one.
        if (isFirst) {
            single_book_content.setBackgroundResource(R.drawable.common_card_top_corner_bg_selector);
        } else if (isLast) {
            single_book_content.setBackgroundResource(R.drawable.common_card_bottom_corner_bg_selector);
        } else {
            single_book_content.setBackgroundResource(R.drawable.common_card_no_corner_bg_selector);
        }
        ViewGroup.MarginLayoutParams args = (ViewGroup.MarginLayoutParams) single_book_content.getLayoutParams();

        single_book_content.setLayoutParams(args);
        single_book_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // bid holds the model's stat params and md5 its origin value; both feed either the
                // stat save or the detail jump.
                String bid = bookModel.getStatParams();
                String md5 = bookModel.getOrigin();
                try {
                    // A cover value that matches the URL scheme is run as a URL, and only the one
                    // prefix saves stat params first, so they are stored before the page opens.
                    // Anything else opens book detail with the origin value as the id.
                    if (URLCenter.isMatchQURL(bookModel.getCover())) {
                        if (bookModel.getCover().startsWith("uniteqqreader://nativepage/client/readepage?simpleDetail=1")) {
                            commitStatParams(md5, bid);
                        }
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), bookModel.getCover());
                    } else {
                        JumpActivityUtil.goBookDetail(getEvnetListener().getFromActivity(), md5, bid, null, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EventTrackAgent.onClick(v);
            }
        });


        // Logs the card id and calls cardExposure on every attach, including re-attaches.
        QRLogger.log(getCardId());
        cardExposure();
    }

    @Override
    protected boolean parseData(JSONObject jsonData) throws Exception {
        // getArguments must be non-null here; a missing key gives null and is left out of
        // actionParams.
        String actionId = getBindPage().getArguments().getString("KEY_ACTIONID");
        String actionTag = getBindPage().getArguments().getString("KEY_ACTIONTAG");

        actionParams.clear();
        if (actionId != null) {
            actionParams.put("actionId", actionId);
        }
        if (actionTag != null) {
            actionParams.put("actionTag", actionTag);
        }
        BookItem bookItem = new BookItem();

        // Column id and exclude tags come from the page JSON, not from this card's own object.
        setColumnId(getBindPage().getJsonData().optString("cid"));
        bookItem.parseData(jsonData);
        parseExcludeTag(getBindPage().getJsonData());

        SingleBookModelByBookItemAdapter adapter = new SingleBookModelByBookItemAdapter();

        // The builder gets 18 when the book has no extra info and 19 when it does.
        if (TextUtils.isEmpty(bookItem.getExtraInfo())) {
            bookModel = adapter.buildModelWithCover(bookItem, 18, getBookCoverType());
        } else {
            bookModel = adapter.buildModelWithCover(bookItem, 19, getBookCoverType());
        }

        statParams = bookModel.getStatParams();
        alg = bookModel.getAlg();
        // Registering the card lets the model's stat collection call back into collect.
        bookModel.setStatistical(this);
        return true;
    }

    @Override
    public void collect(DataSet ds) {
        StatisticUtil.addStatParams(ds, statParams, alg, actionParams);
    }

    @Override
    public boolean isNeedCustomCardDecoration() {
        // Delegates to the refresh method, so both return true with the same decoration.
        return isNeedRefreshCardDecoration();
    }

    @Override
    public int getResLayoutId() {
        return R.layout.tab_free_single_book_item_layout;
    }

    @Override
    public void bindViewModel(CardViewModel cardViewModel) {
    }

    @Override
    public void cardExposure() {
    }

    /**
     * The flags take effect on the next attachView; the decoration is rebuilt now but does not
     * depend on them.
     */
    public void setCorners(boolean first, boolean last) {
        isFirst = first;
        isLast = last;
        isNeedRefreshCardDecoration();
    }

    @Override
    public boolean isNeedRefreshCardDecoration() {
        CardDecorationModel.Builder builder = new CardDecorationModel.Builder();
        builder.backgroundColor(com.xx.pay.R.color.common_color_gray0);
        builder.margin(12, 0, 12, 0);
        builder.padding(12, 0, 12, 0);
        setCardDecorationModel(builder.build());
        return true;
    }


}
