package com.qq.reader.module.readpage.business.paypage;

/**
 * An action chosen on a chapter's pay page that the reader screen carries out
 * ({@code PayPageListener.onPayByAd}): its event id (10011 unlock by watching an ad, 10012 unlock through the
 * ad data provider for the price, 10033 buy the chapter at a price) and the price as the page shows it.
 */
public class PayEvent {

    protected int eventId;

    protected String priceString;

    public PayEvent() {
    }

    public PayEvent(int eventId, String priceString) {
        this.eventId = eventId;
        this.priceString = priceString;
    }

    public int getEventId() {
        return eventId;
    }

    /** The price in book coins as text; the 10012 unlock parses it as a long. */
    public String getPriceString() {
        return priceString;
    }
}
