package com.qq.reader.module.feed.card;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.appconfig.Config;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.utils.UniteCover;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.feed.card.view.CardMoreView;
import com.qq.reader.module.feed.card.view.FeedTitleView;
import com.qq.reader.module.feed.data.impl.CardChangeListener;
import com.qq.reader.module.feed.data.impl.FeedBaseCard;
import com.qq.reader.module.feed.util.FeedCardCoverTagUtil;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.rdm.RDM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Card that shows up to two books from a longer list. Each successful parseData moves the shown
 * pair forward.
 */
public class FeedGoodBookTwoCard extends FeedBaseCard
  implements CardChangeListener
{
  private List<BookItem> books = new ArrayList();

  private final String bidKey = "bid";
  private final String authorKey = "author";
  private final String cate2NameKey = "catel2name";
  private final String cate3NameKey = "catel3name";
  /**
   * Indices into books, one per shown slot. Stays null until the first parse with a non-empty
   * content array.
   */
  private int[] displayIndices;
  private String intro;
  private final String introKey = "intro";
  private final String itemIntroKey = "intro";
  private final String itemTitleKey = "title";
  private int[] itemViewIds = { R.id.book_item0, R.id.book_item1 };
  private String qurl;
  private final String qurlKey = "qurl";
  private String title;
  private final String titleKey = "title";

  private final String contentKey = "content";

  public FeedGoodBookTwoCard(NativeBasePage paramNativeBasePage, String paramString)
  {
    super(paramNativeBasePage, paramString);
  }

  // Card URL with the ids of the first two shown books appended
  private String buildBidUrl()
  {
    StringBuilder localStringBuilder = new StringBuilder();
    localStringBuilder.append(this.qurl);
    // Bids are appended only when both indices are in range, joined with "&" onto any query
    // already in qurl. For example, qurl "x?a=1" with bids 11 and 22 gives "x?a=1&bids=11,22".
    if ((this.displayIndices.length >= 2) && (this.displayIndices[0] < this.books.size()) && (this.displayIndices[1] < this.books.size()))
    {
      localStringBuilder.append("&bids=");
      localStringBuilder.append(this.books.get(this.displayIndices[0]).bid);
      localStringBuilder.append(",");
      localStringBuilder.append(this.books.get(this.displayIndices[1]).bid);
    }
    return localStringBuilder.toString();
  }

  // Moves each shown index forward by mDispaly (wrapping), or sets 0..mDispaly-1 on first use
  private void advanceIndices()
  {
    if ((this.displayIndices != null) && (this.displayIndices.length == this.mDispaly))
    {
      for (int i = 0; i < this.mDispaly; i++)
      {
        // With five books and mDispaly 2, the indices go [0,1], [2,3], [4,0], [1,2]. Each index is
        // reduced modulo the current size, so a shorter reparsed list still yields valid indices.
        this.displayIndices[i] += this.mDispaly;
        if (this.displayIndices[i] >= this.books.size())
          this.displayIndices[i] %= this.books.size();
      }
      return;
    }
    // The array length is set here by the mDispaly of the first parse, and reset whenever it changes.
    this.displayIndices = new int[this.mDispaly];
    for (int j = 0; j < this.mDispaly; j++)
      this.displayIndices[j] = j;
  }

  /**
   * Uses the same "bid:1|alg|" list format as the eight-book card, one entry per shown index.
   */
  private void reportExposure()
  {
    int i = this.displayIndices.length;
    StringBuilder localStringBuilder = new StringBuilder();
    for (int j = 0; j < i; j++)
    {
      BookItem localBookItem = this.books.get(this.displayIndices[j]);
      long l = localBookItem.bid;
      String str = localBookItem.alg;
      if (j == 0)
        localStringBuilder.append(l).append(":").append(1).append("|").append(str).append("|");
      else
        localStringBuilder.append(",").append(l).append(":").append(1).append("|").append(str).append("|");
    }
    HashMap<String, String> localHashMap = new HashMap<String, String>();
    localHashMap.put("event_feed_exposure", localStringBuilder.toString());
    StatisticsManager.getInstance().commitEvent("event_feed_exposure", localHashMap);
  }

  @Override
  public void attachView()
  {
    FeedTitleView localFeedTitleView = (FeedTitleView)ViewHolder.findCachedView(getCardRootView(), R.id.title);
    localFeedTitleView.setTitleBold();
    localFeedTitleView.setTitle(this.title, this.intro);
    CardMoreView localCardMoreView = (CardMoreView)ViewHolder.findCachedView(getCardRootView(), R.id.more_view);
    // The listener is set before the early return below, so the more view responds even when no
    // rows are bound.
    localCardMoreView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramAnonymousView)
      {
        try
        {
          String str = FeedGoodBookTwoCard.this.buildBidUrl();
          URLCenter.excuteURL(FeedGoodBookTwoCard.this.getEvnetListener().getFromActivity(), str);
          HashMap localHashMap = new HashMap();
          localHashMap.put("pre", Config.UserConfig.getPreference(ReaderApplication.getApplicationImp()) + "");
          localHashMap.put("type", "1");
          RDM.stat("event_C294", localHashMap, ReaderApplication.getApplicationImp());
        }
        catch (Exception localException)
        {
          localException.printStackTrace();
        }
        EventTrackAgent.onClick(paramAnonymousView);
      }
    });
    // With no indices, no rows are bound and neither exposure nor event_C293 is sent.
    if ((this.displayIndices == null) || (this.displayIndices.length == 0))
      return;
    int i = this.displayIndices.length;
    // The more view is made visible only when both slots are filled.
    if (i == this.itemViewIds.length)
      localCardMoreView.setVisibility(0);
    ViewGroup localLinearLayout = (ViewGroup)ViewHolder.findCachedView(getCardRootView(), R.id.ll_container);
    for (int j = 0; j < this.displayIndices.length; j++)
    {
      ViewGroup localLinearLayout1 = (ViewGroup)ViewHolder.findCachedView(localLinearLayout, this.itemViewIds[j]);
      localLinearLayout1.setVisibility(0);
      ImageView localImageView1 = (ImageView)ViewHolder.findCachedView(localLinearLayout1, com.xx.pay.R.id.iv_cover);
      ImageView localImageView2 = (ImageView)ViewHolder.findCachedView(localLinearLayout1, R.id.concept_cover_tag);
      TextView localTextView1 = (TextView)ViewHolder.findCachedView(localLinearLayout1, R.id.book_name);
      TextView localTextView2 = (TextView)ViewHolder.findCachedView(localLinearLayout1, R.id.book_author);
      TextView localTextView3 = (TextView)ViewHolder.findCachedView(localLinearLayout1, R.id.book_cate2);
      TextView localTextView4 = (TextView)ViewHolder.findCachedView(localLinearLayout1, R.id.book_cate3);
      TextView localTextView5 = (TextView)ViewHolder.findCachedView(localLinearLayout1, R.id.book_info);
      BookItem localBookItem = this.books.get(this.displayIndices[j]);
      if (localBookItem == null)
        continue;
      localLinearLayout1.setVisibility(0);
      YWImageLoader.displayImageWithConfig(localImageView1, UniteCover.getCoverUrl(localBookItem.bid), YWImageOptionUtil.getInstance().defaultConfig());
      localTextView1.setText(localBookItem.title);
      localTextView2.setText(localBookItem.author);
      // Without a second-level category, the third-level one is shown whatever its length.
      if (TextUtils.isEmpty(localBookItem.cate2Name))
      {
        localTextView3.setVisibility(8);
        if (TextUtils.isEmpty(localBookItem.cate3Name))
        {
          localTextView4.setVisibility(8);
        }
        else
        {
          localTextView4.setVisibility(0);
          localTextView4.setText(localBookItem.cate3Name);
        }
      }
      else
      {
        localTextView3.setVisibility(0);
        localTextView3.setText(localBookItem.cate2Name);
        // The third-level category is only shown next to short second-level ones
        if (localBookItem.cate2Name.length() <= 2)
        {
          if ((localBookItem.cate3Name != null) && (localBookItem.cate3Name.length() <= 2))
          {
            localTextView4.setVisibility(0);
            localTextView4.setText(localBookItem.cate3Name);
          }
          else
          {
            localTextView4.setVisibility(8);
          }
        }
        else
        {
          localTextView4.setVisibility(8);
        }
      }
      localTextView5.setText(localBookItem.intro);
      int k = localBookItem.coverTag;
      FeedCardCoverTagUtil.setCoverTag(localImageView2, k, FeedCardCoverTagUtil.DEFAULT_STYLE);
      localLinearLayout1.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View paramAnonymousView)
        {
          try
          {
            // Every row opens the same card URL carrying both shown bids, not a URL for the
            // clicked book.
            String str = FeedGoodBookTwoCard.this.buildBidUrl();
            URLCenter.excuteURL(FeedGoodBookTwoCard.this.getEvnetListener().getFromActivity(), str);
            HashMap localHashMap = new HashMap();
            localHashMap.put("pre", Config.UserConfig.getPreference(ReaderApplication.getApplicationImp()) + "");
            localHashMap.put("type", "1");
            RDM.stat("event_C294", localHashMap, ReaderApplication.getApplicationImp());
          }
          catch (Exception localException)
          {
            localException.printStackTrace();
          }
          EventTrackAgent.onClick(paramAnonymousView);
        }
      });
    }
    // Exposure event with type "1", sent once per bind after the rows are set up.
    HashMap localHashMap = new HashMap();
    localHashMap.put("pre", Config.UserConfig.getPreference(ReaderApplication.getApplicationImp()) + "");
    localHashMap.put("type", "1");
    RDM.stat("event_C293", localHashMap, ReaderApplication.getApplicationImp());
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
      // Here "content" is the book array itself, unlike the eight-book card where it is an object.
      JSONArray localJSONArray = paramJSONObject.optJSONArray("content");
      if ((localJSONArray != null) && (localJSONArray.length() > 0))
      {
        // Cleared only when new content is present. An empty or missing array keeps the previous
        // books and returns false.
        this.books.clear();
        for (int i = 0; i < localJSONArray.length(); i++)
        {
          BookItem localBookItem = new BookItem();
          JSONObject localJSONObject = localJSONArray.optJSONObject(i);
          // Null entries still add an empty BookItem with bid 0, so list indices match array
          // indices.
          if (localJSONObject != null)
          {
            localBookItem.title = localJSONObject.optString("title");
            localBookItem.bid = localJSONObject.optLong("bid");
            localBookItem.author = localJSONObject.optString("author");
            localBookItem.cate2Name = localJSONObject.optString("catel2name");
            localBookItem.cate3Name = localJSONObject.optString("catel3name");
            localBookItem.intro = localJSONObject.optString("intro");
            JSONObject localJSONObject1 = localJSONObject.optJSONObject("stat_params");
            if (localJSONObject1 != null)
              localBookItem.alg = localJSONObject1.optString("alg");
            localBookItem.coverTag = FeedCardCoverTagUtil.parseCoverTag(localJSONObject);
          }
          this.books.add(localBookItem);
        }
        int k = this.books.size();
        int m = this.itemViewIds.length;
        // Shown slot count is the smaller of the book count and two, so one book gives 1.
        this.mDispaly = k < m ? this.books.size() : m;
        // The first parse shows indices 0..mDispaly-1, and each later parse advances them by
        // mDispaly.
        advanceIndices();
        // Top-level fields are read only when content had books.
        this.title = paramJSONObject.optString("title");
        this.intro = paramJSONObject.optString("intro");
        this.qurl = paramJSONObject.optString("qurl");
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
    return R.layout.concept_good_book_two;
  }

  private class BookItem
  {
    String alg;
    String author;
    long bid;
    String cate2Name;
    String cate3Name;
    private int coverTag;
    String intro;
    String title;

    private BookItem()
    {
    }
  }
}
