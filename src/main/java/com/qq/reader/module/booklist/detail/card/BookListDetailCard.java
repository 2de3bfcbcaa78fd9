/*
 * Shows a book list's title, book count with creation time, description and honour tags, using the
 * BookList shared through the bound BookListDetailPage. parseData copies the list's top-level
 * fields from JSON into that BookList, and attachView renders from it afterwards. Honour tags are
 * rebuilt on every attach: those at level 2 become red tags placed in front, and all the rest
 * become blue tags appended after them.
 */
package com.qq.reader.module.booklist.detail.card;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.common.emotion.EmoUtils;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.booklist.common.BookList;
import com.qq.reader.module.booklist.common.Honour;
import com.qq.reader.module.booklist.detail.page.BookListDetailPage;
import com.qq.reader.module.booklist.square.card.BookListTagUtility;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookListDetailCard extends BaseCard {

    private BookListDetailPage detailPage;
    private BookList bookList;

    public BookListDetailCard(NativeBasePage bindPage, String cardRootId) {
        super(bindPage, cardRootId);
        // The cast ties this card to BookListDetailPage; binding it to another page type throws
        // ClassCastException.
        detailPage = (BookListDetailPage) bindPage;
        bookList = detailPage.bookList;
    }

    @Override
    public void attachView() {
        TextView title = (TextView) ViewHolder.get(getCardRootView(), R.id.tv_title_booklist_detail);
        TextView time = (TextView) ViewHolder.get(getCardRootView(), R.id.tv_time_booklist_detail);
        TextView desc = (TextView) ViewHolder.get(getCardRootView(), R.id.tv_desc_booklist_detail);
        // Title and description are trimmed, then run through EmoUtils at the TextView's own text
        // size so that inline emotion codes render as images.
        title.setText(EmoUtils.parseEmotion(getEvnetListener().getFromActivity(), bookList.getTitle().trim(), title.getTextSize()));
        // A count of 12 with creation time "T" yields "共12本，创建于T".
        time.setText(("共" + bookList.getBookListCount() + "本，创建于" + bookList.getCreateTime()).trim());
        desc.setText(EmoUtils.parseEmotion(getEvnetListener().getFromActivity(), bookList.getDes().trim(), desc.getTextSize()));

        LinearLayout container = (LinearLayout) ViewHolder.get(getCardRootView(), R.id.tag_container_layout);
        // Clearing first keeps repeated attaches from stacking duplicate tags.
        container.removeAllViews();
        List<Honour> honours = bookList.getHonors();
        if(honours != null){
            container.setVisibility(View.VISIBLE);
            for(int i = 0; i < honours.size(); i++){
                Honour honour = honours.get(i);
                // Each red tag is inserted at index 0, so red tags end up ahead of blue ones in
                // reverse order. For honours [blue A, red B, red C] the container goes [A], then
                // [B, A], then [C, B, A].
                if(honour.level == 2){
                    View view = BookListTagUtility.createRedTag(honour.name, getEvnetListener().getFromActivity());
                    // Each red tag receives the same view id, so a lookup by that id finds only
                    // one of them.
                    view.setId(R.id.booklist_detail_tag);
                    container.addView(view, 0);
                }else{
                    View view =BookListTagUtility.createBlueTag(honour.name, getEvnetListener().getFromActivity());
                    container.addView(view);
                }
            }
        }else container.setVisibility(View.GONE);

    }

    @Override protected boolean parseData(JSONObject json) {
        // Reads json without a null check. Missing keys fall back to the opt defaults, 0 or an
        // empty string.
        long bookListId = json.optLong("bsid");
        String title = json.optString("bsName");
        String desc = json.optString("bsIntro");
        int bsStatus = json.optInt("bsStatus");
        int bookNum = json.optInt("booksCount");
        String createTime = json.optString("timeIntro");
        int commentCount = json.optInt("commentCount");
        int collectCount = json.optInt("focusedCount");
        int chickens = json.optInt("chickens");
        int collect = json.optInt("focused");
        int maxBookNum = json.optInt("maxAddBooksNum");
        int maxEditLimit = json.optInt("maxEditLimit");
        int editedNum = json.optInt("editedCount");
        JSONArray honours = json.optJSONArray("honors");
        // Honours are replaced only when the array is present and non-empty. Otherwise the
        // BookList keeps its previous honours, or null.
        if(honours!= null && honours.length() > 0){
            List<Honour> list = new ArrayList<>();
            for(int i = 0; i < honours.length(); i++){
                JSONObject object = honours.optJSONObject(i);
                // The second constructor argument is the "type" field, defaulting to 0 when it is
                // absent.
                Honour honour = new Honour(object.optString("title"), object.optInt("type", 0));
                list.add(honour);
            }
            bookList.setHonors(list);
        }

        bookList.setBookListId(bookListId);
        bookList.setTitle(title);
        bookList.setDes(desc);
        bookList.setBsStatus(bsStatus);
        bookList.setBookListCount(bookNum);
        bookList.setCreateTime(createTime);
        bookList.setCommentCount(commentCount);
        // The collect count is stored as a string, so 5 becomes "5".
        bookList.setCollectCount(collectCount + "");
        bookList.setCollect(collect);
        bookList.setMaxBookNum(maxBookNum);
        bookList.setMaxEditLimit(maxEditLimit);
        bookList.setEditedNum(editedNum);
        bookList.setChickens(chickens);
        return true;
    }

    @Override public int getResLayoutId() {
        return R.layout.qr_booklist_detail_info;
    }

}
