/*
 * Feed card tied to the receive-red-envelope layout. Parsing goes entirely to FeedBaseCard.
 */
package com.qq.reader.module.feed.card

import com.qq.reader.module.feed.data.impl.FeedBaseCard
import com.xx.reader.R

import org.json.JSONObject

public class ReceiveRedEnvelopeCard : FeedBaseCard {
    public override fun attachView() {
        TODO("Not yet implemented")
    }

    override fun parseData(json: JSONObject?): Boolean {
        return super.parseData(json)
    }

    public override fun getResLayoutId(): Int {
        return R.layout.card_receive_red_envelope
    }

    /**
     * The page and type passed to the base card are both null.
     */
    protected constructor() : super(null, null)
}
