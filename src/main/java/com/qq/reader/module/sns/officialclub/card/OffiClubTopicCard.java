/*
 * Topic card built on FansClubTopicCard whose only change is the reply-click statistic: the
 * statReplyClick hook builds a one-entry map holding the origin from
 * OfficialClubUtil.getOrigin(mFromBid) and reports it to RDM as event_Z440.
 */
package com.qq.reader.module.sns.officialclub.card;

import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.sns.fansclub.cards.FansClubTopicCard;
import com.qq.reader.module.sns.officialclub.util.OfficialClubUtil;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;

public class OffiClubTopicCard extends FansClubTopicCard {
    public OffiClubTopicCard(NativeBasePage nativeBasePage, String str, int i) {
        super(nativeBasePage, str, i);
    }

    @Override
    protected void statReplyClick() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("origin", OfficialClubUtil.getOrigin(this.mFromBid));
        RDM.stat("event_Z440", hashMap, ReaderApplication.getApplicationImp());
    }
}
