package com.qq.reader.cservice.adv;

import com.qq.reader.cservice.adv.feed.AdSlot;
import com.xx.reader.ReaderApplication;

import java.util.List;

/**
 * Loads the operating ad of one position for the reading page of a book: the first ad of the
 * position that is not closed and whose picture is cached (the picture is fetched for a later time
 * otherwise). The ad goes to the footer's banner and, as a slot, to the listener.
 */
public class AdManager2 {

    public interface OnSlotReadyListener {
        void onSlotReady(AdSlot slot);
    }

    private final String positionId;
    private final long bookId;
    private final AdvBannerView bannerView;
    private OnSlotReadyListener listener;
    private AdSlot slot;

    public AdManager2(String positionId, long bookId, AdvBannerView bannerView) {
        this.positionId = positionId;
        this.bookId = bookId;
        this.bannerView = bannerView;
    }

    /** Sets the listener and loads the position's ad; the listener hears of it at once when there is one. */
    public void setOnSlotReadyListener(OnSlotReadyListener listener) {
        this.listener = listener;
        load();
    }

    /** The slot loaded last, null when the position has no ad to show. */
    public AdSlot getSlot() {
        return slot;
    }

    public void load() {
        slot = null;
        if (!AdvertisementHandle.isAdvEnabled()
                || Advertisement.isClosed(ReaderApplication.getApplicationImp(), positionId)) {
            return;
        }
        List<Advertisement> list = AdvertisementHandle.getInstance(ReaderApplication.getApplicationImp())
                .getAdvertisements(positionId);
        for (Advertisement advertisement : list) {
            if (!AdvertisementHandle.isResourceReady(advertisement)) {
                AdvertisementHandle.downloadResource(advertisement);
                continue;
            }
            slot = new AdSlot(positionId, bookId, advertisement);
            if (bannerView != null) {
                bannerView.setAdvertisement(advertisement);
            }
            if (listener != null) {
                listener.onSlotReady(slot);
            }
            return;
        }
    }
}
