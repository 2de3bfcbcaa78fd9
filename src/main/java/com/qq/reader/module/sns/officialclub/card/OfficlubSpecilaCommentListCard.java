/*
 * Comment list card that keeps FansClubSpecilaCommentListCard unchanged except for
 * reportCommentClick, which reports event_Z439 to RDM with an origin that OfficialClubUtil derives
 * from mFromBid.
 */
package com.qq.reader.module.sns.officialclub.card;

import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.sns.fansclub.cards.FansClubSpecilaCommentListCard;
import com.qq.reader.module.sns.officialclub.util.OfficialClubUtil;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;

public class OfficlubSpecilaCommentListCard extends FansClubSpecilaCommentListCard {
    public OfficlubSpecilaCommentListCard(NativeBasePage nativeBasePage, String str, int i) {
        super(nativeBasePage, str, i);
    }

    @Override
    protected void reportCommentClick() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("origin", OfficialClubUtil.getOrigin(this.mFromBid));
        // This shares event_Z439 with OfficlubTopCommentListCard's entry click, so the event id
        // alone does not separate the two clicks.
        RDM.stat("event_Z439", hashMap, ReaderApplication.getApplicationImp());
    }
}
