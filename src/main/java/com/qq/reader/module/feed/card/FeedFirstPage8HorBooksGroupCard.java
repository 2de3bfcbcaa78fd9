package com.qq.reader.module.feed.card;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.stat.newstat.model.CardStatInfo;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.UniteCover;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.impl.CardTitle;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.feed.card.view.CardMoreView;
import com.qq.reader.module.feed.data.impl.CardChangeListener;
import com.qq.reader.module.feed.data.impl.FeedBaseCard;
import com.qq.reader.module.feed.util.FeedCardCoverTagUtil;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.YWImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Feed card that shows eight books in eight fixed slots. parseData accepts it only when at least
 * eight books were parsed.
 */
public class FeedFirstPage8HorBooksGroupCard extends FeedBaseCard
  implements CardChangeListener
{
  /**
   * Index into books for the first slot. The following slots take the next books, wrapping back to
   * 0 at the end of the list.
   */
  private int startIndex;
  /**
   * 0 selects the standard cover with score text, and 2 the alternate cover with the type icon.
   * Any other value loads an empty cover URL.
   */
  private int coverType = 0;
  private ArrayList<View> itemViews = new ArrayList();
  /**
   * The order of these ids gives the slot index j used in item exposure stats.
   */
  private int[] itemContainerIds = { R.id.ll_1_include, R.id.ll_2_include, R.id.ll_3_include, R.id.ll_4_include, R.id.ll_5_include, R.id.ll_6_include, R.id.ll_7_include, R.id.ll_8_include };
  private List<Book> shownBooks = new ArrayList();
  private List<Book> books = new ArrayList();

  public FeedFirstPage8HorBooksGroupCard(NativeBasePage paramNativeBasePage, String paramString)
  {
    super(paramNativeBasePage, paramString);
  }

  /**
   * Sends one exposure event for the books bound in the last attachView. Books with bids 101 and
   * 202 and algs "a" and "b" give "101:1|a|,202:1|b|". A book without stat_params has a null alg,
   * which StringBuilder writes as "null".
   */
  private void reportExposure()
  {
    int j = this.shownBooks.size();
    StringBuilder localStringBuilder1 = new StringBuilder();
    for (int i = 0; i < j; i++)
    {
      Book localBook = shownBooks.get(i);
      long l = localBook.bid;
      String str = localBook.alg;
      if (i == 0)
      {
        localStringBuilder1.append(l).append(":").append(1).append("|").append(str).append("|");
        continue;
      }
      localStringBuilder1.append(",").append(l).append(":").append(1).append("|").append(str).append("|");
    }
    HashMap<String, String> localObject2 = new HashMap<String, String>();
    localObject2.put("event_feed_exposure", localStringBuilder1.toString());
    StatisticsManager.getInstance().commitEvent("event_feed_exposure", localObject2);
  }

  @Override
  public void attachView()
  {
    statColumnExposure();
    ((CardTitle)ViewHolder.findCachedView(getCardRootView(), R.id.card_title)).setCardTitle(0, this.mTitle, "", null);
    // attachView can run again on the same card, so views from the previous bind are dropped
    // first.
    if (this.itemViews.size() > 0)
      this.itemViews.clear();
    if (this.books.size() >= 8)
      ViewHolder.findCachedView(getCardRootView(), R.id.ll_container_1).setVisibility(0);
    else
      ViewHolder.findCachedView(getCardRootView(), R.id.ll_container_1).setVisibility(8);
    // Reset so the exposure report lists only the books bound in this pass.
    this.shownBooks.clear();
    // Books are shown starting at startIndex, wrapping around the list
    int i = this.startIndex;
    // Always fills all eight slots. With fewer than eight books the wrap repeats books, and
    // startIndex must be below books.size() or get throws.
    for (int j = 0; j < 8; j++)
    {
      final Book localBook = this.books.get(i);
      ViewGroup localView1 = (ViewGroup)ViewHolder.findCachedView(getCardRootView(), this.itemContainerIds[j]);
      this.itemViews.add(localView1);
      ImageView localImageView1 = (ImageView)ViewHolder.findCachedView(localView1, com.xx.pay.R.id.iv_cover);
      TextView localTextView1 = (TextView)ViewHolder.findCachedView(localView1, R.id.tv_bk_name);
      TextView localTextView2 = (TextView)ViewHolder.findCachedView(localView1, R.id.tv_bk_des);
      TextView localTextView3 = (TextView)ViewHolder.findCachedView(localView1, R.id.feed_books_score);
      ImageView localImageView2 = (ImageView)ViewHolder.findCachedView(localView1, R.id.type_icon);
      ImageView localImageView3 = (ImageView)ViewHolder.findCachedView(localView1, R.id.concept_cover_tag);
      switch (this.coverType)
      {
      case 0:
        localImageView2.setVisibility(8);
        localTextView3.setVisibility(0);
        break;
      case 2:
        localImageView2.setVisibility(0);
        localTextView3.setVisibility(8);
        break;
      default:
        break;
      }
      if (localBook != null)
      {
        statItemExposure("bid", String.valueOf(localBook.bid), j);
        localView1.setVisibility(0);
        int m = this.coverType;
        String str1 = m == 0 ? UniteCover.getCoverUrl(localBook.bid) : m == 2 ? UniteCover.Adapter.getCoverUrl(localBook.bid) : "";
        YWImageLoader.displayImageWithConfig(localImageView1, str1, YWImageOptionUtil.getInstance().defaultConfig());
        String str2 = localBook.title;
        // Titles longer than six characters keep five characters plus an ellipsis, so "ABCDEFG"
        // becomes "ABCDE...". A six-character title stays whole.
        if ((!TextUtils.isEmpty(str2)) && (str2.length() > 6))
        {
          String str3 = str2.substring(0, 5);
          str2 = str3 + "...";
        }
        localTextView1.setText(str2);
        localTextView2.setText(localBook.author);
        localTextView3.setVisibility(8);
        int n = localBook.coverTag;
        FeedCardCoverTagUtil.setCoverTag(localImageView3, n, FeedCardCoverTagUtil.DEFAULT_STYLE);
        localView1.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View paramAnonymousView)
          {
            // Click stats use the book's index in the JSON array, while exposure stats use the
            // slot index j.
            FeedFirstPage8HorBooksGroupCard.this.statItemClick("bid", String.valueOf(localBook.bid), localBook.position);
            JumpActivityUtil.goBookDetail(FeedFirstPage8HorBooksGroupCard.this.getEvnetListener().getFromActivity(), String.valueOf(localBook.bid), localBook.statParams, null, null);
            EventTrackAgent.onClick(paramAnonymousView);
          }
        });
        this.shownBooks.add(localBook);
      }
      else
      {
        localView1.setVisibility(8);
      }
      i++;
      if (i >= this.books.size())
        i = 0;
    }
    CardMoreView localCardMoreView = (CardMoreView)ViewHolder.findCachedView(getCardRootView(), R.id.more_view);
    // optString gives "" for a missing qurl, so the more view is hidden in that case.
    if (TextUtils.isEmpty(this.mQURL))
    {
      localCardMoreView.setVisibility(8);
    }
    else
    {
      localCardMoreView.setVisibility(0);
      localCardMoreView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View paramAnonymousView)
        {
          try
          {
            FeedFirstPage8HorBooksGroupCard.this.statItemClick("jump", null, -1);
            URLCenter.excuteURL(FeedFirstPage8HorBooksGroupCard.this.getEvnetListener().getFromActivity(), FeedFirstPage8HorBooksGroupCard.this.mQURL);
          }
          catch (Exception localException)
          {
            localException.printStackTrace();
          }
          EventTrackAgent.onClick(paramAnonymousView);
        }
      });
    }
    // Must run after the loop, which is what fills shownBooks.
    reportExposure();
  }

  @Override
  protected boolean parseData(JSONObject paramJSONObject)
    throws Exception
  {
    if (paramJSONObject == null)
      return false;
    try
    {
      // A missing "content" object makes the next line throw. The catch turns that into a false
      // result.
      JSONObject jSONObject = paramJSONObject.optJSONObject("content");
      this.mTitle = jSONObject.optString("title");
      this.mQURL = jSONObject.optString("qurl");
      this.mCardStatInfo = new CardStatInfo(jSONObject.optString("cid"));
      JSONArray jSONArray = jSONObject.optJSONArray("bookList");
      if ((jSONArray != null) && (jSONArray.length() > 0))
      {
        int i = 0;
        while (true)
        {
          int j = jSONArray.length();
          if (i >= j)
            break;
          Book localBook = new Book();
          JSONObject localJSONObject1 = jSONArray.optJSONObject(i);
          // Null entries are skipped but i still advances, so position keeps the original array
          // index and can have gaps.
          if (localJSONObject1 != null)
          {
            localBook.title = localJSONObject1.optString("title");
            localBook.author = localJSONObject1.optString("author");
            localBook.intro = localJSONObject1.optString("intro");
            localBook.cate3Name = localJSONObject1.optString("catel3name");
            JSONObject localJSONObject2 = localJSONObject1.optJSONObject("stat_params");
            if (localJSONObject2 != null)
            {
              localBook.alg = localJSONObject2.optString("alg");
              localBook.statParams = localJSONObject2.toString();
            }
            // optLong gives 0 when bid is missing.
            localBook.bid = localJSONObject1.optLong("bid");
            localBook.free = localJSONObject1.optInt("free");
            localBook.coverTag = FeedCardCoverTagUtil.parseCoverTag(localJSONObject1);
            localBook.position = i;
            this.books.add(localBook);
          }
          i++;
        }
      }
      // Fewer than eight books rejects the card, since attachView binds eight slots from this
      // list.
      if (this.books != null)
      {
        int k = this.books.size();
        if (k >= 8)
          return true;
      }
    }
    catch (Exception localException)
    {
    }
    return false;
  }

  @Override
  public int getResLayoutId()
  {
    return R.layout.concept_firstpage_8_pic_layout;
  }

  /**
   * One parsed bookList entry. position is its index in the JSON array.
   */
  private class Book
  {
    String alg;
    String author;
    long bid;
    String cate3Name;
    int coverTag;
    int free;
    String intro;
    int position;
    String statParams;
    String title;

    private Book()
    {
    }
  }
}
