/*
 * Comment list card that keeps FansClubTopCommentListCard unchanged except for reportEntryClick,
 * which reports event_Z439 to RDM with an origin that OfficialClubUtil derives from mFromBid.
 */
package com.qq.reader.module.sns.officialclub.card;

import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.sns.fansclub.cards.FansClubTopCommentListCard;
import com.qq.reader.module.sns.officialclub.util.OfficialClubUtil;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;

public class OfficlubTopCommentListCard extends FansClubTopCommentListCard {
    public OfficlubTopCommentListCard(NativeBasePage nativeBasePage, String str, int i) {
        super(nativeBasePage, str, i);
    }

    @Override
    protected void reportEntryClick() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("origin", OfficialClubUtil.getOrigin(this.mFromBid));
        // This uses the same event id as OfficlubSpecilaCommentListCard's comment click, so both
        // clicks are counted under event_Z439.
        RDM.stat("event_Z439", hashMap, ReaderApplication.getApplicationImp());
    }
}
