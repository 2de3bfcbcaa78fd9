/*
 * Book entry that adds a cid and a list of tag models to the fields BookItem parses. It builds a
 * subtitle by joining author, category name and formatted count with a middle dot. parseData runs
 * BookItem's parse first, then rebuilds bookTags from "bookTagInfo".
 */
package com.qq.reader.module.bookstore.qnative.item;

import android.text.TextUtils;

import com.qq.reader.common.utils.StringFormatUtil;
import com.qq.reader.module.bookstore.qnative.card.model.BaseSingleTagItemModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 包含Tag标签的BookItem
 */
public class TagBookItem extends BookItem {
    private String cid;

    public String getCid() {
        return cid;
    }

    /**
     * 使用中点符号·拼接多个字符串
     *
     * @param values 多个值
     * @return 拼接后的字符串
     */
    public String joinWithDot(String... values) {
        // Empty later values are skipped, but the first value is used as is. Example: ("Author",
        // "", "X") gives "Author·X", while ("", "Fantasy") gives "·Fantasy".
        if (values == null || values.length == 0) {
            return "";
        }
        StringBuilder ret = new StringBuilder(values[0]);
        for (int i = 1; i < values.length; i++) {
            if (!TextUtils.isEmpty(values[i])) {
                ret.append("·").append(values[i]);
            }
        }
        return ret.toString();
    }

    public List<BaseSingleTagItemModel> getBookTags() {
        return bookTags;
    }

    public String buildTagText() {
        String subtitle = formatCount(mCount);
        return joinWithDot(getAuthor(), getCategoryName(), subtitle);
    }

    /**
     * Zero or negative counts become "", so joinWithDot drops that segment. Positive counts are
     * cast to int before formatting, so values above Integer.MAX_VALUE wrap.
     */
    public String formatCount(long bookCount) {
        String ret;
        if (bookCount > 0) {
            ret = StringFormatUtil.formatCount((int) bookCount);
        } else {
            ret = "";
        }
        return ret;
    }

    /**
     * getBookTags returns this same public list. parseData clears it in place rather than
     * replacing it, so callers holding the reference see the new tags.
     */
    public List<BaseSingleTagItemModel> bookTags = new ArrayList<>();

    @Override
    public void parseData(JSONObject json) {
        super.parseData(json);
        cid = json.optString("cid");

        // Clearing first keeps repeated parses from piling up tags. Array entries that are not
        // objects are skipped.
        bookTags.clear();
        JSONArray bookTagInfos = json.optJSONArray("bookTagInfo");
        if (bookTagInfos != null && bookTagInfos.length() > 0) {
            for (int i = 0; i < bookTagInfos.length(); ++i) {
                JSONObject bookTag = bookTagInfos.optJSONObject(i);
                if (bookTag != null) {
                    BaseSingleTagItemModel model = new BaseSingleTagItemModel();
                    model.parseTagInfo(bookTag);
                    bookTags.add(model);
                }
            }
        }
    }
}
