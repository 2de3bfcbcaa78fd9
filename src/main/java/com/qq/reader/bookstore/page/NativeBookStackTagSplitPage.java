/*
 * Server page that requests the full tag list and keeps only the entries whose classId equals the
 * tag id from the launch bundle, turning each into a more-tag card. buildRequestUrl appends
 * allTags to the base URL through NativeAction. applyJson runs the parent's parsing first and then
 * scans the data array. The page is shown in BookStoreTagSplitFragment, and copying from another
 * page and extra-data parsing do nothing.
 */
package com.qq.reader.bookstore.page;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.bookstore.fragment.BookStoreTagSplitFragment;
import com.qq.reader.module.bookstore.qnative.NativeAction;
import com.qq.reader.module.bookstore.qnative.card.impl.StackMoreTagCard;
import com.qq.reader.module.bookstore.qnative.card.impl.StackNewTagCard;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeCommonServerPage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPage;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeBookStackTagSplitPage extends NativeCommonServerPage {

    /**
     * Read once from KEY_BOOK_TAG_ID. When it is absent it is null, so no item matches, because
     * classId.equals(null) is false.
     */
    private final String tagId;
    /**
     * Overwritten for every scanned item, so after applyJson it holds the className of the last
     * element.
     */
    public String className3;

    public NativeBookStackTagSplitPage(Bundle bundle) {
        super(bundle);
        tagId = bundle.getString("KEY_BOOK_TAG_ID");
    }

    @Override
    public String buildRequestUrl(Bundle bundle) {
        NativeAction action = new NativeAction(bundle);
        return action.buildUrl(OldServerUrl.BASE_URL, "allTags?");
    }

    @Override
    public void applyJson(JSONObject rootNode) {
        super.applyJson(rootNode);
        JSONArray data = rootNode.optJSONArray("data");
        // A response without a data array adds no cards beyond whatever the parent parsing
        // produced.
        if (data == null) {
            return;
        }
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);
            className3 = item.optString("className");
            String classId = item.optString("classId");
            // Every item whose classId matches adds its own card, so a repeated id yields several
            // cards.
            if (classId.equals(tagId)) {
                StackMoreTagCard moreTagCard = new StackMoreTagCard(this, StackNewTagCard.class.getSimpleName());
                moreTagCard.fillData(item);
                moreTagCard.setPageKey("mActionId");
                cards.add(moreTagCard);
                cardMap.put(moreTagCard.getType(), moreTagCard);
                moreTagCard.setEventListener(getEventListener());
            }
        }
    }

    @Override
    @Nullable
    @org.jetbrains.annotations.Nullable
    public Class getFragmentClass() {
        return BookStoreTagSplitFragment.class;
    }

    @Override
    public void copyDataFrom(NativeServerPage fromPage, boolean needFillData) {

    }

    @Override
    protected void parseExtraData(JSONObject rootNode, JSONObject data) {

    }
}
