/*
 * Shows up to three audiobooks in one row from the server's lbookList, under a title bar whose
 * more link opens the qurl. parseData fills the item list, caps mDispaly at three and picks a
 * random selection. attachView copies the picked items into displayItems. The row, its click
 * handler and onColumnExposure all read that list, so exposure and click stats describe the items
 * from the latest bind. Stats go through the card's item and column stat helpers, with extra
 * event_feed_exposure RDM events when origin is "11192".
 */
package com.qq.reader.module.audio.card;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.newstat.model.CardStatInfo;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.audio.model.AudioBookItem;
import com.qq.reader.module.audio.view.AudioHorizontal3View;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.feed.util.FeedCardCoverTagUtil;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 节点 lbookList
 */
public class AudioHorizontal3Card extends AudioBaseCard {

  private UnifyCardTitle titleView;
  private LinearLayout container;
  /**
   * Upper bound for mDispaly in parseData.
   */
  private int maxDisplayCount = 3;
  private int moreType;
  /**
   * Cleared and refilled on each attachView; shared with the row's click listener and
   * onColumnExposure.
   */
  final List<AudioBookItem> displayItems = new ArrayList<>();

  public AudioHorizontal3Card(NativeBasePage bindPage, int cardId) {
    super(bindPage, String.valueOf(cardId));
  }

  @Override
  public void onColumnExposure() {
    statColumnExposure();

    // At most three items are reported, each with its book id and its slot position.
    for (int i = 0; i < Math.min(displayItems.size(), 3); i++) {
      if (TextUtils.equals(origin, "11192")){
        String alg = displayItems.get(i).getStatParams().toString();

        HashMap<String, String> m = new HashMap<>();
        m.put("pn", "pn_featured_audio");
        m.put("pdid", "pn_featured_audio");
        // dis carries the current time in milliseconds as a string.
        m.put("dis", System.currentTimeMillis() + "");
        m.put("stat_params", alg);
        RDM.stat("event_feed_exposure", m, ReaderApplication.getApplicationImp());
      }
      statItemExposure("jump", "bid", String.valueOf(displayItems.get(i).getBookId()), i);
    }

    // For origin "11192" this loop sends one more event_feed_exposure per item, with the same
    // fields as the loop above.
    if (TextUtils.equals(origin, "11192")){
      for (int i = 0; i < Math.min(displayItems.size(), 3); i++) {
        String alg = displayItems.get(i).getStatParams().toString();

        HashMap<String, String> m = new HashMap<>();
        m.put("pn", "pn_featured_audio");
        m.put("pdid", "pn_featured_audio");
        m.put("dis", System.currentTimeMillis() + "");
        m.put("stat_params", alg);
        RDM.stat("event_feed_exposure", m, ReaderApplication.getApplicationImp());
      }


    }
  }

  private void statMoreClick() {
    // Position -1 marks the title link rather than a book slot.
    statItemClick("更多", null, null, -1);
  }

  public void bindTitleBar() {
    if (titleView != null) {
      titleView.setTitle(this.mShowTitle);
      titleView.setRightText("更多");
      titleView.setRightPartVisibility(View.VISIBLE);
      titleView.setRightIconClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          try {
            URLCenter.excuteURL(AudioHorizontal3Card.this.getEvnetListener().getFromActivity(),
                jumpUrl);
          } catch (Exception e) {
            e.printStackTrace();
          }
          EventTrackAgent.onClick(v);
        }
      });

      if(moreType > 0){
        titleView.setRightIconClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            switch (moreType){
              case 1:
                try {
                  URLCenter.excuteURL(AudioHorizontal3Card.this.getEvnetListener().getFromActivity(),
                      jumpUrl);
                } catch (Exception e) {
                  e.printStackTrace();
                }
                break;
              // This class keeps the base refresh, which only calls attachView, so the same
              // displayIndexes are shown again.
              case 2:
                refresh();
                break;
            }

            statMoreClick();
            EventTrackAgent.onClick(v);
          }
        });
      }else {
        // With no more action, both the text and the whole right part, including the default
        // handler's target, are hidden.
        titleView.setRightTextVisibility(View.GONE);
        titleView.setRightPartVisibility(View.GONE);
      }
    }
  }

  public void statBookClick(AudioBookItem item, int position) {
    if(item != null) {
      Map<String, String> extendedParams = new HashMap<>();
      extendedParams.put("origin", item.getOrigin());
      // Click stats carry the item's origin and alg alongside its book id and position.
      extendedParams.put("alg", item.getAlg());
      statItemClick("jump", "bid", String.valueOf(item.getBookId()), position, extendedParams);
    }
  }

  @Override
  protected void analysisStatData(JSONObject jsonObject) {
    super.analysisStatData(jsonObject);
    // Replaces the stat info built by super with one keyed on the current origin field.
    mCardStatInfo = new CardStatInfo(origin);
  }

  @Override
  public void attachView() {
    container = (LinearLayout)ViewHolder.get(getCardRootView(), R.id.container_ll);
    titleView = (UnifyCardTitle)ViewHolder.get(getCardRootView(), R.id.title_v);

    // With no items, both the container and the title are hidden and no row is bound.
    if(getItemList().size() > 0){
      container.setVisibility(View.VISIBLE);
      bindTitleBar();
      displayItems.clear();
      // The shuffled picks are used only when their count equals mDispaly; otherwise the first
      // mDispaly items in server order are shown.
      if(displayIndexes != null && mDispaly == displayIndexes.length){
        for (int i = 0; i < mDispaly; i++) {
          displayItems.add((AudioBookItem) getItemList().get(displayIndexes[i]));
        }
      }else {
        for (int i = 0; i < mDispaly; i++) {
          displayItems.add((AudioBookItem) getItemList().get(i));
        }
      }

      if(displayItems.size() > 0){
        final AudioHorizontal3View audio1x3View = (AudioHorizontal3View)ViewHolder.get(getCardRootView(), R.id.audio_1x3_v);
        audio1x3View.setVisibility(View.VISIBLE);

        if (displayItems.size() >= mDispaly){
          audio1x3View.setBookInfo(displayItems, mDispaly, FeedCardCoverTagUtil.AUDIO_COVER_TAG);
          audio1x3View.setAudioOnClickListener(displayItems, getEvnetListener());
          audio1x3View.setOnItemClickListener(new AudioHorizontal3View.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
              // position indexes displayItems as it is when the click happens, so it refers to the
              // latest bind.
              statBookClick(displayItems.get(position), position);
            }
          });
        }else {
          audio1x3View.setVisibility(View.GONE);
        }
      }else {
        container.setVisibility(View.GONE);
      }
    }else {
      container.setVisibility(View.GONE);
      titleView.setVisibility(View.GONE);
    }

    cardExposure();
  }

  @Override
  public boolean parseData(JSONObject jSONObject) throws Exception {
    super.parseData(jSONObject);
    mServerTitle = jSONObject.optString("title");
    mPromotionName = jSONObject.optString("subtitle");

    JSONArray array = jSONObject.optJSONArray("lbookList");
    jumpUrl = jSONObject.optString("qurl");
    moreType = jSONObject.optInt("more");
    if (array != null) {
      int length = array.length();
      // mDispaly is min(length, 3): five items give 3 and two give 2. An empty array sets 0 and
      // returns false, leaving the earlier items in the list.
      mDispaly = length <= maxDisplayCount ? length : maxDisplayCount;
      if (length > 0) {
        if (getItemList() != null) {
          getItemList().clear();
        }
        
        for (int i = 0; i < length; i++) {
          JSONObject object = array.getJSONObject(i);
          AudioBookItem item = new AudioBookItem();
          item.parseData(object);
          this.addItem(item);
          // itemOrigin is only assigned while empty, so it keeps the first non-empty origin
          // parsed.
          if (TextUtils.isEmpty(itemOrigin)) {
            itemOrigin = item.getOrigin();
          }
        }
        // The super call cleared displayIndexes, so this takes the fresh pick over all items.
        shuffleDisplayIndexes(true);
        return true;
      }
    }
    return false;
  }

  @Override
  public int getResLayoutId() {
    return R.layout.audio_horizontal3_card;
  }
}
