/*
 * Shows eight books from a "content" object in one card. parseData reads the title, qurl and cid,
 * then appends every non-null bookList entry to books as a Book, and accepts the card only when at
 * least eight books were collected. attachView fills the eight fixed slots, starting at startIndex
 * and wrapping to the front of the list, and gives each book a click that records a stat and opens
 * its detail page. It shows the more view only when qurl is set. shownBooks is rebuilt during the
 * slot loop and read by reportExposure, so the exposure report has to come after the loop.
 */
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

public class FeedFirstPage8HorBooksGroupCard extends FeedBaseCard
  implements CardChangeListener
{
  /**
   * Index of the book bound to slot 0; each later slot takes the next book, wrapping to 0 at the
   * end of books.
   */
  private int startIndex;
  /**
   * Cover mode: 0 uses UniteCover.getCoverUrl and a score view, 2 uses the Adapter cover URL and a
   * type icon; any other value leaves both views' visibility alone and loads an empty URL.
   */
  private int coverType = 0;
  /**
   * Holds only the slot views of the latest attach, because attachView clears it first.
   */
  private ArrayList<View> itemViews = new ArrayList();
  /**
   * Slot j of the loop binds to itemContainerIds[j], so the loop bound of 8 has to match this
   * length.
   */
  private int[] itemContainerIds = { R.id.ll_1_include, R.id.ll_2_include, R.id.ll_3_include, R.id.ll_4_include, R.id.ll_5_include, R.id.ll_6_include, R.id.ll_7_include, R.id.ll_8_include };
  /**
   * The books bound during the last attach, in slot order; reportExposure builds its event from
   * this list.
   */
  private List<Book> shownBooks = new ArrayList();
  /**
   * Every parsed book in JSON order, with null entries skipped; parseData appends to it and does
   * not clear it.
   */
  private List<Book> books = new ArrayList();

  public FeedFirstPage8HorBooksGroupCard(NativeBasePage bindPage, String cardId)
  {
    super(bindPage, cardId);
  }

  private void reportExposure()
  {
    // Builds one "bid:1|alg|" entry per shown book, joined by commas; books 10 (alg "a") and 20
    // (alg "b") give "10:1|a|,20:1|b|". A book without stat_params has a null alg, which
    // StringBuilder writes as "null". An empty list still commits an event with an empty value.
    int j = this.shownBooks.size();
    StringBuilder exposure = new StringBuilder();
    for (int i = 0; i < j; i++)
    {
      Book book = shownBooks.get(i);
      long bookId = book.bid;
      String bookAlg = book.alg;
      if (i == 0)
      {
        exposure.append(bookId).append(":").append(1).append("|").append(bookAlg).append("|");
        continue;
      }
      exposure.append(",").append(bookId).append(":").append(1).append("|").append(bookAlg).append("|");
    }
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("event_feed_exposure", exposure.toString());
    StatisticsManager.getInstance().commitEvent("event_feed_exposure", params);
  }

  @Override
  public void attachView()
  {
    statColumnExposure();
    ((CardTitle)ViewHolder.findCachedView(getCardRootView(), R.id.card_title)).setCardTitle(0, this.mTitle, "", null);
    // Cleared so the slot list never mixes views from an earlier attach.
    if (this.itemViews.size() > 0)
      this.itemViews.clear();
    // Shows the first container only with eight or more books, which is also the count parseData
    // requires.
    if (this.books.size() >= 8)
      ViewHolder.findCachedView(getCardRootView(), R.id.ll_container_1).setVisibility(View.VISIBLE);
    else
      ViewHolder.findCachedView(getCardRootView(), R.id.ll_container_1).setVisibility(View.GONE);
    this.shownBooks.clear();
    // Books are shown starting at startIndex, wrapping around the list
    int i = this.startIndex;
    // Always fills eight slots; the wrap repeats books when fewer are present, so 3 books from
    // index 0 fill slots with 0,1,2,0,1,2,0,1.
    for (int j = 0; j < 8; j++)
    {
      final Book book = this.books.get(i);
      ViewGroup itemView = (ViewGroup)ViewHolder.findCachedView(getCardRootView(), this.itemContainerIds[j]);
      this.itemViews.add(itemView);
      ImageView coverView = (ImageView)ViewHolder.findCachedView(itemView, com.xx.pay.R.id.iv_cover);
      TextView nameView = (TextView)ViewHolder.findCachedView(itemView, R.id.tv_bk_name);
      TextView authorView = (TextView)ViewHolder.findCachedView(itemView, R.id.tv_bk_des);
      TextView scoreView = (TextView)ViewHolder.findCachedView(itemView, R.id.feed_books_score);
      ImageView typeIconView = (ImageView)ViewHolder.findCachedView(itemView, R.id.type_icon);
      ImageView coverTagView = (ImageView)ViewHolder.findCachedView(itemView, R.id.concept_cover_tag);
      switch (this.coverType)
      {
      case 0:
        typeIconView.setVisibility(View.GONE);
        scoreView.setVisibility(View.VISIBLE);
        break;
      case 2:
        typeIconView.setVisibility(View.VISIBLE);
        scoreView.setVisibility(View.GONE);
        break;
      default:
        break;
      }
      // Books from parseData are non-null, so the hidden-slot branch only runs if a null is placed
      // in books.
      if (book != null)
      {
        // Exposure uses the slot index j, while a click reports book.position, the index in the
        // JSON array.
        statItemExposure("bid", String.valueOf(book.bid), j);
        itemView.setVisibility(View.VISIBLE);
        int type = this.coverType;
        String coverUrl = type == 0 ? UniteCover.getCoverUrl(book.bid) : type == 2 ? UniteCover.Adapter.getCoverUrl(book.bid) : "";
        YWImageLoader.displayImageWithConfig(coverView, coverUrl, YWImageOptionUtil.getInstance().defaultConfig());
        String bookTitle = book.title;
        // Titles longer than six characters keep their first five plus "..."; an eight-character
        // title becomes five characters and "...", while a six-character one is kept whole.
        if ((!TextUtils.isEmpty(bookTitle)) && (bookTitle.length() > 6))
        {
          String shortTitle = bookTitle.substring(0, 5);
          bookTitle = shortTitle + "...";
        }
        nameView.setText(bookTitle);
        authorView.setText(book.author);
        // Hides the score for every bound book, overriding the VISIBLE set for cover type 0.
        scoreView.setVisibility(View.GONE);
        int tag = book.coverTag;
        FeedCardCoverTagUtil.setCoverTag(coverTagView, tag, FeedCardCoverTagUtil.DEFAULT_STYLE);
        itemView.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View view)
          {
            FeedFirstPage8HorBooksGroupCard.this.statItemClick("bid", String.valueOf(book.bid), book.position);
            JumpActivityUtil.goBookDetail(FeedFirstPage8HorBooksGroupCard.this.getEvnetListener().getFromActivity(), String.valueOf(book.bid), book.statParams, null, null);
            EventTrackAgent.onClick(view);
          }
        });
        this.shownBooks.add(book);
      }
      else
      {
        itemView.setVisibility(View.GONE);
      }
      // Wraps to the start so the eight slots can cycle through a shorter list.
      i++;
      if (i >= this.books.size())
        i = 0;
    }
    CardMoreView moreView = (CardMoreView)ViewHolder.findCachedView(getCardRootView(), R.id.more_view);
    // optString gives "" for a missing qurl, so the more view is hidden in that case.
    if (TextUtils.isEmpty(this.mQURL))
    {
      moreView.setVisibility(View.GONE);
    }
    else
    {
      moreView.setVisibility(View.VISIBLE);
      moreView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          try
          {
            // Position -1 marks the more link rather than a book; a failure in the jump is printed
            // and the tap is still tracked.
            FeedFirstPage8HorBooksGroupCard.this.statItemClick("jump", null, -1);
            URLCenter.excuteURL(FeedFirstPage8HorBooksGroupCard.this.getEvnetListener().getFromActivity(), FeedFirstPage8HorBooksGroupCard.this.mQURL);
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
          EventTrackAgent.onClick(view);
        }
      });
    }
    // Runs after the loop so shownBooks holds exactly the books bound in this pass.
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
      // A missing "content" makes the next line throw, which the catch turns into false.
      JSONObject content = json.optJSONObject("content");
      this.mTitle = content.optString("title");
      this.mQURL = content.optString("qurl");
      // Title, qurl and stat info are set before the books are read, so they stay set even when
      // the card is rejected.
      this.mCardStatInfo = new CardStatInfo(content.optString("cid"));
      JSONArray bookList = content.optJSONArray("bookList");
      if ((bookList != null) && (bookList.length() > 0))
      {
        int i = 0;
        while (true)
        {
          int j = bookList.length();
          if (i >= j)
            break;
          Book book = new Book();
          JSONObject bookJson = bookList.optJSONObject(i);
          // A null entry is skipped, but i still advances, so position keeps matching the JSON
          // index.
          if (bookJson != null)
          {
            book.title = bookJson.optString("title");
            book.author = bookJson.optString("author");
            book.intro = bookJson.optString("intro");
            book.cate3Name = bookJson.optString("catel3name");
            JSONObject statJson = bookJson.optJSONObject("stat_params");
            if (statJson != null)
            {
              book.alg = statJson.optString("alg");
              // The whole stat_params object is kept as a string and passed to the book detail
              // page on click.
              book.statParams = statJson.toString();
            }
            book.bid = bookJson.optLong("bid");
            book.free = bookJson.optInt("free");
            book.coverTag = FeedCardCoverTagUtil.parseCoverTag(bookJson);
            book.position = i;
            this.books.add(book);
          }
          i++;
        }
      }
      if (this.books != null)
      {
        int bookCount = this.books.size();
        // The card is accepted only with eight or more books; fewer books, or any exception, give
        // false.
        if (bookCount >= 8)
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
    return R.layout.concept_firstpage_8_pic_layout;
  }

  /**
   * Plain holder filled by parseData; position is the entry's index in the JSON bookList.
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
