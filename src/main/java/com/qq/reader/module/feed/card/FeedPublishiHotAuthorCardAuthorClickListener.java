/*
 * Opens the author page with the card's author id, title and image url, then records the click.
 */
package com.qq.reader.module.feed.card;

import android.view.View;

import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.statistics.EventTrackAgent;

class FeedPublishiHotAuthorCardAuthorClickListener implements View.OnClickListener {
    FeedPublishiHotAuthorCard card;

    @Override
    public void onClick(View v) {
        JumpActivityUtil.goAuthorPage(card.getEvnetListener().getFromActivity(), card.authorId
                , card.authorTitle, card.imageUrl, null);
        // The fixed index -2 marks this as the author click rather than a book slot position.
        card.statItemClick("author_id", card.authorId, -2);
        EventTrackAgent.onClick(v);
    }
}
