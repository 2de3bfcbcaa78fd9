/*
 * Builds the find page's card list either from a server JSON response or from cached data.
 * applyJson clears the cards and builds entrance, ad, video, top, topic and discover-stream cards
 * from the response. It records each stream item as a FindPageCacheItem and queues the response
 * for the file caches through SaveCacheController. applyLoadedData is the cache path: for page
 * index 0 it rebuilds the fixed sections from the file-cache map, then rebuilds stream cards from
 * the database items. insertMoreCards merges another page's cards in at a position, drops this
 * page's header-style cards and caps the list at 100.
 */
package com.qq.reader.module.findpage.page;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.IAddMoreAble;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPage;
import com.qq.reader.module.findpage.cache.SimpleFileCache;
import com.qq.reader.module.findpage.card.FindNewTopicCard;
import com.qq.reader.module.findpage.card.FindPageADCard;
import com.qq.reader.module.findpage.card.FindPageEntranceCard;
import com.qq.reader.module.findpage.card.FindPageHotCommentCard;
import com.qq.reader.module.findpage.card.FindPageMultiVideoCard;
import com.qq.reader.module.findpage.card.FindPageOptVideoCard;
import com.qq.reader.module.findpage.card.FindPageRefreshCard;
import com.qq.reader.module.findpage.card.FindPageTitleCard;
import com.qq.reader.module.findpage.card.FindPageVideoCard;
import com.qq.reader.module.findpage.card.creator.FindPageCardStreamCreator;
import com.qq.reader.module.findpage.card.creator.FindPageTopCardCreator;
import com.qq.reader.module.findpage.card.creator.FindPageTopicCardCreate;
import com.qq.reader.module.findpage.card.impl.ITopCardClassify;
import com.qq.reader.module.findpage.entity.FindPageCacheItem;
import com.qq.reader.module.findpage.manager.SaveCacheController;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeServerPageOfFindPage extends NativeServerPageBaseOfFindPage {
    /**
     * Holds the stream items of the latest applyJson and is exposed through getCacheItems;
     * applyJson clears it first, so it never mixes two responses.
     */
    private ArrayList<FindPageCacheItem> cacheItems = new ArrayList<>();
    SaveCacheController saveCacheController = new SaveCacheController();

    public NativeServerPageOfFindPage(Bundle bundle) {
        super(bundle);
    }

    /**
     * fromServer reaches only the entrance card: applyJson passes true and cache restore passes
     * false. Both cards are filled with the whole response, and each is kept only if it reports
     * its data ready after filling.
     */
    private void addEntranceAndAdCards(JSONObject json, boolean fromServer) {
        BaseCard baseCard;
        JSONArray topList = json.optJSONArray("topList");
        if (!(topList == null || topList.length() <= 0)) {
            baseCard = new FindPageEntranceCard(this, "FindPageEntranceCard", fromServer);
            baseCard.setEventListener(getEventListener());
            baseCard.fillData(json);
            if (baseCard.isDataReady()) {
                getCards().add(baseCard);
            }
        }
        JSONObject adInfos = json.optJSONObject("adinfos");
        // The ad card needs an adinfos object whose ads array has at least one element.
        if (adInfos != null && json != null && adInfos.optJSONArray("ads") != null && adInfos.optJSONArray("ads").length() > 0) {
            baseCard = new FindPageADCard(this, "FindPageADCard");
            baseCard.setEventListener(getEventListener());
            baseCard.fillData(json);
            if (baseCard.isDataReady()) {
                getCards().add(baseCard);
            }
        }
    }

    /**
     * Reads the inherited jsonData field, not a parameter; the call order here is the order in
     * which the sections appear in the card list.
     */
    private void addAllCards() {
        addEntranceAndAdCards(jsonData, true);
        addVideoCards(jsonData);
        addTopCard(jsonData);
        addTopicCard(jsonData);
        addDiscoverStreamCards(jsonData);
    }

    /**
     * topCard.data goes to FindPageTopCardCreator with an empty id, and pagetype defaults to 1
     * when absent. Any exception is logged, so a malformed section loses only its own cards.
     */
    private void addTopCard(JSONObject json) {
        try {
            JSONObject topCard = json.optJSONObject("topCard");
            if (topCard != null) {
                int style = topCard.optInt("style");
                JSONObject data = topCard.optJSONObject("data");
                int pageType = topCard.optInt("pagetype", 1);
                int origins = getOrigins(topCard);
                if (data != null) {
                    addCards(FindPageTopCardCreator.createCards(this, style, data, "", pageType, origins));
                }
            }
        } catch (Exception e) {
            Logger.e("NativeServerPageOfFindPage1", e.getMessage());
        }
    }

    /**
     * Unlike addTopCard, this passes the section's id and defaults pagetype to 0.
     */
    private void addTopicCard(JSONObject json) {
        try {
            JSONObject topicsCard = json.optJSONObject("topicsCard");
            if (topicsCard != null) {
                int style = topicsCard.optInt("style");
                int pageType = topicsCard.optInt("pagetype");
                String id = topicsCard.optString("id");
                JSONObject data = topicsCard.optJSONObject("data");
                int origins = getOrigins(topicsCard);
                if (data != null) {
                    addCards(FindPageTopicCardCreate.createCards(this, style, data, id, pageType, origins));
                }
            }
        } catch (Exception e) {
            Logger.e("NativeServerPageOfFindPage1", e.getMessage());
        }
    }

    /**
     * bstyle picks one card class: 20 gives FindPageVideoCard, 22 gives FindPageOptVideoCard and
     * 23 gives FindPageMultiVideoCard. Any other style adds nothing. The card is added only when
     * fillData returns true; otherwise addCards receives null and ignores it.
     */
    private void addVideoCards(JSONObject json) {
        try {
            JSONObject videos = json.optJSONObject("videos");
            if (videos != null) {
                int style = videos.optInt("bstyle");
                videos.optInt("bmodule");
                videos.optInt("pagetype", 1);
                getOrigins(videos);
                List<BaseCard> list = null;
                BaseCard videoCard;
                if (style != 20) {
                    if (style != 22) {
                        if (style != 23) {
                            videoCard = null;
                        } else {
                            videoCard = new FindPageMultiVideoCard(this, "" + style, 0);
                        }
                    } else {
                        videoCard = new FindPageOptVideoCard(this, "" + style, 0);
                    }
                } else {
                    videoCard = new FindPageVideoCard(this, "" + style, 0);
                }
                if (videoCard != null && videoCard.fillData(videos)) {
                    list = new ArrayList<>();
                    list.add(videoCard);
                }
                addCards(list);
            }
        } catch (Exception e) {
            Logger.e("NativeServerPageOfFindPage1", e.getMessage());
        }
    }

    /**
     * Defaults to 0 when the object is null or has no origins key; for example, {"origins":3}
     * gives 3 and {} gives 0.
     */
    private static int getOrigins(JSONObject json) {
        return (json == null || !json.has("origins")) ? 0 : json.optInt("origins");
    }

    // keeps at most 100 cards
    private void trimCards() {
        if (getCards() != null && getCards().size() > 0) {
            int size = getCards().size();
            if (size > 100) {
                // Clearing the subList view removes from the real list; for example, 130 cards
                // keep indexes 0 to 99, and the last 30 are dropped.
                getCards().subList(100, size).clear();
            }
        }
    }

    // removes the refresh, entrance, top, ad, title, topic and video cards
    private void removeUnsupportedCards() {
        if (getCards() != null && getCards().size() > 0) {
            Iterator<BaseCard> iterator = getCards().iterator();
            while (iterator.hasNext()) {
                BaseCard baseCard = iterator.next();
                // ITopCardClassify matches every top card by interface rather than by class; the
                // other checks name concrete card classes.
                boolean isHeaderCard = (baseCard instanceof FindPageRefreshCard) || (baseCard instanceof FindPageEntranceCard) || (baseCard instanceof ITopCardClassify) || (baseCard instanceof FindPageADCard) || (baseCard instanceof FindPageTitleCard) || (baseCard instanceof FindNewTopicCard) || (baseCard instanceof FindPageVideoCard) || (baseCard instanceof FindPageOptVideoCard) || (baseCard instanceof FindPageMultiVideoCard);
                if (isHeaderCard) {
                    // Removing through the iterator avoids the ConcurrentModificationException
                    // that list.remove would cause inside this loop.
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Each database item holds one stream item's full JSON, as stored by cacheStreamItem. A parse
     * failure skips only that item, and unlike addDiscoverStreamCards, a missing data object is
     * still passed to the creator as null.
     */
    private void addStreamCards(List<FindPageCacheItem> list) {
        if (list != null) {
            if (list.size() > 0) {
                for (FindPageCacheItem cacheItem : list) {
                    try {
                        String itemJson = cacheItem.getData();
                        JSONObject json = new JSONObject(itemJson);
                        int style = json.optInt("style");
                        JSONObject data = json.optJSONObject("data");
                        String id = json.optString("id");
                        int pageType = json.optInt("pagetype");
                        int origins = getOrigins(json);
                        addCards(FindPageCardStreamCreator.createCards(this, style, data, id, pageType, itemJson.toString(), origins));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return;
            }
            return;
        }
    }

    /**
     * A null or empty id becomes "", rowId is -1 and createTime is the current time. The record is
     * only appended to cacheItems; this class never writes it to the database.
     */
    private void cacheStreamItem(String id, int style, String json) {
        if (json == null) {
            return;
        }
        FindPageCacheItem cacheItem = new FindPageCacheItem();
        if (TextUtils.isEmpty(id)) {
            id = "";
        }
        cacheItem.setCardId(id);
        cacheItem.setCreateTime(System.currentTimeMillis());
        cacheItem.setCardType(style);
        cacheItem.setRowId(-1);
        cacheItem.setData(json);
        this.cacheItems.add(cacheItem);
    }

    // restores the fixed cards from the file caches while the page has no cards yet
    private void restoreFromCache(LinkedHashMap<String, String> cacheMap) {
        // Runs only on a page with no cards, so restored sections cannot duplicate existing cards;
        // entries are handled in the map's insertion order.
        if ((getCards() == null || getCards().size() <= 0) && cacheMap != null && cacheMap.size() > 0) {
            for (Map.Entry<String, String> entry : cacheMap.entrySet()) {
                String key = entry.getKey();
                if (!TextUtils.isEmpty(key)) {
                    String value = entry.getValue();
                    // An empty findpage value is read once more directly from its file cache; the
                    // other keys get no second read.
                    if (key.equals("findpage") && TextUtils.isEmpty(value)) {
                        value = SimpleFileCache.getInstance().readContent("findpage");
                    }
                    if (!TextUtils.isEmpty(value)) {
                        try {
                            restoreByKey(key, new JSONObject(value));
                        } catch (JSONException e) {
                            // A corrupt value skips only its own section; the loop goes on with
                            // the next key.
                            Logger.e(className, e.getMessage());
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends each cache key to the builder of its section, with findpage restoring entrance and ad
     * cards with fromServer false; unknown keys are ignored.
     */
    private void restoreByKey(String key, JSONObject json) {
        if (key.equals("findpage")) {
            addEntranceAndAdCards(json, false);
        } else if (key.equals("findpagevideo")) {
            addVideoCards(json);
        } else if (key.equals("findpagetop")) {
            addTopCard(json);
        } else if (key.equals("findpagetopic")) {
            addTopicCard(json);
        }
    }

    /**
     * Each stream item that has a data object becomes cards plus a cache record holding the item's
     * full JSON; items without data produce neither. A non-object element leaves item null, and
     * the resulting exception is logged before the loop continues.
     */
    private void addDiscoverStreamCards(JSONObject json) {
        JSONArray stream = json.optJSONArray("dicoverstream");
        if (stream != null && stream.length() > 0) {
            for (int i = 0; i < stream.length(); i++) {
                try {
                    JSONObject item = stream.optJSONObject(i);
                    int style = item.optInt("style");
                    String id = item.optString("id");
                    int pageType = item.optInt("pagetype");
                    JSONObject data = item.optJSONObject("data");
                    int origins = getOrigins(item);
                    if (data != null) {
                        addCards(FindPageCardStreamCreator.createCards(this, style, data, id, pageType, item.toString(), origins));
                        cacheStreamItem(id, style, item.toString());
                    }
                } catch (Exception e) {
                    Logger.e("NativeServerPageOfFindPage1", e.getMessage());
                }
            }
        }
    }

    /**
     * Hands the whole response to the four file caches; the actual writes happen later on IO
     * tasks.
     */
    public void saveCache(JSONObject json) {
        if (this.saveCacheController != null) {
            this.saveCacheController.saveAll(json);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent, Handler handler) {
        super.onActivityResult(requestCode, resultCode, intent, handler);
        // Only FindPageHotCommentCard instances receive results, and only for request code 20201;
        // other cards never see activity results here.
        if (getCards() != null && getCards().size() > 0) {
            for (BaseCard baseCard : getCards()) {
                if (baseCard != null && (baseCard instanceof FindPageHotCommentCard) && requestCode == 20201) {
                    ((FindPageHotCommentCard) baseCard).handleActivityResult(requestCode, resultCode, intent, handler);
                }
            }
        }
    }

    @Override
    public String buildRequestUrl(Bundle bundle) {
        // A missing pageIndex, or a null bundle, gives 1; for example, pageIndex 3 appends
        // ?pagetype=3 to FIND_PAGE_URL.
        return OldServerUrl.FIND_PAGE_URL + "?pagetype=" + (bundle != null ? bundle.getInt("pageIndex", 1) : 1);
    }

    @Override
    public void applyJson(JSONObject json) {
        // Clearing first means a response replaces the current cards rather than appending to
        // them; a null response leaves the page empty and saves nothing.
        getCards().clear();
        this.cacheItems.clear();
        if (json != null) {
            addAllCards();
            saveCache(json);
        }
    }

    /**
     * Null lists, empty lists and null entries are skipped, and every added card is bound to this
     * page's event listener.
     */
    public void addCards(List<BaseCard> list) {
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                BaseCard baseCard = list.get(i);
                if (baseCard != null) {
                    baseCard.setEventListener(getEventListener());
                    getCards().add(baseCard);
                }
            }
        }
    }

    /**
     * Accepts two input kinds: a NativeServerPage whose cards are merged in, or a single BaseCard
     * that is rebound to this page and inserted at index. Anything else, or a page without cards,
     * returns false.
     */
    public boolean insertMoreCards(int index, IAddMoreAble addMoreAble) {
        if (addMoreAble instanceof NativeServerPage) {
            List<BaseCard> newCards = ((NativeServerPage) addMoreAble).getCards();
            if (newCards != null && newCards.size() > 0) {
                // Sampled before removal, so the refresh card is added whenever the page held
                // cards, even if all of them were header cards.
                boolean hasCards = hasCards();
                // Header-style cards are removed only from this page; the incoming cards keep
                // theirs.
                removeUnsupportedCards();
                if (hasCards) {
                    BaseCard findPageRefreshCard = new FindPageRefreshCard(this, "findpagerefresh");
                    findPageRefreshCard.setEventListener(getEventListener());
                    // The refresh card is appended to the other page's own list, so after addAll
                    // it sits directly after the inserted cards.
                    newCards.add(findPageRefreshCard);
                }
                // index must be between 0 and the list size after removal, or addAll throws
                // IndexOutOfBoundsException.
                getCards().addAll(index, newCards);
                // Trimming keeps the first 100 cards, so cards pushed past that point by the
                // insertion are dropped.
                trimCards();
                return true;
            }
        } else if (addMoreAble instanceof BaseCard) {
            BaseCard baseCard = (BaseCard) addMoreAble;
            if (getCards() != null) {
                baseCard.rebindPage(this);
                getCards().add(index, baseCard);
                return true;
            }
        }
        return false;
    }

    public ArrayList<FindPageCacheItem> getCacheItems() {
        return this.cacheItems;
    }

    /**
     * A null list skips everything, including the fixed sections. Only pageIndex 0 restores those
     * sections, and only onto an empty page; stream cards follow, so the sections sit above them.
     * An exception keeps the cards added so far.
     */
    public void applyLoadedData(List<FindPageCacheItem> list, int pageIndex, LinkedHashMap<String, String> cacheMap) {
        if (list != null) {
            try {
                if (pageIndex == 0) {
                    restoreFromCache(cacheMap);
                }
                addStreamCards(list);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean hasCards() {
        return getCards() != null && getCards().size() > 0;
    }
}
