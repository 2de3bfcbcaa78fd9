/*
 * Builds a titled card with up to four horizontal book slots from one tag or category result, with
 * a SearchStatData kept at the same index as each book. setDisplayMode must run before bindData.
 * Mode 3 shows "完整榜单" and places the books in fixed slots. Any other mode shows "全部N本" and the
 * desc or recommend text as the more text.
 */
package com.qq.reader.module.bookstore.search.cardViewModel;

import android.text.TextUtils;

import com.qq.reader.common.utils.StringFormatUtil;
import com.qq.reader.common.utils.UniteCover;
import com.qq.reader.module.bookstore.qnative.card.model.CardTitleModel;
import com.qq.reader.module.bookstore.qnative.card.model.HorSlotBookModel;
import com.qq.reader.module.bookstore.qnative.card.model.HorSlotVerBookBottomOneTextModel;
import com.qq.reader.module.bookstore.qnative.card.viewmodel.base.AbstractCardViewModel;
import com.qq.reader.module.bookstore.search.bean.SearchStatData;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchTagClassifyCardViewModel extends AbstractCardViewModel {

    /**
     * displayMode 为 3 时标题右侧显示完整榜单，书籍按槽位排列
     */
    private int displayMode;
    private HorSlotBookModel[] books;
    private SearchStatData[] statDatas;


    @Override
    public void bindData(JSONObject jsonObj) {
        String qurl = jsonObj.optString("qurl");
        String leftText = jsonObj.optString("title");
        // The text from "desc" is replaced by "recommend" when that is non-empty, and is shown
        // only outside mode 3.
        String rightImg = jsonObj.optString("desc");
        int size = jsonObj.optInt("totalbooks");
        titleModel = new CardTitleModel();
        String tittleRight = "";
        String recommend = jsonObj.optString("recommend");
        if(!TextUtils.isEmpty(recommend)){
            rightImg = recommend;
        }
        if (displayMode == 3) {
            tittleRight =  "完整榜单";
        } else {
            tittleRight = "全部" + StringFormatUtil.formatNumber(size) + "本";
            titleModel.setMoreText(rightImg);
        }
        titleModel.setTitle(leftText);
        titleModel.setSortValue(-1);
        titleModel.setMoreLink(tittleRight);
        // The card's qurl is passed in as the right text.
        titleModel.setRightText(qurl);

        JSONArray bookList = jsonObj.optJSONArray("bookList");
        int[] slotIndexs = new int[]{116, 117, 118, 119};
        // Only lists of one to four books are used. Otherwise books and statDatas keep their
        // earlier values, which are null before the first such bind.
        if (bookList != null && bookList.length() > 0 && bookList.length() <= 4) {//默认最多四个
            books = new HorSlotBookModel[bookList.length()];
            statDatas = new SearchStatData[bookList.length()];
            for (int i = 0; i < bookList.length(); i++) {
                JSONObject book = bookList.optJSONObject(i);
                // A null entry leaves null at that index in both arrays.
                if (book != null) {
                    long bookId = book.optLong("bid");
                    String author = book.optString("author");
                    String catetate = book.optString("qurl");
                    HorSlotBookModel bookModel = new HorSlotBookModel(bookId + "");
                    bookModel.subtitle = book.optString("title");
                    // The cover is always derived from bookId; no "cover" key is read.
                    bookModel.text = UniteCover.getCoverUrl(bookId);
                    bookModel.slotIndex = 2;
                    bookModel.desc = catetate;
                    bookModel.setStatParams(book.optString("stat_params", ""));
                    bookModel.bottomComponent = new HorSlotVerBookBottomOneTextModel(author, 101);
                    // Slots follow list position, so the third book (i = 2) goes to 118; the four
                    // entries match the four-book cap.
                    if (displayMode == 3) {
                        bookModel.position = slotIndexs[i];
                    }
                    books[i] = bookModel;
                    statDatas[i] = new SearchStatData(book.optJSONObject("remotelog_7_0_2"));
                }
            }
        }
    }


    public HorSlotBookModel[] getBooks() {
        return books;
    }

    /**
     * Returns null when i is at or past the end of the array. For example, with two books,
     * getStatData(2) gives null.
     */
    public SearchStatData getStatData(int i) {
        if (statDatas.length > i)
            return statDatas[i];
        else
            return null;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }
}
