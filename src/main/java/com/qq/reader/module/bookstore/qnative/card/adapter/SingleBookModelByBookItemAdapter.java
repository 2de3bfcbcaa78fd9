/*
 * Builds a SingleBookModel for a single-book card from a BookItem in two steps: fillModel creates
 * the model and copies the header fields, then fillBottom uses the style number to choose which
 * BookBottomModelCreator setter receives which item fields. The two steps share currentModel, so
 * fillBottom must run after fillModel. Subclasses override fillBottom or buildModel to add styles
 * for their item types while reusing this mapping.
 */
package com.qq.reader.module.bookstore.qnative.card.adapter;

import com.qq.reader.module.bookstore.qnative.card.model.BookBottomModelCreator;
import com.qq.reader.module.bookstore.qnative.card.model.SingleBookModel;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.feed.util.FeedCardCoverTagUtil;

public class SingleBookModelByBookItemAdapter extends BaseUIModelAdapter {

    /**
     * Set by fillModel on each build and read by fillBottom; subclasses also read it after calling
     * the base methods.
     */
    protected SingleBookModel currentModel;

    /**
     * Uses the default cover tag type and attaches no JSON.
     */
    public SingleBookModel buildDefaultModel(BookItem data, int style) {
        return buildModel(data, style, FeedCardCoverTagUtil.TYPE_DEFAULT, false);
    }

    /**
     * Like buildDefaultModel but with a cover tag type chosen by the caller.
     */
    public SingleBookModel buildModelWithCover(BookItem data, int style, int cover) {
        return buildModel(data, style, cover, false);
    }

    /**
     * Returns what fillBottom returns, so a subclass fillBottom that returns null makes the whole
     * build return null.
     */
    public SingleBookModel buildModel(BookItem data, int style, int cover, boolean isH5View) {
        fillModel(data, style, cover, isH5View);
        return fillBottom(data, style);
    }

    protected SingleBookModel fillModel(BookItem data, int style, int cover, boolean isH5View) {
        // A new model replaces any previous one, so later builds work on a different object than a
        // model returned earlier.
        currentModel = new SingleBookModel(String.valueOf(data.getBookId()));
        currentModel.setText2(data.getText());
        currentModel.setSubtitle(data.getSubtitle());
        currentModel.setTitle(data.getTitle());
        currentModel.setDescription(data.getDescription());
        // String.valueOf turns a null stat object into the text null instead of throwing.
        currentModel.setStatParams(String.valueOf(data.getStatParams()));
        currentModel.setAlg(data.getAlg());
        // The item's corner type is mapped through FeedCardCoverTagUtil together with the
        // requested cover type.
        currentModel.setPosition(FeedCardCoverTagUtil.getCoverTag(data.getCornerType(), cover));
        // JSON is kept only for H5 views.
        currentModel.setJson(isH5View ? data.getJson() : null);
        currentModel.setCover(data.getCoverUrl());
        return currentModel;
    }

    protected SingleBookModel fillBottom(BookItem data, int style) {
        BookBottomModelCreator creator = currentModel.getBottomModelCreator();
        // Each style number selects which item fields go into the bottom line; e.g. style 9 passes
        // description, author, word count and read count, while style 70 passes only category and
        // word count.
        switch (style) {
            case 31:
                creator.setBottomPair(data.getDescription(), data.getCategoryName());
                break;
            case 9:
                creator.setBottomWithReadCountNumber(data.getDescription(), data.getAuthor(), data.wordCount, data.getReadCount());
                break;
            case 10:
                // Styles 10 and 18 both pass the unit value and unit; style 18 also passes the
                // status.
                creator.setBottomWithUnitValue(data.getDescription(), data.getCategoryName(), data.wordCount, data.getUnitValue(), data.getUnit());
                break;
            case 11:
                creator.setBottomSingleText(data.getDescription());
                break;
            case 12:
                creator.setBottomWithSequenceTwoText(data.getDescription(), data.getAuthor(), data.wordCount, data.getDisplayPrice() ,data.getDisplaySubText());
                break;
            case 13:
                creator.setBottomWithReadCount(data.getDescription(), data.getAuthor(), data.getStatus(), data.wordCount, data.getReadCount());
                break;
            case 14:
                creator.setBottomWithNumberNoLabel(data.getDescription(), data.getAuthor(), data.getStatus(), data.wordCount);
                break;
            case 15:
                creator.setBottomWithNumberNoLabel(data.getDescription(), data.getCategoryName(), data.getStatus(), data.wordCount);
                break;
            case 16:
                creator.setBottomWithScoreAndNumber(data.getDescription(), data.getAuthor(), data.getStatus(), data.wordCount, data.getScore());
                break;
            case 43:
                creator.setBottomWithScore(data.getDescription(), data.getScore());
                break;
            case 18:
                creator.setBottomWithFormattedValue(data.getDescription(), data.getCategoryName(), data.getStatus(), data.wordCount, data.getUnitValue(), data.getUnit());
                break;
            case 19:
                creator.setBottomWithTag(data.getDescription(), data.getCategoryName(), data.getStatus(), data.wordCount, data.getTag());
                break;
            case 41:
                creator.setBottomWithScoreStyle5(data.getDescription(),data.getAuthor(),data.getScore());
                break;
            case 42:
                creator.setBottomWithScoreNumber5(data.getDescription(),data.getCategoryName(),data.wordCount,data.getScore());
                break;
            case 44:
                creator.setBottomWithScoreNumber5(data.getDescription(),data.getAuthor(),data.wordCount,data.getScore());
                break;
            // Styles 66 and 6 use the same setter and differ only in passing category or author as
            // the second text.
            case 66:
                creator.setBottomTwoRightTextFromSequence(data.getDescription(), data.getCategoryName(), data.getDisplayPrice(), data.getDisplaySubText());
                break;
            case 67:
                creator.setBottomWithLikeCountText(data.getDescription(),data.getAuthor(),data.likeCount);
                break;
            case 70:
                // Styles 70, 71 and 73 leave out the description.
                creator.setBottomWithCountOnly(data.getCategoryName(), data.wordCount);
                break;
            case 71:
                creator.setBottomWithCountOnly(data.getAuthor(), data.wordCount);
                break;
            case 73:
                creator.setBottomWithNumber(data.getAuthor(),data.getStatus(), data.wordCount);
                break;
            // Styles 1 and 3 differ only in passing author versus category.
            case 1:
                creator.setBottomWithNumberSimple(data.getDescription(), data.getAuthor(), data.wordCount);
                break;
            case 6:
                creator.setBottomTwoRightTextFromSequence(data.getDescription(), data.getAuthor(), data.getDisplayPrice(), data.getDisplaySubText());
                break;
            case 2:
                creator.setBottomJoined(data.getDescription(), data.getAuthor(), data.getCategoryName());
                break;
            case 3:
                creator.setBottomWithNumberSimple(data.getDescription(), data.getCategoryName(), data.wordCount);
                break;
            case 4:
                creator.setBottomWithScoreStyle5(data.getDescription(),data.getCategoryName(),data.getScore());
                break;
            // Any unlisted style, including negative ones, falls back to description, author and
            // word count.
            default:
                creator.setBottomWithNumber(data.getDescription(), data.getAuthor(), data.wordCount);
                break;
        }
        return currentModel;
    }
}
