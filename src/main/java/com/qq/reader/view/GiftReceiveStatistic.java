/*
 * Statistics for the gift popup's receive control: the popup's id and text type, with a fixed
 * receive label in place of the gift id.
 */
package com.qq.reader.view;

import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;

class GiftReceiveStatistic implements IStatistical {
    BottomPopupDialogForNewUserGift owner;

    @Override
    public void collect(DataSet ds) {
        ds.put("pdid", "" + owner.popupDataId);
        ds.put("dt", "text");
        ds.put("did", "领取");
    }
}
