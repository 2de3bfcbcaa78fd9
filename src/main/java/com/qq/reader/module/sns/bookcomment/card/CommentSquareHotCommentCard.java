/*
 * Shows a hot comments section: a header with an icon and title, up to three book rows, and an 8
 * dp divider at the bottom. Each book row shows a cover, a name, and comment, fan and activity
 * counts. parseData reads the header fields and uses Gson to turn the "list" array into
 * CommentSquareBookInfo objects, rejecting the card when the list is empty. attachView rebuilds
 * the whole root layout from those fields on each call, so it needs parseData to have run. Each
 * book row opens its qurl on tap, and both display and taps record stat events.
 */
package com.qq.reader.module.sns.bookcomment.card;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.StringFormatUtil;
import com.qq.reader.common.utils.UniteCover;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.sns.bookcomment.entity.CommentSquareBookInfo;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.rdm.RDM;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentSquareHotCommentCard extends BaseCard {

    private String iconUrl;
    private String title;
    private List<CommentSquareBookInfo> books;

    public CommentSquareHotCommentCard(NativeBasePage nativePage, String str) {
        super(nativePage, str);
    }

    private void bindBookView(final CommentSquareBookInfo book, View bookView) {
        ImageView coverView = bookView.findViewById(R.id.iv_book_cover);
        ImageView typeIconView = bookView.findViewById(R.id.comment_book_type_icon);

        TextView nameView = bookView.findViewById(R.id.tv_book_name);

        TextView commentTagView = bookView.findViewById(R.id.tv_book_comment_tag);
        TextView commentNumView = bookView.findViewById(R.id.tv_book_comment_num);

        TextView fansTagView = bookView.findViewById(R.id.tv_book_fans_tag);
        TextView fansNumView = bookView.findViewById(R.id.tv_book_fans_num);

        TextView rankTagView = bookView.findViewById(R.id.tv_book_rank_tag);
        TextView rankNumView = bookView.findViewById(R.id.tv_book_rank_num);

        // Cover
        YWImageLoader.displayImageWithConfig(coverView,
                getBookCover(book.getBid(), book.getBookType()),
                YWImageOptionUtil.getInstance().defaultConfig());

        nameView.setText(book.getTitle());

        // A count of -1 marks a missing comment count: the tag text is blanked and the number
        // hidden. The fan and rank rows below hide both of their views instead.
        if (book.getCommentCount() == -1) {
            commentTagView.setText("");
            commentNumView.setVisibility(View.GONE);
        } else {
            commentTagView.setText("书评");
            commentNumView.setVisibility(View.VISIBLE);
            commentNumView.setText(StringFormatUtil.formatCount(book.getCommentCount()));
        }

        if (book.getFansCount() == -1) {
            fansTagView.setVisibility(View.GONE);
            fansNumView.setVisibility(View.GONE);
        } else {
            fansTagView.setVisibility(View.VISIBLE);
            fansNumView.setVisibility(View.VISIBLE);
            fansNumView.setText(StringFormatUtil.formatCount(book.getFansCount()));
        }

        // Any negative activity value hides the rank row, not just -1.
        if (book.getActive() < 0) {
            rankTagView.setVisibility(View.GONE);
            rankNumView.setVisibility(View.GONE);
        } else {
            rankTagView.setVisibility(View.VISIBLE);
            rankNumView.setVisibility(View.VISIBLE);
            rankNumView.setText(StringFormatUtil.formatCount(book.getActive()));
        }

        // Type 3 books show the type icon; the same type also picks the sized cover in
        // getBookCover.
        if (book.getBookType() == 3) {
            typeIconView.setVisibility(View.VISIBLE);
        } else {
            typeIconView.setVisibility(View.GONE);
        }

        bookView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Errors from excuteURL are printed and swallowed, and the click stat is sent
                // either way.
                try {
                    URLCenter.excuteURL(getEvnetListener().getFromActivity(), book.getQurl());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                RDM.stat("event_Z185", null, ReaderApplication.getApplicationImp());
                EventTrackAgent.onClick(v);
            }
        });
    }

    /**
     * 根据书籍类型取封面地址，未知类型返回空串
     */
    private String getBookCover(long bid, int type) {
        // Type 1 uses the shared cover URL, type 2 a cover at size 150, and type 3 a cover sized
        // to 41 by 54 dp converted to pixels.
        switch (type) {
            case 1:
                return UniteCover.getCoverUrl(bid);
            case 2:
                return Utility.getCoverUrl(bid, false, 150);
            case 3:
                return Utility.getSizedCoverUrl(bid, YWCommonUtil.dpToPx(41.0f), YWCommonUtil.dpToPx(54.0f));
        }
        return "";
    }

    @Override
    public void attachView() {
        LinearLayout rootLayout = (LinearLayout) getCardRootView();
        // Cleared first because attachView adds every child itself; without this, a repeated
        // attach would stack a second header and set of rows.
        rootLayout.removeAllViews();

        View v = getEvnetListener().getFromActivity().getLayoutInflater().inflate(
                R.layout.book_square_column_title, null);
        rootLayout.addView(v);

        // Looked up on the root after the header is added, so these are the header's views.
        ImageView iconView = (ImageView) rootLayout.findViewById(R.id.iv_card_icon);
        TextView titleView = (TextView) rootLayout.findViewById(R.id.tv_card_title);

        if (!TextUtils.isEmpty(iconUrl)) {
            YWImageLoader.displayImageWithConfig(iconView, iconUrl,
                    YWImageOptionUtil.getInstance().defaultConfig());
        }

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            // An empty title falls back to this default heading.
            titleView.setText("书架热评区");
        }

        // Null entries are skipped but still count toward the three, so for [null, a, b, c] only a
        // and b are shown.
        for (int i = 0; i < books.size() && i < 3; i++) {
            View viewBook = getEvnetListener().getFromActivity().getLayoutInflater()
                    .inflate(R.layout.book_comment_simple_info, null);

            if (books.get(i) != null) {
                bindBookView(books.get(i), viewBook);
                rootLayout.addView(viewBook);
            }
        }

        v = getEvnetListener().getFromActivity().getLayoutInflater().inflate(
                R.layout.localstore_card_divider, null);
        // The divider spans the full width, and its height is 8 dp converted to pixels.
        rootLayout.addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                YWCommonUtil.dpToPx(8.0f)));

        RDM.stat("event_Z184", null, ReaderApplication.getApplicationImp());
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        iconUrl = jSONObject.optString("icon");
        title = jSONObject.optString("title");

        JSONArray bookList = jSONObject.optJSONArray("list");

        Gson gson = new Gson();
        books = gson.fromJson(bookList.toString(), new TypeToken<ArrayList<CommentSquareBookInfo>>() {
        }.getType());

        // An empty array rejects the card.
        return books != null && !books.isEmpty();
    }

    @Override
    public int getResLayoutId() {
        return R.layout.comment_square_hot_comment_card_layout;
    }
}
