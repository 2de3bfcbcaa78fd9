/*
 * Builds a SingleBookModelWithColumnId display model from a BookItem in two steps that share the
 * bookModel field. fillModel creates a fresh model and copies text, tag, algorithm, stat and
 * optional JSON data into it. bindBottomComponent then picks a bottom-row layout on the model's
 * BookBottomModelCreator according to bookStyle. createModel runs the two in that order and
 * returns the field; bindBottomComponent reads bookModel, so it only works after fillModel has set
 * it. createDefaultCoverModel is createModel with the default cover tag type.
 */
package com.qq.reader.module.bookstore.qnative.card.adapter;

import android.text.TextUtils;

import com.qq.reader.module.bookstore.qnative.card.model.BookBottomModelCreator;
import com.qq.reader.module.bookstore.qnative.card.model.SingleBookModelWithColumnId;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.feed.util.FeedCardCoverTagUtil;

import org.json.JSONObject;

public class SingleBookModelWithColumnIdByBookItemAdapter extends BaseUIModelAdapter {
    /**
     * Holds the model built by the most recent fillModel call. Each call replaces it, and
     * bindBottomComponent and createModel both return this same object.
     */
    protected SingleBookModelWithColumnId bookModel;


    /**
     * bookStyle is not read here; only bindBottomComponent uses it. The cover tag comes from
     * FeedCardCoverTagUtil.parseTag with tagType, and the raw JSON is copied only when needJson is
     * true.
     */
    protected SingleBookModelWithColumnId fillModel(BookItem bookItem, int bookStyle, int tagType, boolean needJson) {
        bookModel = new SingleBookModelWithColumnId(String.valueOf(bookItem.getBookId()));

        bookModel.setText2(bookItem.getText2());
        bookModel.setSubtitle(bookItem.getSubtitle());
        bookModel.setTitle(bookItem.getTitle());
        bookModel.setAuthor(bookItem.getAuthor());
        bookModel.setPosition(FeedCardCoverTagUtil.parseTag(bookItem.getTagInfo(), tagType));
        bookModel.setAlg(bookItem.getAlg());
        // String.valueOf renders the stat JSONObject as text, and a null object becomes the text
        // "null".
        bookModel.setStatParams(String.valueOf(bookItem.getStatParams()));
        bookModel.setJson(needJson ? bookItem.getJson() : null);
        // A column id is set only for "cl" data with a non-empty origin. For example,
        // {"dataType":"cl","origin":"123"} gives column id "123"; any other dataType, or a missing
        // or empty origin, means no column id is set here.
        JSONObject statParams = bookItem.getStatParams();
        if (statParams != null) {
            String dataType = statParams.optString("dataType", "");
            if ("cl".equals(dataType)) {
                String columnId = statParams.optString("origin", "");
                if (!TextUtils.isEmpty(columnId)) {
                    bookModel.setColumnId(columnId);
                }
            }
        }

        return bookModel;
    }

    /**
     * Chooses the bottom row from bookStyle and writes it through the bottom creator of the
     * current bookModel, so fillModel must have run first on this adapter. Several styles come in
     * pairs that differ only in whether the category or the sub-category name goes into the second
     * slot: 1 and 3, 4 and 41, 6 and 66, 14 and 15, 16 and 20, 42 and 44, 70 and 71.
     */
    protected SingleBookModelWithColumnId bindBottomComponent(BookItem bookItem,
                                                  int bookStyle) {
        BookBottomModelCreator bottomModelCreator = bookModel.getBottomModelCreator();
        switch (bookStyle) {
            case 1:
                bottomModelCreator.setBottomWithNumberSimple(bookItem.getAuthor(), bookItem.getCategoryName(), bookItem.countText);
                break;
            case 2:
                bottomModelCreator.setBottomJoined(bookItem.getAuthor(), bookItem.getCategoryName(), bookItem.getSubCategoryName());
                break;
            case 3:
                bottomModelCreator.setBottomWithNumberSimple(bookItem.getAuthor(), bookItem.getSubCategoryName(), bookItem.countText);
                break;
            case 4:
                bottomModelCreator.setBottomWithScoreStyle5(bookItem.getAuthor(), bookItem.getSubCategoryName(), bookItem.getScore());
                break;
            case 6:
                bottomModelCreator.setBottomTwoRightTextFromSequence(bookItem.getAuthor(), bookItem.getCategoryName(), bookItem.getFirstRightText(), bookItem.getSecondRightText());
                break;
            case 20:
                bottomModelCreator.setBottomWithScoreAndNumber(bookItem.getAuthor(), bookItem.getSubCategoryName(), bookItem.getBookStatus(), bookItem.countText, bookItem.getScore());
                break;
            case 31:
                bottomModelCreator.setBottomPair(bookItem.getAuthor(), bookItem.getSubCategoryName());
                break;
            case 66:
                bottomModelCreator.setBottomTwoRightTextFromSequence(bookItem.getAuthor(), bookItem.getSubCategoryName(), bookItem.getFirstRightText(), bookItem.getSecondRightText());
                break;
            case 67:
                bottomModelCreator.setBottomWithLikeCountText(bookItem.getAuthor(), bookItem.getCategoryName(), bookItem.likeCountText);
                break;
            case 70:
                bottomModelCreator.setBottomWithCountOnly(bookItem.getSubCategoryName(), bookItem.countText);
                break;
            case 71:
                bottomModelCreator.setBottomWithCountOnly(bookItem.getCategoryName(), bookItem.countText);
                break;
            case 9:
                bottomModelCreator.setBottomWithReadCountNumber(
                        bookItem.getAuthor(),
                        bookItem.getCategoryName(),
                        bookItem.countText,
                        bookItem.getReadCount());
                break;
            case 10:
                // readPeople is parsed only when it is non-empty and all digits. For example,
                // "1200" gives 1200, while "", null or "1.2w" gives 0.
                final long readPeople = !TextUtils.isEmpty(bookItem.getReadPeople()) && TextUtils.isDigitsOnly(bookItem.getReadPeople()) ? Long.parseLong(bookItem.getReadPeople()) : 0;
                bottomModelCreator.setBottomWithUnitValue(bookItem.getAuthor(), bookItem.getSubCategoryName(), bookItem.countText, readPeople, bookItem.getUnit());
                break;
            case 11:
                bottomModelCreator.setBottomSingleText(bookItem.getAuthor());
                break;
            case 12:
                bottomModelCreator.setBottomWithSequenceTwoText(bookItem.getAuthor(), bookItem.getCategoryName(), bookItem.countText, bookItem.getFirstRightText(), bookItem.getSecondRightText());
                break;
            case 13:
                bottomModelCreator.setBottomWithReadCount(
                        bookItem.getAuthor(),
                        bookItem.getCategoryName(),
                        bookItem.getBookStatus(),
                        bookItem.countText,
                        bookItem.getReadCount());
                break;
            case 14:
                bottomModelCreator.setBottomWithNumberNoLabel(bookItem.getAuthor(), bookItem.getCategoryName(), bookItem.getBookStatus(), bookItem.countText);
                break;
            case 15:
                bottomModelCreator.setBottomWithNumberNoLabel(bookItem.getAuthor(), bookItem.getSubCategoryName(), bookItem.getBookStatus(), bookItem.countText);
                break;
            case 16:
                bottomModelCreator.setBottomWithScoreAndNumber(
                        bookItem.getAuthor(),
                        bookItem.getCategoryName(),
                        bookItem.getBookStatus(),
                        bookItem.countText,
                        bookItem.getScore());
                break;
            case 41:
                bottomModelCreator.setBottomWithScoreStyle5(
                        bookItem.getAuthor(),
                        bookItem.getCategoryName(),
                        bookItem.getScore());
                break;
            case 42:
                bottomModelCreator.setBottomWithScoreNumber5(
                        bookItem.getAuthor(),
                        bookItem.getSubCategoryName(),
                        bookItem.countText,
                        bookItem.getScore());
                break;
            case 44:
                bottomModelCreator.setBottomWithScoreNumber5(
                        bookItem.getAuthor(),
                        bookItem.getCategoryName(),
                        bookItem.countText,
                        bookItem.getScore());
                break;
            case 43:
                bottomModelCreator.setBottomWithScore(
                        bookItem.getAuthor(),
                        bookItem.getScore());
                break;
            // Any style not listed, for example 5 or 7, falls back to author, category name and
            // count text.
            default:
                bottomModelCreator.setBottomPairWithNumber(bookItem.getAuthor(), bookItem.getCategoryName(), bookItem.countText);
                break;
        }

        return bookModel;
    }

    public SingleBookModelWithColumnId createModel(BookItem bookItem, int bookStyle,
                                       int tagType, boolean needJson) {
        // Order matters: fillModel creates the new bookModel, which bindBottomComponent then fills
        // in.
        fillModel(bookItem, bookStyle, tagType, needJson);
        bindBottomComponent(bookItem, bookStyle);
        return bookModel;
    }

    public SingleBookModelWithColumnId createDefaultCoverModel(BookItem bookItem, int bookStyle,
                                                   boolean needJson) {
        return createModel(bookItem, bookStyle, FeedCardCoverTagUtil.TAG_TYPE_DEFAULT, needJson);
    }
}
