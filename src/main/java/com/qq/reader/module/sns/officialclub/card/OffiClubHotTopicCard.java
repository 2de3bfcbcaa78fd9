/*
 * Topic card that differs from its parent only in reply-click reporting: it sends event_Z442
 * instead of the parent's event_Z440, with an origin value that OfficialClubUtil.getOrigin derives
 * from mFromBid.
 */
package com.qq.reader.module.sns.officialclub.card;

import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.sns.officialclub.util.OfficialClubUtil;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;

public class OffiClubHotTopicCard extends OffiClubTopicCard {
    public OffiClubHotTopicCard(NativeBasePage nativeBasePage, String str, int i) {
        super(nativeBasePage, str, i);
    }

    @Override
    protected void statReplyClick() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("origin", OfficialClubUtil.getOrigin(this.mFromBid));
        RDM.stat("event_Z442", hashMap, ReaderApplication.getApplicationImp());
    }
}
