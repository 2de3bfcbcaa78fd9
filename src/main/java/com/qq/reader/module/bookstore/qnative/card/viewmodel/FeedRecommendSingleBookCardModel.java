/*
 * Builds a single-book card and a GuessLikeBookModel from the first element of a data array.
 * item_id and stat_params are read from that element, and the book details from its ext_info. The
 * outer object supplies the card title. corType picks the bottom row, and corContent is split into
 * a price pair for type 2.
 */
package com.qq.reader.module.bookstore.qnative.card.viewmodel;

import android.text.TextUtils;

import com.qq.reader.common.utils.UniteCover;
import com.qq.reader.module.bookstore.qnative.card.model.CardTitleModel;
import com.qq.reader.module.bookstore.qnative.card.model.GuessLikeBookModel;
import com.qq.reader.module.bookstore.qnative.card.model.SingleBookModel;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedRecommendSingleBookCardModel extends SingleBookCardViewModel {

    protected GuessLikeBookModel guessLikeBook;

    @Override
    public void bindData(JSONObject data) {
        if (data == null) {
            return;
        }
        JSONArray dataarray = data.optJSONArray("data");
        // An absent or empty array returns before anything is built, leaving any earlier models
        // unchanged.
        if (dataarray == null || dataarray.length() < 1)
            return;

        JSONObject contents = dataarray.optJSONObject(0);
        JSONObject extInfo = contents.optJSONObject("ext_info");
        if (extInfo == null) {
            return;
        }
        // The models are created only after ext_info is known to exist.
        cardTitle = new CardTitleModel();
        bookModel = new SingleBookModel(null);
        cardTitle.setTitle(data.optString("title"));
        cardTitle.position = 3;


        String itemId = contents.optString("item_id");
        bookModel.setOrigin(itemId);
        // item_id must parse as a long, or Long.valueOf throws NumberFormatException.
        bookModel.setText2(UniteCover.getCoverUrl(Long.valueOf(itemId)));
        // The JSON title goes to the subtitle and the intro goes to the title.
        bookModel.setSubtitle(extInfo.optString("title"));
        bookModel.setTitle(extInfo.optString("intro"));
        JSONObject rankInfo = extInfo.optJSONObject("rankInfo");
        bookModel.setJson(rankInfo);

        String cornerMark = extInfo.optString("cornermark");
        // Five corner-mark strings map to position codes; adlimitfree gives 18. Any other value
        // leaves position unchanged.
        if (!TextUtils.isEmpty(cornerMark)) {
            if (cornerMark.equals("finish")) {

                bookModel.position = 13;
            } else if (cornerMark.equals("free")) {
                bookModel.position = 10;
            } else if (cornerMark.equals("vip")) {
                bookModel.position = 14;
            } else if (cornerMark.equals("discount")) {
                bookModel.position = 11;
            } else if (cornerMark.equals("adlimitfree")) {
                bookModel.position = 18;
            }
        }

        // guessLikeBook copies values from bookModel, so it has to follow the bookModel setters
        // above.
        guessLikeBook = new GuessLikeBookModel(itemId);
        setItemId(itemId);
        guessLikeBook.setBookName(bookModel.getSubtitle());
        guessLikeBook.setTitle(bookModel.getTitle());
        guessLikeBook.setText2(bookModel.text);
        guessLikeBook.setAuthor(extInfo.optString("author"));
        guessLikeBook.setQurl(extInfo.optString("qurl"));

        // The same stat_params string is stored on this card, bookModel and guessLikeBook.
        JSONObject statParamObj = contents.optJSONObject("stat_params");
        if (statParamObj != null) {
            setStatParams(statParamObj.toString());
            bookModel.setStatParams(statParamObj.toString());
            bookModel.setAlg(statParamObj.optString("alg"));
            guessLikeBook.setStatParams(statParamObj.toString());
        }
        // The card origin comes from ext_info, while bookModel's origin is the item id.
        setOrigin(extInfo.optString("origin"));

        String textExtInfo = extInfo.optString("extinfo");
        String corContent = extInfo.optString("corContent");
        int corType = extInfo.optInt("corType");
        // corType 1 and 4 use the subtitle bottom, 2 uses price info, 3 uses a label bottom, and
        // every other value uses the default bottom.
        if (corType == 1 || corType == 4) {
            bookModel.getBottomModelCreator().setSubtitle(textExtInfo, corContent);
        } else if (corType == 2) {
            // corContent holds two comma-separated values
            String tagStr1 = null;
            String tagStr2 = null;
            String[] tags = corContent.split(",");
            // For example, "30,15" gives "30" and "15". A single value such as "30" passes both as
            // null.
            if (tags.length == 2) {
                tagStr1 = tags[0];
                tagStr2 = tags[1];
            }
            bookModel.getBottomModelCreator().setPriceInfo(textExtInfo, "", tagStr1, tagStr2);
        } else if (corType == 3) {
            bookModel.getBottomModelCreator().createLabelBottom(textExtInfo, corContent);
        } else {
            bookModel.getBottomModelCreator().createDefaultBottom(textExtInfo, corContent);
        }
    }

    public GuessLikeBookModel getGuessLikeBook() {
        return guessLikeBook;
    }
}
