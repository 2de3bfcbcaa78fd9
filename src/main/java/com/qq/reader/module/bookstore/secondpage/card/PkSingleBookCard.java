/*
 * Renders a one-on-one PK card with one book for each side. Each side shows its name, its cover,
 * and a click target that records the click and opens the book by its id. The left and right
 * `PkBookInfo` map to the red and blue views. Data parsing and attaching are passed straight to
 * `PkBaseCard`.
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
import com.ixlefen.component.imageloader.YWImageLoader;

import java.util.List;

import org.json.JSONObject;

public class PkSingleBookCard extends PkBaseCard {
    public PkSingleBookCard(NativeBasePage nativeBasePage, String type) {
        super(nativeBasePage, type);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.pk_singlebook_card_layout;
    }

    @Override
    protected String getPkType() {
        return "single";
    }

    @Override
    protected boolean validateBooks(PkBookInfo pkBookInfo, PkBookInfo pkBookInfo2) {
        // The two parameters are not read. The check uses the inherited `vote` field instead. It
        // passes only when both `vote.leftBook.books` and `vote.rightBook.books` are non-null and
        // hold at least one item.
        List<PkBookItem> list;
        List<PkBookItem> list2 = vote.leftBook.books;
        if (list2 == null || list2.size() <= 0 || (list = vote.rightBook.books) == null || list.size() <= 0) {
            return false;
        }
        return true;
    }

    @Override
    protected void renderBooks(View view, PkBookInfo pkBookInfo, PkBookInfo pkBookInfo2) {
        // A null view means the card's own root view is bound. If that is also null, nothing is
        // rendered.
        View view2 = view == null ? getCardRootView() : view;
        if (view2 != null) {
            // Both sides must be present, or the whole binding is skipped. A card is never
            // half-rendered with one side only.
            if (pkBookInfo != null && pkBookInfo2 != null) {
                TextView textView = (TextView) ViewHolder.findCachedView(view2, R.id.pk_red_bookename);
                final TextView textView2 = (TextView) ViewHolder.findCachedView(view2, R.id.pk_blue_bookename);
                ImageView imageView = (ImageView) ViewHolder.findCachedView(view2, R.id.pk_red_book_img);
                final ImageView imageView2 = (ImageView) ViewHolder.findCachedView(view2, R.id.pk_blue_book_img);
                final View findCachedView = ViewHolder.findCachedView(view2, R.id.fl_book_image);
                final View findCachedView2 = ViewHolder.findCachedView(view2, R.id.fl_book_image2);
                // Only the first book in each side's list is shown. An empty list leaves that
                // side's views as they were, including any earlier click listener.
                if (pkBookInfo.books.size() > 0) {
                    final PkBookItem pkBookItem = pkBookInfo.books.get(0);
                    // The title is only replaced when the name is non-empty, so a blank name keeps
                    // whatever text the view already had.
                    if (pkBookItem != null && !TextUtils.isEmpty(pkBookItem.bookName)) {
                        textView.setText(pkBookItem.bookName);
                    }
                    // The cover URL is built from the book id read as a long. A `bookId` such as
                    // "12345" therefore becomes the numeric id 12345.
                    YWImageLoader.loadImage(imageView, UniteCover.getCoverUrl(Long.parseLong(pkBookItem.bookId)), YWImageOptionUtil.getInstance().defaultConfig());
                    // The whole cover frame is the click target. The click stat is sent with
                    // position 0 for the red side before the jump, and the tracking call runs
                    // last.
                    findCachedView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PkSingleBookCard.this.statItemClick("bid", pkBookItem.bookId, 0);
                            PkSingleBookCard.this.jumpToUrl(pkBookItem.bookId);
                            EventTrackAgent.onClick(view);
                        }
                    });
                }
                if (pkBookInfo2.books.size() > 0) {
                    final PkBookItem pkBookItem2 = pkBookInfo2.books.get(0);
                    if (pkBookItem2 != null && !TextUtils.isEmpty(pkBookItem2.bookName)) {
                        textView2.setText(pkBookItem2.bookName);
                    }
                    YWImageLoader.loadImage(imageView2, UniteCover.getCoverUrl(Long.parseLong(pkBookItem2.bookId)), YWImageOptionUtil.getInstance().defaultConfig());
                    // This mirrors the red side but reports position 1, so the stat tells the two
                    // sides apart.
                    findCachedView2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PkSingleBookCard.this.statItemClick("bid", pkBookItem2.bookId, 1);
                            PkSingleBookCard.this.jumpToUrl(pkBookItem2.bookId);
                            EventTrackAgent.onClick(view);
                        }
                    });
                }
            }
        }
    }

    /**
     * This adds nothing to the base behaviour; attach logic lives in `PkBaseCard`.
     */
    @Override
    public void attachView() {
        super.attachView();
    }

    /**
     * Parsing is left entirely to `PkBaseCard`, and its result is returned unchanged.
     */
    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        return super.parseData(jSONObject);
    }
}
