/*
 * Shows up to two books from a top-level "content" array. parseData rebuilds books, sets mDispaly
 * to the smaller of the book count and the slot count of 2, and calls advanceIndices, so each new
 * parse moves the shown window forward by mDispaly. attachView binds one slot per entry of
 * displayIndices and points both the more view and the book items at the card URL with the shown
 * bids. It then records event_C293 and a feed exposure. displayIndices is the state shared by
 * parsing, binding, URL building and exposure, and it stays null until the first successful parse.
 */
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

public class FeedGoodBookTwoCard extends FeedBaseCard
  implements CardChangeListener
{
  /**
   * Replaced on each successful parse; a null JSON entry still adds an empty BookItem with bid 0.
   */
  private List<BookItem> books = new ArrayList();

  private final String bidKey = "bid";
  private final String authorKey = "author";
  private final String cate2NameKey = "catel2name";
  private final String cate3NameKey = "catel3name";
  /**
   * Positions in books for each shown slot; its length equals mDispaly and its values stay below
   * books.size() after each advance.
   */
  private int[] displayIndices;
  private String intro;
  private final String introKey = "intro";
  private final String itemIntroKey = "intro";
  private final String itemTitleKey = "title";
  /**
   * Two slots, which caps mDispaly and decides when the more view is shown.
   */
  private int[] itemViewIds = { R.id.book_item0, R.id.book_item1 };
  private String qurl;
  private final String qurlKey = "qurl";
  private String title;
  private final String titleKey = "title";

  private final String contentKey = "content";

  public FeedGoodBookTwoCard(NativeBasePage bindPage, String cardId)
  {
    super(bindPage, cardId);
  }

  // Card URL with the ids of the first two shown books appended
  private String buildBidUrl()
  {
    StringBuilder url = new StringBuilder();
    url.append(this.qurl);
    // With only one index, or an index past the end of books, just qurl is returned; qurl "x" with
    // shown bids 5 and 7 gives "x&bids=5,7".
    if ((this.displayIndices.length >= 2) && (this.displayIndices[0] < this.books.size()) && (this.displayIndices[1] < this.books.size()))
    {
      url.append("&bids=");
      url.append(this.books.get(this.displayIndices[0]).bid);
      url.append(",");
      url.append(this.books.get(this.displayIndices[1]).bid);
    }
    return url.toString();
  }

  // Moves each shown index forward by mDispaly (wrapping), or sets 0..mDispaly-1 on first use
  private void advanceIndices()
  {
    if ((this.displayIndices != null) && (this.displayIndices.length == this.mDispaly))
    {
      for (int i = 0; i < this.mDispaly; i++)
      {
        // With 5 books and mDispaly 2 the windows run [0,1], [2,3], [4,0], [1,2], since 5 wraps to
        // 0 and 6 wraps to 1; with 2 books the window stays [0,1].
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

  private void reportExposure()
  {
    // Each index must be inside books, which advanceIndices keeps after every parse.
    int shownCount = this.displayIndices.length;
    StringBuilder exposure = new StringBuilder();
    for (int j = 0; j < shownCount; j++)
    {
      BookItem book = this.books.get(this.displayIndices[j]);
      long bookId = book.bid;
      String bookAlg = book.alg;
      // Same "bid:1|alg|" format as the other feed cards, with no comma before the first entry.
      if (j == 0)
        exposure.append(bookId).append(":").append(1).append("|").append(bookAlg).append("|");
      else
        exposure.append(",").append(bookId).append(":").append(1).append("|").append(bookAlg).append("|");
    }
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("event_feed_exposure", exposure.toString());
    StatisticsManager.getInstance().commitEvent("event_feed_exposure", params);
  }

  @Override
  public void attachView()
  {
    FeedTitleView titleView = (FeedTitleView)ViewHolder.findCachedView(getCardRootView(), R.id.title);
    titleView.setTitleBold();
    titleView.setTitle(this.title, this.intro);
    CardMoreView moreView = (CardMoreView)ViewHolder.findCachedView(getCardRootView(), R.id.more_view);
    // The more listener is set before the early return, so it exists even when no books are bound.
    moreView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        try
        {
          String url = FeedGoodBookTwoCard.this.buildBidUrl();
          URLCenter.excuteURL(FeedGoodBookTwoCard.this.getEvnetListener().getFromActivity(), url);
          HashMap params = new HashMap();
          params.put("pre", Config.UserConfig.getPreference(ReaderApplication.getApplicationImp()) + "");
          params.put("type", "1");
          RDM.stat("event_C294", params, ReaderApplication.getApplicationImp());
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        EventTrackAgent.onClick(view);
      }
    });
    // Before the first successful parse nothing is bound, and neither the C293 stat nor the
    // exposure is recorded.
    if ((this.displayIndices == null) || (this.displayIndices.length == 0))
      return;
    int shownCount = this.displayIndices.length;
    // Made visible only when both slots are used; with one book the layout's own visibility is
    // left unchanged.
    if (shownCount == this.itemViewIds.length)
      moreView.setVisibility(View.VISIBLE);
    ViewGroup container = (ViewGroup)ViewHolder.findCachedView(getCardRootView(), R.id.ll_container);
    // Runs at most twice, because mDispaly never exceeds itemViewIds.length.
    for (int j = 0; j < this.displayIndices.length; j++)
    {
      ViewGroup itemView = (ViewGroup)ViewHolder.findCachedView(container, this.itemViewIds[j]);
      itemView.setVisibility(View.VISIBLE);
      ImageView coverView = (ImageView)ViewHolder.findCachedView(itemView, com.xx.pay.R.id.iv_cover);
      ImageView coverTagView = (ImageView)ViewHolder.findCachedView(itemView, R.id.concept_cover_tag);
      TextView nameView = (TextView)ViewHolder.findCachedView(itemView, R.id.book_name);
      TextView authorView = (TextView)ViewHolder.findCachedView(itemView, R.id.book_author);
      TextView cate2View = (TextView)ViewHolder.findCachedView(itemView, R.id.book_cate2);
      TextView cate3View = (TextView)ViewHolder.findCachedView(itemView, R.id.book_cate3);
      TextView introView = (TextView)ViewHolder.findCachedView(itemView, R.id.book_info);
      BookItem book = this.books.get(this.displayIndices[j]);
      // parseData adds a BookItem for every position, so this skip only applies if a null is
      // placed in books.
      if (book == null)
        continue;
      itemView.setVisibility(View.VISIBLE);
      YWImageLoader.displayImageWithConfig(coverView, UniteCover.getCoverUrl(book.bid), YWImageOptionUtil.getInstance().defaultConfig());
      nameView.setText(book.title);
      authorView.setText(book.author);
      // With no second-level category, the third level shows alone when present; "AB" with "CD"
      // shows both; "ABC" hides the third level.
      if (TextUtils.isEmpty(book.cate2Name))
      {
        cate2View.setVisibility(View.GONE);
        if (TextUtils.isEmpty(book.cate3Name))
        {
          cate3View.setVisibility(View.GONE);
        }
        else
        {
          cate3View.setVisibility(View.VISIBLE);
          cate3View.setText(book.cate3Name);
        }
      }
      else
      {
        cate2View.setVisibility(View.VISIBLE);
        cate2View.setText(book.cate2Name);
        // The third-level category is only shown next to short second-level ones
        if (book.cate2Name.length() <= 2)
        {
          // optString never yields null here; the length test hides third-level names longer than
          // two characters.
          if ((book.cate3Name != null) && (book.cate3Name.length() <= 2))
          {
            cate3View.setVisibility(View.VISIBLE);
            cate3View.setText(book.cate3Name);
          }
          else
          {
            cate3View.setVisibility(View.GONE);
          }
        }
        else
        {
          cate3View.setVisibility(View.GONE);
        }
      }
      introView.setText(book.intro);
      int tag = book.coverTag;
      FeedCardCoverTagUtil.setCoverTag(coverTagView, tag, FeedCardCoverTagUtil.DEFAULT_STYLE);
      itemView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          try
          {
            // A book tap opens the same card URL as the more view, not the book's own page.
            String url = FeedGoodBookTwoCard.this.buildBidUrl();
            URLCenter.excuteURL(FeedGoodBookTwoCard.this.getEvnetListener().getFromActivity(), url);
            HashMap params = new HashMap();
            params.put("pre", Config.UserConfig.getPreference(ReaderApplication.getApplicationImp()) + "");
            params.put("type", "1");
            RDM.stat("event_C294", params, ReaderApplication.getApplicationImp());
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
          EventTrackAgent.onClick(view);
        }
      });
    }
    HashMap params = new HashMap();
    params.put("pre", Config.UserConfig.getPreference(ReaderApplication.getApplicationImp()) + "");
    params.put("type", "1");
    RDM.stat("event_C293", params, ReaderApplication.getApplicationImp());
    // Exposure runs after the slots are bound, using the same displayIndices.
    reportExposure();
  }

  @Override
  protected boolean parseData(JSONObject json)
    throws Exception
  {
    if (json == null)
      return false;
    try
    {
      // Unlike the other feed cards, "content" is the book array itself, and the title fields sit
      // at the top level.
      JSONArray bookArray = json.optJSONArray("content");
      if ((bookArray != null) && (bookArray.length() > 0))
      {
        // Cleared only when a non-empty array arrives; a missing or empty array returns false and
        // keeps the previous books and indices.
        this.books.clear();
        for (int i = 0; i < bookArray.length(); i++)
        {
          BookItem book = new BookItem();
          JSONObject bookJson = bookArray.optJSONObject(i);
          if (bookJson != null)
          {
            book.title = bookJson.optString("title");
            book.bid = bookJson.optLong("bid");
            book.author = bookJson.optString("author");
            book.cate2Name = bookJson.optString("catel2name");
            book.cate3Name = bookJson.optString("catel3name");
            book.intro = bookJson.optString("intro");
            JSONObject statParams = bookJson.optJSONObject("stat_params");
            if (statParams != null)
              book.alg = statParams.optString("alg");
            book.coverTag = FeedCardCoverTagUtil.parseCoverTag(bookJson);
          }
          this.books.add(book);
        }
        int bookCount = this.books.size();
        int slotCount = this.itemViewIds.length;
        // One book gives mDispaly 1; five books give 2, the slot count.
        this.mDispaly = bookCount < slotCount ? this.books.size() : slotCount;
        // Must run after books and mDispaly are set, since it reads both to size and wrap the
        // indices.
        advanceIndices();
        this.title = json.optString("title");
        this.intro = json.optString("intro");
        this.qurl = json.optString("qurl");
        return true;
      }
    }
    catch (Exception e)
    {
    }
    return false;
  }

  @Override
  public int getResLayoutId()
  {
    return R.layout.concept_good_book_two;
  }

  /**
   * Per-book fields copied from one content entry; alg stays null without stat_params.
   */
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
