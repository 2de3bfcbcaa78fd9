/*
 * Renders a PK match between a red side and a blue side, each showing three books with cover and
 * name, on top of PkBaseCard. The base class drives the flow through validateBooks and
 * renderBooks. Validation needs at least three books on both sides of the vote, and rendering
 * binds each side's first three entries into fixed left, center and right slots. Each bound slot
 * opens its book through jumpToUrl and reports a statistic whose position encodes both side and
 * slot.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.utils.UniteCover;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.secondpage.item.pk.PkBookInfo;
import com.qq.reader.module.bookstore.secondpage.item.pk.PkBookItem;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.imageloader.YWImageLoader;

import java.util.List;

import org.json.JSONObject;

public class PkMutiBooksCard extends PkBaseCard {

    public PkMutiBooksCard(NativeBasePage bindPage, String position) {
        super(bindPage, position);
    }

    /**
     * pos selects the side, 0 for red and 1 for blue. It sets the name colors and offsets the
     * statistic index by 3 per side, so the blue side's second book reports 3 * 1 + 1 = 4. Entries
     * past the third are ignored, and a null entry leaves its slot as it was.
     */
    private void bindBooks(View redRootView, List<PkBookItem> books, final int pos) {
        TextView bookName1 = (TextView) ViewHolder.findCachedView(redRootView, R.id.pk_book_name_1);
        TextView bookName2 = (TextView) ViewHolder.findCachedView(redRootView, R.id.pk_book_name_2);
        TextView bookName3 = (TextView) ViewHolder.findCachedView(redRootView, R.id.pk_book_name_3);

        ImageView book1 = (ImageView) ViewHolder.findCachedView(redRootView, R.id.pk_book_item_1);
        ImageView book2 = (ImageView) ViewHolder.findCachedView(redRootView, R.id.pk_book_item_2);
        ImageView book3 = (ImageView) ViewHolder.findCachedView(redRootView, R.id.pk_book_item_3);

        View left = ViewHolder.findCachedView(redRootView, R.id.ll_left);
        View center = ViewHolder.findCachedView(redRootView, R.id.ll_center);
        View right = ViewHolder.findCachedView(redRootView, R.id.ll_right);

        if (pos == 0) {// 红方
            setNameColor(bookName1, R.color.pk_muti_red_bookname);
            setNameColor(bookName2, R.color.pk_muti_red_bookname);
            setNameColor(bookName3, R.color.pk_muti_red_bookname);
        } else if (pos == 1) {// 蓝方
            setNameColor(bookName1, R.color.pk_muti_blue_bookname);
            setNameColor(bookName2, R.color.pk_muti_blue_bookname);
            setNameColor(bookName3, R.color.pk_muti_blue_bookname);
        }

        for (int i = 0; i < books.size(); i++) {
            PkBookItem book = books.get(i);
            if (i == 0) {
                if (book != null) {
                    bindBookItem(bookName1, book1, left, book, 3 * pos + 0);
                }
            } else if (i == 1) {
                if (book != null) {
                    bindBookItem(bookName2, book2, center, book, 3 * pos + 1);
                }
            } else if (i == 2) {
                if (book != null) {
                    bindBookItem(bookName3, book3, right, book, 3 * pos + 2);
                }
            }
        }
    }

    /**
     * An empty name leaves the previous text in place. An empty id hides the slot with INVISIBLE,
     * which keeps its space in the row. Otherwise the cover is loaded from the id, which must be
     * numeric because Long.parseLong throws on anything else.
     */
    private void bindBookItem(TextView bookName, ImageView book, View view,
                              final PkBookItem pkBook, final int pos) {
        String name = pkBook.bookName;
        if (!TextUtils.isEmpty(name)) {
            bookName.setText(name);
        }
        String bookId = pkBook.bookId;
        if (!TextUtils.isEmpty(bookId)) {
            view.setVisibility(View.VISIBLE);
            YWImageLoader.displayImageWithConfig(book, UniteCover.getCoverUrl(Long.parseLong(pkBook.bookId)),
                    YWImageOptionUtil.getInstance().defaultConfig());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    statItemClick("bid", String.valueOf(pkBook.bookId), pos);
                    jumpToUrl(pkBook.bookId);
                    EventTrackAgent.onClick(v);
                }
            });
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }

    private void setNameColor(TextView view, int resId) {
        view.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(resId));
    }

    @Override
    protected void renderBooks(View rootView, PkBookInfo rBooks, PkBookInfo bBooks) {
        // Falls back to the card root when no view is passed, and stops when there is none or when
        // either side is missing.
        if (rootView == null) {
            rootView = getCardRootView();
        }
        if (rootView == null) {
            return;
        }

        if (rBooks == null || bBooks == null)
            return;

        // A side with fewer than three books is skipped, leaving its views unbound.
        if (rBooks.books != null && rBooks.books.size() >= 3) {
            View redRootView = ViewHolder.findCachedView(getCardRootView(), R.id.pk_red_inner_rl);
            bindBooks(redRootView, rBooks.books, 0);
        }
        if (bBooks.books != null && bBooks.books.size() >= 3) {
            View blueRootView = ViewHolder.findCachedView(getCardRootView(), R.id.pk_blue_inner_rl);
            bindBooks(blueRootView, bBooks.books, 1);
        }
    }

    @Override
    protected boolean validateBooks(PkBookInfo rBooks, PkBookInfo bBooks) {
        // Checks the vote's left and right lists rather than the arguments, and needs at least
        // three books in each.
        if (this.vote.leftBook.books == null || this.vote.leftBook.books.size() < 3
            || this.vote.rightBook.books == null || this.vote.rightBook.books.size() < 3)
            return false;

        return true;
    }

    @Override
    protected String getPkType() {
        // PK type string this card gives to the base class.
        return "muti";
    }

    @Override
    public int getResLayoutId() {
        return R.layout.pk_mutibooks_card_layout;
    }

    @Override
    public void attachView() {
        super.attachView();
    }

    @Override
    protected boolean parseData(JSONObject jsonOb) throws Exception {
        return super.parseData(jsonOb);
    }
}
