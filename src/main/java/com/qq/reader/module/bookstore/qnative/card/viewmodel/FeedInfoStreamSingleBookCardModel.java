/*
 * Builds a single-book card and a matching GuessLikeBookModel from the first entry of a bookList
 * array. The card title and cid come from the outer object, and realrecscene comes from its
 * ext_info. The same book JSON is also parsed into a BookItem, whose category, sub-category,
 * finished flag and word count feed several bottom-row layouts. style and bottomType together
 * select one of six bottom-row builders; when no pair matches, no bottom row is set up here.
 */
package com.qq.reader.module.bookstore.qnative.card.viewmodel;

import com.qq.reader.common.utils.UniteCover;
import com.qq.reader.module.bookstore.qnative.card.model.CardTitleModel;
import com.qq.reader.module.bookstore.qnative.card.model.GuessLikeBookModel;
import com.qq.reader.module.bookstore.qnative.card.model.SingleBookModel;
import com.qq.reader.module.bookstore.qnative.item.BookItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedInfoStreamSingleBookCardModel extends SingleBookCardViewModel {
    private String realRecScene;
    /**
     * Together with bottomType, selects the bottom-row builder in bindData. Only style 1 has
     * branches.
     */
    private int style;
    private int bottomType;
    protected GuessLikeBookModel guessLikeBook;

    @Override
    public void bindData(JSONObject data) {
        if (data == null) {
            return;
        }
        JSONObject extInfo = data.optJSONObject("ext_info");
        if (extInfo != null) {
            // realRecScene is read before the bookList check, so it is kept even when no card is
            // built.
            realRecScene = extInfo.optString("realrecscene", "");
        }

        JSONArray bookList = data.optJSONArray("bookList");
        // With no books, cardTitle and bookModel keep whatever values they held before.
        if (bookList == null || bookList.length() < 1){
            return;
        }

        JSONObject book = bookList.optJSONObject(0);

        cardTitle = new CardTitleModel();
        bookModel = new SingleBookModel(null);

        final BookItem item = new BookItem();
        // The BookItem is parsed from the same book object, and its category, finished flag and
        // word count are used in bottom types 4 to 6.
        item.parseData(book);

        cardTitle.setTitle(data.optString("title"));
        cardTitle.position = 3;

        String bid = book.optString("bid");
        bookModel.setOrigin(bid);
        // bid must parse as a long, or Long.valueOf throws NumberFormatException.
        bookModel.setText2(UniteCover.getCoverUrl(Long.valueOf(bid)));
        bookModel.setSubtitle(book.optString("title"));
        bookModel.setTitle(book.optString("intro"));

        JSONObject rankInfo = book.optJSONObject("rankInfo");
        bookModel.setJson(rankInfo);

        // The numeric mark maps 1 to 10, 2 to 12 and 3 to 14. Any other value leaves position
        // unchanged.
        int cornerMark = book.optInt("cornermark");
        switch (cornerMark) {
            case 1:
                bookModel.position = 10;
                break;
            case 2:
                bookModel.position = 12;
                break;
            case 3:
                bookModel.position = 14;
                break;
        }
        // guessLikeBook is filled after bookModel, so it copies the subtitle, title and text
        // already set there.
        guessLikeBook = new GuessLikeBookModel(bid);
        setItemId(bid);
        setAlgInfo(book.optString("bookqurl"));

        guessLikeBook.setBookName(bookModel.getSubtitle());
        guessLikeBook.setTitle(bookModel.getTitle());
        guessLikeBook.setText2(bookModel.text);
        guessLikeBook.setAuthor(book.optString("author"));
        guessLikeBook.setQurl(book.optString("qurl"));
        guessLikeBook.setCornerMark(cornerMark);

        // optDouble returns NaN when the book has no score.
        double score = book.optDouble("score");
        JSONObject statParamObj = book.optJSONObject("stat_params");
        if (statParamObj != null) {
            // The same stat_params string is given to this card, bookModel and guessLikeBook.
            setStatParams(statParamObj.toString());
            bookModel.setStatParams(statParamObj.toString());
            bookModel.setAlg(statParamObj.optString("alg"));
            guessLikeBook.setStatParams(statParamObj.toString());
        }

        setOrigin(data.optString("cid"));
        JSONArray dislikereason = book.optJSONArray("dislikereason");
        if (dislikereason != null) {
            int length = dislikereason.length();
        }

        // Both counts default to 0 when absent, and only bottom type 4 uses them.
        int readingNum = book.optInt("readingNum", 0);
        int collectNum = book.optInt("collectNum", 0);
        JSONObject questionnaire = book.optJSONObject("questionnaire");

        // Bottom type 1 shows the left label with the first two tag names and the score.
        if (style == 1 && bottomType == 1) {
            String authorTextExtInfo = book.optString("leftBottomLabel");
            // only the first two tags are used
            JSONArray tagInfos = book.optJSONArray("tagInfos");
            List<TagInfo> tagInfoList = new ArrayList<>();
            if (tagInfos != null) {
                for (int i = 0; i < tagInfos.length(); i++) {
                    TagInfo tagInfo = new TagInfo();
                    tagInfo.parse(tagInfos.optJSONObject(i));
                    tagInfoList.add(tagInfo);
                }
            }

            // With one tag, tag1 is its name and tag2 is "". With none, both are "".
            String tag1 = tagInfoList.size() > 0 ? tagInfoList.get(0).tagName : "";
            String tag2 = tagInfoList.size() > 1 ? tagInfoList.get(1).tagName : "";
            int form = book.optInt("form");
            bookModel.getBottomModelCreator().setBottomTagOrText(authorTextExtInfo,tag1,tag2, score, form);
        } else if (style == 1 && bottomType == 2) {
            String authorTextExtInfo = book.optString("leftBottomLabel");
            String bottomText = book.optString("rightBottomLabel");
            // Bottom type 2 passes an empty string as the second label, between the left and right
            // labels.
            bookModel.getBottomModelCreator().setBottomTwoRightTextScore(authorTextExtInfo, "", bottomText, score);
        } else if (style == 1 && bottomType == 3) {
            String authorTextExtInfo = book.optString("leftBottomLabel");
            String originalPrice = book.optString("originalBottomLabel");
            String discountPrice = book.optString("discountBottomLabel");
            bookModel.getBottomModelCreator().setPriceInfo(authorTextExtInfo, "", originalPrice, discountPrice);
        } else if (style == 1 && bottomType == 4) {
            JSONArray tagInfos = book.optJSONArray("tagInfos");
            List<String> tagInfoList = new ArrayList<>();
            if (tagInfos != null) {
                for (int i = 0; i < tagInfos.length(); i++) {
                    tagInfoList.add(tagInfos.optJSONObject(i).optString("tagName"));
                }
            }

            // readingNum is stored as the word count and collectNum as the comment count.
            bookModel.setWordCount(readingNum);
            bookModel.setCommentCount(collectNum);
            // A finished flag of 1 gives the 完结 label; any other value gives 连载.
            bookModel.getBottomModelCreator().setBottomListWithScore(item.getCategoryName(), item.getSubCategoryName(), item.getFinished() == 1 ? "完结" : "连载", item.extraTag, item.getWordCount(), tagInfoList, score, book.optInt("form"));
        } else if (style == 1 && bottomType == 5){
            JSONArray tagInfos = book.optJSONArray("tagInfos");
            List<String> tagInfoList = new ArrayList<>();
            if (tagInfos != null) {
                for (int i = 0; i < tagInfos.length(); i++) {
                    tagInfoList.add(tagInfos.optJSONObject(i).optString("tagName"));
                }
            }
            String rightText = book.optString("rightBottomLabel");
            // Bottom types 5 and 6 set both counts to -1 instead of using readingNum and
            // collectNum.
            bookModel.setWordCount(-1);
            bookModel.setCommentCount(-1);
            bookModel.getBottomModelCreator().setBottomTwoRightTextWithList(item.getCategoryName(), item.getSubCategoryName(), item.getFinished() == 1 ? "完结" : "连载", item.extraTag, item.getWordCount(), tagInfoList, score, rightText, book.optInt("form"));
        } else if (style == 1 && bottomType == 6) {
            String originalPrice = book.optString("originalBottomLabel");
            String discountPrice = book.optString("discountBottomLabel");
            bookModel.setWordCount(-1);
            bookModel.setCommentCount(-1);
            bookModel.getBottomModelCreator().setBottomTwoRightTextWithScore(item.getCategoryName(), item.getSubCategoryName(), item.getFinished() == 1 ? "完结" : "连载", item.extraTag, item.getWordCount(), score, originalPrice, discountPrice, book.optInt("form"));
        }
    }

    public GuessLikeBookModel getGuessLikeBook() {
        return guessLikeBook;
    }

    public String getRealRecScene() {
        return realRecScene;
    }

    /**
     * Holds one tag's fields. parse leaves them null when given null, so such an entry puts a null
     * tagName into tag1 or tag2.
     */
    class TagInfo{
        String tagName;
        String qurl;
        String tagId;

        public void parse(JSONObject tag){
            if (tag == null){
                return;
            }
            tagName = tag.optString("tagName");
            qurl = tag.optString("qurl");
            tagId = tag.optString("tagId");
        }
    }
}
