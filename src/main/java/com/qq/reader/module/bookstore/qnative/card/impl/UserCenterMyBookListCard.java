/*
 * Shows the first book list of a user or an author, with a title that carries the list total.
 * parseData switches to author mode when manitoInfo is present and reads booksheetInfos from there
 * or from the top level. It builds a BookList from the first sheet, including its books, creator
 * and honours, and collects creator kol names from every sheet. attachView binds the title and the
 * list view and sends mode-specific exposure and click stats. setShowDivider, called before
 * binding, controls the trailing divider.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.text.TextUtils;
import android.view.View;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.booklist.common.BookList;
import com.qq.reader.module.booklist.common.BookListBook;
import com.qq.reader.module.booklist.common.Honour;
import com.qq.reader.module.booklist.square.card.SingleBookListInfo;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.listener.INoDoubleOnClickListener;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserCenterMyBookListCard extends BaseCard {

    /**
     * Set by parseData; it selects the stat event ids and where the "more" link leads.
     */
    private boolean isAuthorView = false;

    private long authorId;
    private BookList bookList;
    /**
     * Appended from every sheet's creator on each parse; this class never clears it.
     */
    private ArrayList<String> kolNames = new ArrayList<String>();
    private long userId;
    /**
     * Set from outside through setShowDivider and applied on the next attachView.
     */
    private boolean showDivider = false;

    public UserCenterMyBookListCard(NativeBasePage bindPage, String cardId) {
        super(bindPage, cardId);
    }

    /**
     * The type key is omitted when empty, which is what the author-mode calls pass.
     */
    private void sendStat(String event, String type) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (!TextUtils.isEmpty(type)) {
            map.put("type", type);
        }
        RDM.stat(event, map, ReaderApplication.getApplicationImp());
    }

    /**
     * The subtitle shows the total number of lists; the "more" link appears only when there is
     * more than one.
     */
    protected void bindTitle() {
        UnifyCardTitle cardTitle = (UnifyCardTitle) ViewHolder.findCachedView(getCardRootView(),
                R.id.layout_card_title);
        if (cardTitle == null) {
            return;
        }
        cardTitle.setVisibility(View.VISIBLE);
        cardTitle.setTitle("书单");
        cardTitle.setStyle(7);
        cardTitle.setSubTitle("（" + bookList.getBookListCount() + "）");
        if (bookList.getBookListCount() > 1) {
            cardTitle.setRightPartVisibility(View.VISIBLE);
            cardTitle.setRightText("更多");
            cardTitle.setRightIconClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Author mode opens the author's list page by authorId. Otherwise a
                    // hisBookList URL is built from userId, for example uid=123.
                    if (isAuthorView) {
                        sendStat("event_D291", "");
                        JumpActivityUtil.goAuthorBookList(getEvnetListener().getFromActivity(), "" + authorId, null);
                        EventTrackAgent.onClick(v);
                    } else {
                        String url = "uniteqqreader://nativepage/booklist/hisBookList?uid=" + userId;
                        sendStat("event_D286", "1");
                        try {
                            URLCenter.excuteURL(getEvnetListener().getFromActivity(), url);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        EventTrackAgent.onClick(v);
                    }
                }
            });
        } else {
            cardTitle.setRightPartVisibility(View.GONE);
        }
    }

    @Override
    public void attachView() {

        // The title is bound first, then an exposure stat is sent on every bind, using its event
        // id by mode.
        bindTitle();

        if (isAuthorView) {
            sendStat("event_D290", "");
        } else {
            sendStat("event_D285", "1");
        }
        SingleBookListInfo bookListCard = (SingleBookListInfo) ViewHolder.findCachedView(getCardRootView(), R.id.single_book_list_info);
        bookListCard.setViewData(bookList);
        bookListCard.setOnClickListener(new INoDoubleOnClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Opens the detail page of the first sheet parsed, then sends the mode's click
                // stat.
                JumpActivityUtil.goBookListDetail(getEvnetListener().getFromActivity(), bookList.getBookListId(), null);
                if (isAuthorView) {
                    sendStat("event_D289", "");
                } else {
                    sendStat("event_D284", "1");
                }

            }
        });
        View lastDivider = ViewHolder.findCachedView(getCardRootView(), R.id.localstore_adv_divider);
        // Divider visibility follows the flag last passed to setShowDivider.
        if (showDivider) {
            lastDivider.setVisibility(View.VISIBLE);
        } else {
            lastDivider.setVisibility(View.GONE);
        }

    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {


        JSONObject manitoJson = jsonObject.optJSONObject("manitoInfo");
        JSONObject jsonInfo = null;
        // Whether manitoInfo is present decides the mode and where booksheetInfos is read from;
        // userId always comes from the top level.
        if (manitoJson == null) {
            isAuthorView = false;
            jsonInfo = jsonObject.optJSONObject("booksheetInfos");
        } else {

            isAuthorView = true;
            authorId = manitoJson.optLong("authorId");

            jsonInfo = manitoJson.optJSONObject("booksheetInfos");
        }
        // A missing total defaults to 0 and rejects the card, leaving bookList as it was.
        if (jsonInfo.optInt("total", 0) < 1) {
            return false;
        }
        userId = jsonObject.optLong("userId");

        // Only the first sheet populates BookList; with a total of at least 1, the bookSheet array
        // is expected to be non-empty.
        JSONObject firstSheet = jsonInfo.optJSONArray("bookSheet").optJSONObject(0);

        bookList = new BookList();
        bookList.setBookListCount(jsonInfo.optInt("total"));
        bookList.setBookListId(firstSheet.optLong("id"));
        bookList.setTitle(firstSheet.optString("sheetName"));
        bookList.setCollectCount(firstSheet.optString("storeNum"));
        bookList.setBookNum(firstSheet.optInt("bookNum"));
        bookList.setDes(firstSheet.optString("sheetIntro"));

        JSONObject creatorObj = firstSheet.optJSONObject("creator");
        // The creator object is read without a null check, so the first sheet is expected to have
        // one.
        bookList.setBookListAuthorName(creatorObj.optString("name"));
        bookList.setBookListAuthorAvator(creatorObj.optString("icon"));
        bookList.setHaveHonor(creatorObj.optInt("haveHonor", 0));
        ArrayList<BookListBook> bookListModelList = new ArrayList<BookListBook>();

        JSONArray bids = firstSheet.optJSONArray("bids");
        // Each bid entry becomes a book with only its id and type; bids is expected to be present.
        for (int i = 0; i < bids.length(); i++) {
            JSONObject optJSONObject = bids.optJSONObject(i);
            BookListBook model = new BookListBook();
            model.setBookId(optJSONObject.optLong("bid"));
            model.setBookType(optJSONObject.optInt("type"));
            bookListModelList.add(model);
        }
        bookList.setBookListModelList(bookListModelList);

        // 上榜信息
        final JSONArray honors = firstSheet.optJSONArray("honors");
        // Honours are set only when the array has entries; otherwise BookList keeps its default.
        if (null != honors && honors.length() > 0) {
            final List<Honour> honourList = new ArrayList<Honour>();
            for (int j = 0; j < honors.length(); j++) {
                honourList.add(new Honour(honors.optJSONObject(j).optString("title"),
                        honors.optJSONObject(j).optInt("type", 0)));
            }
            bookList.setHonors(honourList);
        }

        // A second pass, this time over every sheet and not just the first, to gather kol names.
        JSONArray optJSONArray = jsonInfo.optJSONArray("bookSheet");

        if (null != optJSONArray && optJSONArray.length() > 0) {// 解析kol
            for (int i = 0; i < optJSONArray.length(); ++i) {
                JSONObject jsonObj = optJSONArray.optJSONObject(i);
                // Entries that are not objects, lack a creator or have an empty kols string are
                // skipped rather than failing the parse.
                if (jsonObj == null) {
                    continue;
                }
                JSONObject creatorJson = jsonObj.optJSONObject("creator");
                if (creatorJson == null) {
                    continue;
                }
                String kolName = creatorJson.optString("kols");
                if (TextUtils.isEmpty(kolName)) {
                    continue;
                }
                kolNames.add(kolName);
            }
        }
        return true;

    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.localstore_user_center_book_list;
    }
}
