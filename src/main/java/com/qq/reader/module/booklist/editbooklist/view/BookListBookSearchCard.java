/*
 * One row of the book search results, showing a BookListBook's cover, name, intro and author, with
 * the keyword highlighted and a checkbox drawn from an integer state. The book, state and keyword
 * come in through setters rather than JSON, and attachView renders whatever they hold when the row
 * is bound.
 */
package com.qq.reader.module.booklist.editbooklist.view;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.booklist.common.BookListBook;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.R;

import org.json.JSONObject;

public class BookListBookSearchCard extends BaseCard {
    private BookListBook book;
    private int state;
    private String keyword;

    public BookListBookSearchCard(NativeBasePage bindPage, String evoid) {
        super(bindPage, evoid);
    }

    /**
     * Also writes 1001 into the inherited mDataState each time a book is set.
     */
    public void setBook(BookListBook book) {
        this.book = book;
        mDataState = 1001;
    }

    public void setState(int state){
        this.state = state;
    }

    public void setKeyword(String key){
        this.keyword = key;
    }

    /**
     * Does nothing until a book has been set.
     */
    @Override
    public void attachView() {
        if (book == null) {
            return;
        }

        ImageView cover = (ImageView) ViewHolder.get(getCardRootView(), R.id.book_list_book_search_cover);
        TextView title = (TextView) ViewHolder.get(getCardRootView(), R.id.book_list_book_search_title);
        TextView intro = (TextView) ViewHolder.get(getCardRootView(), R.id.book_list_book_search_intro);
        TextView author = (TextView) ViewHolder.get(getCardRootView(), R.id.book_list_book_search_author);
        ImageView checkbox = (ImageView) ViewHolder.get(getCardRootView(), R.id.book_list_book_search_add_btn);

        setImage(cover, book.getCoverUrl(), null);
        title.setText(highlightKeyword(book.getBookName(), keyword));
        intro.setText(book.getBookIntro());
        author.setText(highlightKeyword(book.getBookAuthor(), keyword));

        // States 1 and 2 draw the checked icon, and 3 and 4 the unchecked one. Any other value
        // leaves the icon as it was, which on a recycled row is the previous card's.
        switch (state) {
            case 1:
                checkbox.setImageResource(R.drawable.skin_checkbox_on);
                break;
            case 2:
                checkbox.setImageResource(R.drawable.skin_checkbox_on);
                break;
            case 3:
                checkbox.setImageResource(R.drawable.skin_checkbox_off);
                break;
            case 4:
                checkbox.setImageResource(R.drawable.skin_checkbox_off);
                break;
            default:
                break;
        }
    }

    /**
     * Colours only the first match, found by indexOf: "abab" with keyword "ab" gets a red span
     * over 0..2.
     */
    protected SpannableStringBuilder highlightKeyword(String text, String keyword){
        SpannableStringBuilder ret = new SpannableStringBuilder();
        ret.append(text);
        if(text.contains(keyword)) {
            ret.setSpan(new ForegroundColorSpan(getCardRootView().getResources().getColor(com.xx.pay.R.color.common_color_red500)), text.indexOf(keyword), text.indexOf(keyword) + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ret;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.book_list_book_search_card;
    }

    /**
     * Reports success without reading the JSON, since this card's data arrives through the
     * setters.
     */
    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        return true;
    }

    public BookListBook getBook() {
        return book;
    }

    public int getState() {
        return state;
    }

}
