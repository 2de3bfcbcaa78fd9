/*
 * Base for cards that show a comment. It holds the card type, a "more" URL and right-hand text,
 * and drives the KOL avatar row: parseKols reads user.kols from the JSON, and bindKolLayout shows
 * the row with that value or hides it when it is empty. getCommentId, getFloor and getStyleType
 * are defaults that subclasses override, returning null, 0 and 0.
 */
package com.qq.reader.module.bookstore.qnative.card;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.widget.kol.KOLLayout;
import com.xx.reader.R;

import org.json.JSONObject;

/**
 * @Description: 包含书评内容的card
 **/
public abstract class BaseCommentCard extends BaseCard {
    /**
     * kolLayout空间传入的KolKeys,如果kols为空，那么隐藏kolLayout
     */
    protected String kols;
    protected int cardType;
    private String moreUrl;
    private String rightText;
    /**
     * Evaluated per instance at construction, so it holds the concrete subclass's simple name.
     */
    public String cardName = getClass().getSimpleName();

    public BaseCommentCard(NativeBasePage nativeBasePage,
                           String event_code_key,
                           int cardType) {
        super(nativeBasePage, event_code_key);
        this.cardType = cardType;
    }

    public void setMoreUrl(String moreUrl) {
        this.moreUrl = moreUrl;
    }

    public void setRightText(String rightText) {
        this.rightText = rightText;
    }

    /**
     * 绑定头像图标布局
     *
     * @param pos item pos
     * @see KOLLayout
     */
    public void bindKolLayout(int pos) {
        // parseKols must run first. Before it does, kols is null, counts as empty, and the row is
        // hidden.
        if (!TextUtils.isEmpty(kols)) {
            KOLLayout kolLayout = (KOLLayout) ViewHolder.findCachedView(getCardRootView(), R.id.kollayout);
            if (kolLayout != null) {
                // getEvnetListener() is dereferenced without a check, so a listener must be
                // attached before binding a non-empty kols.
                kolLayout.setFromActivity(getEvnetListener()
                        .getFromActivity());
                kolLayout.setData(kols, pos);
            }
        } else {
            hideKolLayout();
        }
    }

    /** The id of the comment the card shows; null for a card that shows none. */
    @Nullable
    public String getCommentId() {
        return null;
    }

    public int getCardType() {
        return this.cardType;
    }

    public String getMoreUrl() {
        return moreUrl;
    }

    @Nullable
    public String getRightText() {
        return rightText;
    }

    public void hideKolLayout() {
        RelativeLayout kolLayout = (KOLLayout) ViewHolder.findCachedView(getCardRootView(), R.id.kollayout);
        if (kolLayout != null) {
            // A row missing from the root view is silently skipped.
            kolLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 解析json中的kols
     * @param json JSONObject 数据
     */
    public void parseKols(JSONObject json) {
        // kols is reset to "" first, so JSON without a user object clears a value left from an
        // earlier parse. optString also yields "" when kols is absent.
        kols = "";
        if (json != null) {
            JSONObject user = json.optJSONObject("user");
            if (user != null) {
                kols = user.optString("kols");
            }
        }
    }

    public int getStyleType() {
        return 0;
    }

    /** The floor of the comment the card shows (its place in the thread); 0 for a card that shows none. */
    public int getFloor() {
        return 0;
    }
}
