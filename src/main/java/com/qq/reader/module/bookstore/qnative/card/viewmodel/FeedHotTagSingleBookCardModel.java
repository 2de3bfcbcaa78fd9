/*
 * Builds a single-book card from a feed item. item_id becomes the card's item id and the cover
 * URL. ext_info supplies title, intro, rank info, corner mark and bottom-row data, and stat_params
 * is kept as a string. corType chooses how the bottom row is built, and corContent is interpreted
 * according to that type.
 */
package com.qq.reader.module.bookstore.qnative.card.viewmodel;

import android.text.TextUtils;

import com.qq.reader.common.utils.UniteCover;
import com.qq.reader.module.bookstore.qnative.card.model.SingleBookModel;

import org.json.JSONObject;

public class FeedHotTagSingleBookCardModel extends SingleBookCardViewModel {

    private String itemId2;

    @Override
    public void bindData(JSONObject data) {
        if(data == null){
            return;
        }
        // The item id is set even when ext_info is missing and the method returns early.
        itemId2 = data.optString("item_id");
        setItemId(itemId2);
        JSONObject extInfo = data.optJSONObject("ext_info");
        if (extInfo == null) {
            return;
        }
        // This card has no title, and bookModel is replaced on every bind that reaches this point.
        cardTitle = null;
        bookModel = new SingleBookModel(null);
        // item_id must parse as a long; otherwise Long.valueOf throws NumberFormatException.
        bookModel.setText2(UniteCover.getCoverUrl(Long.valueOf(itemId2)));
        // The JSON title goes to the subtitle and the intro goes to the title.
        bookModel.setSubtitle(extInfo.optString("title"));
        bookModel.setTitle(extInfo.optString("intro"));
        JSONObject rankInfo = extInfo.optJSONObject("rankInfo");
        bookModel.setJson(rankInfo);

        JSONObject statParamObj = data.optJSONObject("stat_params");
        if (statParamObj != null) {
            setStatParams(statParamObj.toString());
        }

        String cornerMark = extInfo.optString("cornermark");
        // Each known corner-mark string maps to a position code, for example vip gives 14. Unknown
        // values leave position unchanged.
        if (!TextUtils.isEmpty(cornerMark)) {
            if (cornerMark.equals("finish")) {
                bookModel.position = 13;
            } else if (cornerMark.equals("free")) {
                bookModel.position = 10;
            } else if (cornerMark.equals("vip")) {
                bookModel.position = 14;
            } else if (cornerMark.equals("discount")) {
                bookModel.position = 11;
            }
        }

        String textExtInfo = extInfo.optString("extinfo");
        int corType = extInfo.optInt("corType");
        String corContent = extInfo.optString("corContent");
        // corType 1 and 4 both use the subtitle bottom, 2 uses a label bottom, 3 uses price info,
        // and every other value uses the default bottom.
        if (corType == 1 || corType == 4) {
            bookModel.getBottomModelCreator().setSubtitle(textExtInfo, corContent);
        } else if (corType == 2) {
            bookModel.getBottomModelCreator().createLabelBottom(textExtInfo, corContent);
        } else if (corType == 3) {
            // corContent holds two comma-separated values
            String tagStr1 = null;
            String tagStr2 = null;
            String[] tags = corContent.split(",");
            // For example, "12,8" gives tagStr1 "12" and tagStr2 "8". Any other number of parts
            // passes both as null.
            if (tags.length == 2) {
                tagStr1 = tags[0];
                tagStr2 = tags[1];
            }
            bookModel.getBottomModelCreator().setPriceInfo(textExtInfo, "", tagStr1, tagStr2);
        } else {
            bookModel.getBottomModelCreator().createDefaultBottom(textExtInfo, corContent);
        }
    }
}
