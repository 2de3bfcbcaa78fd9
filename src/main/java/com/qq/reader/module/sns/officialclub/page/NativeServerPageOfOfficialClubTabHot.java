/*
 * Hot tab variant of the feed page. It reuses all of the feed's parsing, posting and failed-card
 * handling, but builds topic cards as OffiClubHotTopicCard, opens its own fragment class and
 * requests a different comment list endpoint with fixed sort and subtype parameters.
 */
package com.qq.reader.module.sns.officialclub.page;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.qq.reader.module.bookstore.qnative.NativeAction;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.sns.officialclub.card.OffiClubHotTopicCard;
import com.qq.reader.module.sns.officialclub.fragment.NativeFragmentOfOfficialClubTabHot;

public class NativeServerPageOfOfficialClubTabHot extends NativeServerPageOfOfficialClubTabFeed {


    public NativeServerPageOfOfficialClubTabHot(Bundle bundle) {
        super(bundle);
    }

    @Nullable
    @Override
    protected BaseCommentCard createTopicCard() {
        // Keeps the same "signal_commonlist" marker as the parent, so postComment still finds its
        // insertion point. Style-1 comment entries also get this card class.
        BaseCommentCard card = new OffiClubHotTopicCard(this, "OffiClubHotTopicCard", ctype);
        card.setMoreUrl("signal_commonlist");
        return card;
    }

    @Override
    public Class getFragmentClass() {
        return NativeFragmentOfOfficialClubTabHot.class;
    }

    @Override
    public String buildRequestUrl(Bundle mArgs) {
        NativeAction action = new NativeAction(mArgs);
        return action.buildUrl("nativepage/comment/list?sort=2&subtype=0");
    }
}
