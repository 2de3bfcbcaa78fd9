/*
 * Search result card for a book list: parseData turns the server JSON into a BookList plus a list
 * of search terms, attachView renders it into a shared SingleBookListInfo widget with keyword
 * highlighting, and clicks open the list's detail page. parseData must run before attachView or
 * doClickedCard, since both read the bookList field it creates. Exposure and click each report one
 * event through both RDM and StatisticsManager, tagged with the page name.
 */
package com.qq.reader.module.bookstore.search.card;

import android.view.View;
import android.widget.LinearLayout;

import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.StringFormatUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.booklist.common.BookList;
import com.qq.reader.module.booklist.common.BookListBook;
import com.qq.reader.module.booklist.common.Honour;
import com.qq.reader.module.booklist.square.card.SingleBookListInfo;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.widget.UserCircleImageView;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.rdm.RDM;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchBookListCard extends SearchBaseFixedStatCard {
    /**
     * Rebuilt from scratch on every parseData call; read by attachView and doClickedCard.
     */
    private BookList bookList;
    /**
     * Kept across parses: cleared and refilled only when the JSON carries a "terms" array.
     */
    private ArrayList<SearchBaseCard.Term> terms = new ArrayList<>();

    public SearchBookListCard(NativeBasePage nativeBasePage, String type) {
        super(nativeBasePage, type);
    }

    @Override
    public void attachView() {
        // Title, intro and author are set separately from the bulk setter so each can pass through
        // highlightKeyword; title and intro are trimmed first so stray whitespace is not shown.
        super.attachView();
        SingleBookListInfo singleBookListInfo = (SingleBookListInfo) ViewHolder.findCachedView(getCardRootView(), R.id.single_book_list_info);
        singleBookListInfo.setBookListInfoWithoutTitleAndIntro(this.bookList);
        singleBookListInfo.setBsAuthorName(highlightKeyword(this.bookList.getBookListAuthorName()));
        singleBookListInfo.setBookListTittle(highlightKeyword(this.bookList.getTitle().trim()));
        singleBookListInfo.setBookListIntro(highlightKeyword(this.bookList.getDes().trim()));
        singleBookListInfo.setRecommendReason(highlightKeyword(this.bookList.getRecommendReason()));
        // The left padding is reused for the right side to keep horizontal insets symmetric, while
        // top and bottom are forced to 8dp.
        singleBookListInfo.setPadding(singleBookListInfo.getPaddingLeft(), YWCommonUtil.dpToPx(8.0f), singleBookListInfo.getPaddingLeft(), YWCommonUtil.dpToPx(8.0f));
        singleBookListInfo.getChildAt(0).setBackground(ReaderApplication.getApplicationImp().getResources().getDrawable(R.drawable.concept_card_bg_selector));
        // The divider and the 16dp avatar size adapt the shared book-list layout to the search
        // list's look.
        ViewHolder.findCachedView(getCardRootView(), R.id.localstore_adv_divider).setVisibility(View.GONE);
        ((UserCircleImageView) ViewHolder.findCachedView(getCardRootView(), R.id.iv_author_avatar)).setLayoutParams(new LinearLayout.LayoutParams(YWCommonUtil.dpToPx(16.0f), YWCommonUtil.dpToPx(16.0f)));
    }

    @Override
    public void doClickedCard() {
        super.doClickedCard();
        // Navigation uses the id parsed from "id"; the trailing argument is passed as null.
        JumpActivityUtil.goBookListDetail(getEvnetListener().getFromActivity(), this.bookList.getBookListId(), null);
        RDM.stat("event_z413", this.pageName, ReaderApplication.getApplicationImp());
        StatisticsManager.getInstance().reportEvent("event_z413", this.pageName);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.search_book_list_card;
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        super.parseData(jSONObject);
        boolean z = false;
        this.bookList = new BookList();
        long optLong = jSONObject.optLong("id");
        this.bookList.setBookListId(optLong);
        // The numeric id doubles as the card id in string form, e.g. id 4821 becomes "4821".
        setCardId(optLong + "");
        this.bookList.setTitle(jSONObject.optString("sheetName"));
        this.bookList.setDes(jSONObject.optString("sheetIntro"));
        JSONObject optJSONObject = jSONObject.optJSONObject("creator");
        this.bookList.setBookListAuthorName(optJSONObject.optString("name"));
        this.bookList.setBookListAuthorAvator(optJSONObject.optString("icon"));
        this.bookList.setHaveHonor(optJSONObject.optInt("haveHonor", 0));
        // The store count is formatted by StringFormatUtil and a fixed text suffix is appended; a
        // missing "storeNum" formats 0.
        this.bookList.setCollectCount(StringFormatUtil.formatCount(jSONObject.optInt("storeNum", 0)) + "收藏");
        this.bookList.setBookNum(jSONObject.optInt("bookNum", 0));
        JSONArray optJSONArray = jSONObject.optJSONArray("bids");
        ArrayList<BookListBook> arrayList = new ArrayList<>();
        // Each entry of "bids" yields a BookListBook holding only its id and type; no other book
        // fields are read here.
        for (int i = 0; i < optJSONArray.length(); i++) {
            JSONObject optJSONObject2 = optJSONArray.optJSONObject(i);
            BookListBook bookListBook = new BookListBook();
            bookListBook.setBookId(optJSONObject2.optLong("id"));
            bookListBook.setBookType(optJSONObject2.optInt("type"));
            arrayList.add(bookListBook);
        }
        this.bookList.setBookListModelList(arrayList);
        JSONArray optJSONArray2 = jSONObject.optJSONArray("honors");
        // Honours are set only when the array exists and is non-empty, so an empty or absent array
        // leaves the BookList's honours as constructed.
        if (optJSONArray2 != null && optJSONArray2.length() > 0) {
            List<Honour> arrayList2 = new ArrayList<>();
            for (int i2 = 0; i2 < optJSONArray2.length(); i2++) {
                arrayList2.add(new Honour(optJSONArray2.optJSONObject(i2).optString("title"), optJSONArray2.optJSONObject(i2).optInt("type", 0)));
            }
            this.bookList.setHonors(arrayList2);
        }
        this.bookList.setRecommendReason(jSONObject.optString("recommendDesc"));
        JSONArray optJSONArray3 = jSONObject.optJSONArray("terms");
        if (optJSONArray3 != null) {
            // Old terms are discarded only when a new array arrives; a response without "terms"
            // keeps the previous ones.
            this.terms.clear();
            for (int i3 = 0; i3 < optJSONArray3.length(); i3++) {
                this.terms.add(new SearchBaseCard.Term(optJSONArray3.optJSONObject(i3)));
            }
        }
        // bookList was assigned at the top of this method, so reaching here means success and true
        // is returned.
        if (this.bookList != null) {
            z = true;
        }
        return z;
    }

    @Override
    protected void onCardExposed() {
        super.onCardExposed();
        RDM.stat("event_z412", this.pageName, ReaderApplication.getApplicationImp());
        StatisticsManager.getInstance().reportEvent("event_z412", this.pageName);
    }
}
