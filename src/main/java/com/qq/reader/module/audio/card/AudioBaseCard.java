/*
 * Base for audio-zone cards. parseData stores origin and clears the current selection, and
 * shuffleDisplayIndexes picks which item indexes a subclass shows. cardExposure forwards to the
 * subclass's onColumnExposure only while the bound page has data and the listening
 * FeedTabAudioFragment is visible to the user. Subclasses fill the item list, call
 * shuffleDisplayIndexes, then read displayIndexes when they bind views.
 */
package com.qq.reader.module.audio.card;

import com.qq.reader.module.audio.page.NativeServerPageOfAudioZone;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.feed.subtab.audio.FeedTabAudioFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class AudioBaseCard extends BaseCard {

  protected String origin;
  public int[] displayIndexes;
  NativeServerPageOfAudioZone audioPage;
  public String jumpUrl;
  public String itemOrigin = "";

  public AudioBaseCard(NativeBasePage page, String cardRootId) {
    super(page, cardRootId);
    // The cast requires the bound page to be a NativeServerPageOfAudioZone; any other page type
    // throws ClassCastException here.
    audioPage = (NativeServerPageOfAudioZone) getBindPage();
  }

  public abstract void onColumnExposure();

  @Override
  public void cardExposure() {
    super.cardExposure();
    if (audioPage.getPageData() != null && (getEvnetListener() instanceof FeedTabAudioFragment) &&
        ((FeedTabAudioFragment) getEvnetListener()).getUserVisibleHint()){
      onColumnExposure();
    }
  }

  @Override
  protected boolean parseData(JSONObject jSONObject) throws Exception {
    origin = jSONObject.optString("origin");
    setColumnId(origin);
    // New data starts a new first pick; the old indexes belong to the old list.
    displayIndexes = null;
    return true;
  }

  @Override
  public void refresh() {
    attachView();
  }

  public boolean containsIndex(int[] source, int index){
    for (int i : source) {
      if (index == i){
        return true;
      }
    }
    return false;
  }

  // Picks mDispaly random item indexes; once set, new picks come only from items not shown before.
  public void shuffleDisplayIndexes(boolean showfresh){
    int allCount = this.getItemList().size();
    if (allCount == 0){
      return;
    }

    // Candidates are only the indexes outside the current selection, and the picks overwrite
    // displayIndexes in place. With six items and displayIndexes {0,2,5}, list is {1,3,4}, so
    // picks {2,0,1} give {4,1,3}.
    if (displayIndexes != null){
      List<Integer> list = new ArrayList<>();
      for (int i = 0 ; i < allCount ; i++ ){
        if (!containsIndex(displayIndexes, i)){
          list.add(i);
        }
      }

      int [] ints = getRandomListIndex(mDispaly, list.size(), showfresh && isExpired());
      for (int i = 0; i < ints.length; i++) {
        displayIndexes[i] = list.get(ints[i]);
      }
    }else {
      displayIndexes = getRandomListIndex(mDispaly, allCount, showfresh && isExpired());
    }
  }
}
