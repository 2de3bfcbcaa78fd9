/*
 * Shows one book as a selectable list item: cover, name, a second line taken from the "author"
 * field, and a checkbox. Tapping the card sends a bundle with function_type 4 and this card's
 * position to the event listener, then records a stat carrying the book id. A checked state
 * requested before the views are bound is kept in pendingChecked and applied once at the next
 * attachView.
 */
package com.qq.reader.module.sns.question.card;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.utils.UniteCover;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;

import org.json.JSONObject;

public class QuestionLinkBookCard extends BaseCard {
    private String bookName;
    private String chapterName;
    private long bookId;
    private String coverUrl;
    /**
     * Null until attachView runs, so calling setChecked before binding throws a
     * NullPointerException.
     */
    public CheckBox checkBox;
    private boolean pendingChecked = false;


    public QuestionLinkBookCard(NativeBasePage nativebasepage, String s) {
        super(nativebasepage, s);
    }

    /**
     * Use this instead of setChecked when the card may not be bound yet; attachView consumes the
     * flag.
     */
    public void setPendingChecked(boolean pendingChecked) {
        this.pendingChecked = pendingChecked;
    }

    @Override
    public void attachView() {
        ImageView bookCover = (ImageView) ViewHolder.findCachedView(getCardRootView(), R.id.categrory_detail_bookcover);
        setImage(bookCover, getCoverUrl(), null);
        TextView txt = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.categrory_detail_bookname);
        txt.setText(bookName);
        txt.setVisibility(View.VISIBLE);
        TextView txt1 = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.categrory_detail_chaptername);
        txt1.setText(chapterName);
        txt1.setVisibility(View.VISIBLE);
        checkBox = (CheckBox) ViewHolder.findCachedView(getCardRootView(), R.id.categrory_detail_checkbox);
        getCardRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putInt("function_type", 4);
                // Gives the listener this card's position so it can tell which item was tapped.
                bundle.putInt("KEY_PAGE_POSTION", getPosition());
                getEvnetListener().doFunction(bundle);
                HashMap<String, String> dataMap = new HashMap<String, String>();
                dataMap.put("origin", String.valueOf(bookId));
                RDM.stat("event_z493", dataMap, ReaderApplication.getApplicationImp());
                EventTrackAgent.onClick(view);
            }
        });
        // The flag is cleared after use, so a later rebind shows the box unchecked unless it is
        // set again.
        if (pendingChecked) {
            checkBox.setChecked(true);
            pendingChecked = false;
        } else {
            checkBox.setChecked(false);
        }
    }

    @Override
    public int getResLayoutId() {
        return R.layout.category_detail_list_item;
    }

    @Override
    public boolean parseData(JSONObject jsonobject) {
        bookName = jsonobject.optString("title");
        coverUrl = jsonobject.optString("cover");
        // optLong yields 0 when "bid" is missing, which also turns off the cover fallback in
        // getCoverUrl.
        bookId = jsonobject.optLong("bid");
        // The chapter-name field is filled from the "author" key.
        chapterName = jsonobject.optString("author");
        return true;
    }

    public long getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    /**
     * Returns the same value as getBookId.
     */
    public long getBid() {
        return bookId;
    }

    /**
     * Builds the cover URL from the book id when the JSON gave none and keeps it for later calls;
     * an id of 0 or less leaves the empty value as it is.
     */
    public String getCoverUrl() {
        if (TextUtils.isEmpty(coverUrl) && bookId > 0) {
            coverUrl = UniteCover.getCoverUrl(Long.valueOf(bookId));
        }
        return coverUrl;
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }
}
