/*
 * Shows one audiobook in a large slot plus three more in a row, taken from the server's lbookList.
 * parseData fills the item list, caps mDispaly at four and picks a random selection. attachView
 * turns displayIndexes, or the first mDispaly items when they don't match, into a list: its head
 * goes to the large slot and the remaining three go to the row. The title's more link either opens
 * the qurl or, through refresh, draws a new selection from the items not currently shown. Clicks
 * and exposure are reported as RDM events tagged with itemOrigin.
 */
package com.qq.reader.module.audio.card;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.audio.model.AudioBookItem;
import com.qq.reader.module.audio.view.AudioHorizontal3View;
import com.qq.reader.module.audio.view.AudioHorizontalItemView;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.feed.util.FeedCardCoverTagUtil;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.rdm.RDM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AudioHorizontal1Plus3Card extends AudioBaseCard {

  private UnifyCardTitle titleView;
  private LinearLayout container;
  /**
   * Server's more value: 1 opens jumpUrl, 2 reshuffles the shown items, and 0 or less hides the
   * more text.
   */
  private int moreType;

  public AudioHorizontal1Plus3Card(NativeBasePage bindPage, String cardId) {
    super(bindPage, cardId);
  }

  @Override
  public void onColumnExposure() {
    HashMap<String, String> hashMap = new HashMap<>();
    hashMap.put("origin", itemOrigin);
    RDM.stat("event_B308", hashMap, ReaderApplication.getApplicationImp());
  }

  private void statMoreClick() {
    HashMap<String, String> hashMap = new HashMap<>();
    hashMap.put("origin", itemOrigin);
    RDM.stat("event_B310", hashMap, ReaderApplication.getApplicationImp());
  }

  public void bindTitleBar() {
    if (titleView != null) {
      titleView.setTitle(this.mShowTitle);
      titleView.setRightText("更多");
      titleView.setRightPartVisibility(View.VISIBLE);
      // Default handler that opens jumpUrl without an RDM stat. It stays in place when moreType is
      // 0 or less and is replaced just below otherwise.
      titleView.setRightIconClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          try {
            URLCenter.excuteURL(AudioHorizontal1Plus3Card.this.getEvnetListener().getFromActivity(),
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
            // Positive values other than 1 and 2 only record the click stats.
            switch (moreType){
              case 1:
                try {
                  URLCenter.excuteURL(AudioHorizontal1Plus3Card.this.getEvnetListener().getFromActivity(),
                      jumpUrl);
                } catch (Exception e) {
                  e.printStackTrace();
                }
                break;
              case 2:
                refresh();
                break;
            }
            statMoreClick();
            EventTrackAgent.onClick(v);
          }
        });
      }else {
        // Only the text is hidden; the right part stays visible with the default handler set
        // above.
        titleView.setRightTextVisibility(View.GONE);
      }
    }
  }

  public void statItemClick(AudioBookItem item) {
    if(item != null){
      Map<String, String> map = new HashMap<>();
      map.put("origin", item.getOrigin());
      RDM.stat("event_B309", map, ReaderApplication.getApplicationImp());
    }
  }

  @Override
  public void attachView() {
    container = (LinearLayout)ViewHolder.get(getCardRootView(), R.id.container_ll);
    container.setVisibility(View.VISIBLE);
    titleView = (UnifyCardTitle)ViewHolder.get(getCardRootView(), R.id.title_v);
    bindTitleBar();

    final List<AudioBookItem> items = new ArrayList<>();

    // The shuffled picks are used only when their count equals mDispaly; otherwise the first
    // mDispaly items in server order are shown.
    if(displayIndexes != null && mDispaly == displayIndexes.length){
      for (int i = 0; i < mDispaly; i++) {
        items.add((AudioBookItem) getItemList().get(displayIndexes[i]));
      }
    }else {
      for (int i = 0; i < mDispaly; i++) {
        items.add((AudioBookItem) getItemList().get(i));
      }
    }

    if(items.size() > 0){
      final AudioBookItem firstItem = items.get(0);
      AudioHorizontalItemView pinLayout = (AudioHorizontalItemView)ViewHolder.get(getCardRootView(), R.id.book0_v);
      // The large slot gets a square cover of 90 dp.
      pinLayout.getCover_iv().getLayoutParams().height = YWCommonUtil.dpToPx(90.0F);
      pinLayout.getCover_iv().getLayoutParams().width = YWCommonUtil.dpToPx(90.0F);
      pinLayout.setBookInfo(firstItem, FeedCardCoverTagUtil.AUDIO_COVER_TAG);
      // firstItem was captured before the head is removed from items below, so this listener keeps
      // the large slot's item.
      pinLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (getEvnetListener() != null) {
            firstItem.handleClick(getEvnetListener());
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("origin", itemOrigin);
            RDM.stat("event_B312", hashMap, ReaderApplication.getApplicationImp());
          }
          EventTrackAgent.onClick(view);
        }
      });

      AudioHorizontal3View audio1x3View = (AudioHorizontal3View)ViewHolder.get(getCardRootView(), R.id.book_layout);
      audio1x3View.setVisibility(View.VISIBLE);

      // The row is filled only when four items were picked. With three server items, mDispaly is
      // 3, the row is hidden and only the large slot shows. Removing the head leaves the three row
      // items, so click positions index into that trimmed list.
      if (items.size() >= 4){
        items.remove(0);
        audio1x3View.setBookInfo(items, mDispaly, FeedCardCoverTagUtil.AUDIO_COVER_TAG);
        audio1x3View.setAudioOnClickListener(items, getEvnetListener());
        audio1x3View.setOnItemClickListener(new AudioHorizontal3View.OnItemClickListener() {
          @Override
          public void onItemClick(int position) {
            statItemClick(items.get(position));
          }
        });
      }else {
        audio1x3View.setVisibility(View.GONE);
      }
    }else {
      container.setVisibility(View.GONE);
    }

    // Runs on every bind, including each refresh, and the base class decides whether
    // onColumnExposure fires.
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
      // mDispaly is min(length, 4): seven items give 4 and two give 2. An empty array sets 0 and
      // returns false, leaving the earlier items in the list.
      mDispaly = length <= 4 ? length : 4;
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
          // parsed, even across later parses.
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
    return R.layout.audio_1plus3_card;
  }

  @Override
  public void refresh() {
    // Passing false keeps isExpired out of the pick. The card is then rebound with a selection
    // drawn from the items outside the current one.
    shuffleDisplayIndexes(false);
    attachView();
  }
}
