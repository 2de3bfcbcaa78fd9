/*
 * Parent page that merges child pages of a free-books tab and keeps the search state those
 * children provide. createChildPage picks the child type from pageAction, and onChildPageChanged
 * copies the search tags, title card, action id and tab JSON from a stream child.
 * onParentPageChanged carries the same four values over from another parent of this class. addMore
 * adjusts card corners around each merge, and for the "ptype2" layout mergeChildFrom drops every
 * child page except the first and sets version to 1.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import com.qq.reader.module.bookstore.qnative.IAddMoreAble;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.MainFreeTabSearchTitleCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativeServerComposeChildPage;
import com.qq.reader.module.bookstore.qnative.page.BaseNativeServerComposeParentPage;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.search.SearchTabInfo;
import com.qq.reader.module.feed.card.FreeTabInfoStreamSingleBookCard;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class NativeServerComposeParentPageOfFreeBG extends BaseNativeServerComposeParentPage {
    /**
     * Filled from the stream child's action id, or copied from another parent of this class.
     */
    private String searchKey;
    private List<SearchTabInfo.SearchActionTagLv3> searchTags;
    private MainFreeTabSearchTitleCard titleCard;
    /**
     * Read once from the "key_from" bundle entry in the constructor.
     */
    private String fromKey;
    private JSONObject tabJson;

    public NativeServerComposeParentPageOfFreeBG(Bundle bundle) {
        super(bundle);
        fromKey = bundle.getString("key_from");
    }

    // Keeps the first child page and removes every later one together with its cards
    public void removeChildPageCards() {
        Iterator<BaseNativeServerComposeChildPage> iterator = childPages.iterator();
        // The first child page is skipped with an unchecked next(), so an empty list simply leaves
        // the loop with nothing to remove.
        if (iterator.hasNext()) {
            iterator.next();
        }
        BaseNativeServerComposeChildPage q2;
        while (iterator.hasNext()) {
            q2 = iterator.next();
            List<BaseCard> cs = q2.getCards();
            for (BaseCard c : cs) {
                cards.remove(c);
            }
            // Removing through the iterator keeps the for-each over childPages valid while entries
            // are dropped.
            iterator.remove();
        }
    }

    @Override
    protected void onParentPageChanged(BaseNativeServerComposeParentPage parentPage) {
        if (parentPage instanceof NativeServerComposeParentPageOfFreeBG) {
            NativeServerComposeParentPageOfFreeBG p = (NativeServerComposeParentPageOfFreeBG)parentPage;
            this.searchTags = p.searchTags;
            this.titleCard = p.titleCard;
            this.tabJson = p.tabJson;
            this.searchKey = p.searchKey;
        }
    }

    @Override
    protected void mergeChildFrom(IAddMoreAble addMoreAble) {
        if (isType2Layout()) {
            removeChildPageCards();
            // Setting version to 1 makes hasPageStamp() report true after the later children are
            // cleared.
            this.version = 1;
        }
    }

    @Override
    protected void mergeFromPage(NativeBasePage page) {
    }

    @Override
    protected BaseNativeServerComposeChildPage createChildPage(Bundle data) {
        // Only "ptype0" yields the fixed-column child; any other action, including null, yields
        // the stream child.
        if ("ptype0".equals(pageAction)) {
            NativeServerPageOfFreeBoyGirlFixColumn cp = new NativeServerPageOfFreeBoyGirlFixColumn(data);
            return cp;
        } else {
            NativeServerPageOfFreeBoyGirlStream sp = new NativeServerPageOfFreeBoyGirlStream(data);
            return sp;
        }
    }

    /**
     * True only for a positive version; 0 or a negative stamp counts as no stamp.
     */
    public boolean hasPageStamp() {
        return version > 0;
    }

    @Override
    public boolean addMore(IAddMoreAble page) {
        int size = cards.size();

        // Before merging, the current last card's corners are set to (false, false), since it will
        // no longer end the list after new cards are added.
        if (size > 0) {
            BaseCard card = cards.get(size - 1);
            if (card instanceof FreeTabInfoStreamSingleBookCard) {
                FreeTabInfoStreamSingleBookCard fcard = (FreeTabInfoStreamSingleBookCard)card;
                fcard.setCorners(false, false);
            }
        }

        boolean rst = super.addMore(page);

        // After merging, whatever card is now last gets (false, true), so only the final
        // FreeTabInfoStreamSingleBookCard has that setting.
        size = cards.size();
        if (size > 0) {
            BaseCard card = cards.get(size - 1);
            if (card instanceof FreeTabInfoStreamSingleBookCard) {
                FreeTabInfoStreamSingleBookCard fcard = (FreeTabInfoStreamSingleBookCard)card;
                fcard.setCorners(false, true);
            }
        }

        return rst;
    }

    @Override
    public void onChildPageChanged(BaseNativeServerComposeChildPage childPage) {
        // Only a stream child updates the search state; a fixed-column child leaves the previous
        // values unchanged.
        if (childPage instanceof NativeServerPageOfFreeBoyGirlStream) {
            NativeServerPageOfFreeBoyGirlStream stream = (NativeServerPageOfFreeBoyGirlStream)childPage;
            this.searchTags = stream.getSearchTagList();
            this.titleCard = stream.getTitleCard();
            this.searchKey = stream.getActionId();
            this.tabJson = stream.getInfo();
        }
    }

    public String getSearchKey() {
        return searchKey;
    }

    public MainFreeTabSearchTitleCard getTitleCard() {
        return titleCard;
    }

    public List<SearchTabInfo.SearchActionTagLv3> getSearchTags() {
        return searchTags;
    }

    @Override
    public Class getFragmentClass() {
        // No fragment class is supplied for this parent.
        return null;
    }

    public boolean isType2Layout() {
        return pageAction.equals("ptype2");
    }
}
