/*
 * Card view model whose bindData ignores its JSON data, so binding changes no state.
 */
package com.qq.reader.module.feed.subtab.audio;

import com.qq.reader.module.bookstore.qnative.card.viewmodel.base.AbstractCardViewModel;

import org.json.JSONObject;

public class FeedTabAudioViewModel extends AbstractCardViewModel {
    @Override
    public void bindData(JSONObject data) {

    }
}
