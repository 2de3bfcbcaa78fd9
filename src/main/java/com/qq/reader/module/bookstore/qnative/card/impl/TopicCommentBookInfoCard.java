/*
 * Shows a book summary inside a topic comment card: cover, title, type icon, and comment, fan and
 * rank counts, with a tap that opens the book's qurl. parseData first copies the JSON fields into
 * the card's fields, then attachView reads them to fill the views. The value -1 marks a count as
 * absent, and that count's views are hidden or blanked. loadCover picks the cover source from
 * bookType.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.StringFormatUtil;
import com.qq.reader.common.utils.UniteCover;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.imageloader.YWImageLoader;

import org.json.JSONObject;

public class TopicCommentBookInfoCard extends BaseCommentCard {
  private int activeRank;
  private String author;
  private long bid;
  private long commentCount;
  private String category;
  private long active;
  private long fansCount;
  private long mark;
  private int bookType;
  private String title;
  private String qurl;

  /**
   * The only constructor is protected, so it can be called only from subclasses or this package;
   * the base card receives a null page, a null type and 0.
   */
  protected TopicCommentBookInfoCard() {
    super(null, null, 0);
  }

  @Override
  public int getResLayoutId() {
    return R.layout.topic_comment_book_info;
  }

  @Override
  protected boolean parseData(JSONObject jsonObject) throws Exception {
    // A null object returns false and leaves every field unchanged. Missing keys fall back to the
    // opt defaults, 0 for numbers and "" for strings. A missing count therefore shows as "0",
    // because only an explicit -1 hides it.
    if (jsonObject == null) return false;
    activeRank = jsonObject.optInt("activeRank");
    author = jsonObject.optString("author");
    qurl = jsonObject.optString("qurl");
    category = jsonObject.optString("category");
    title = jsonObject.optString("title");
    bid = jsonObject.optLong("bid");
    fansCount = jsonObject.optLong("fansCount");
    active = jsonObject.optLong("active");
    commentCount = jsonObject.optLong("commentCount");
    mark = jsonObject.optLong("mark");
    bookType = jsonObject.optInt("bookType");
    return true;
  }

  @Override
  public void attachView() {
    // The container is looked up through the view cache on the card root, and visibility is set on
    // every bind.
    View view = ViewHolder.findCachedView(getCardRootView(), R.id.ll_origin_book_info);
    view.setVisibility(View.VISIBLE);
    bindItemViews(view);
  }

  private void bindItemViews(View view) {
    ImageView bookCover = (ImageView) view.findViewById(R.id.iv_book_cover);
    TextView bookName = (TextView) view.findViewById(R.id.tv_book_name);
    TextView bookCommentTag = (TextView) view.findViewById(R.id.tv_book_comment_tag);
    TextView bookCommentNum = (TextView) view.findViewById(R.id.tv_book_comment_num);
    TextView bookFanTag = (TextView) view.findViewById(R.id.tv_book_fans_tag);
    TextView bookFanNum = (TextView) view.findViewById(R.id.tv_book_fans_num);
    TextView bookRankTag = (TextView) view.findViewById(R.id.tv_book_rank_tag);
    TextView bookRankNum = (TextView) view.findViewById(R.id.tv_book_rank_num);
    ImageView typeIcon = (ImageView) view.findViewById(R.id.comment_book_type_icon);
    RelativeLayout originBookInfo = (RelativeLayout) view.findViewById(R.id.rl_origin_book_info);

    bookCover.setVisibility(View.VISIBLE);
    // An unknown bookType yields an empty cover URL from loadCover.
    YWImageLoader.displayImageWithConfig(bookCover, loadCover(bid, bookType),
      YWImageOptionUtil.getInstance().bookStoreCoverConfig());

    if (bookType == 3){
      typeIcon.setVisibility(View.VISIBLE);
    }else {
      typeIcon.setVisibility(View.GONE);
    }
    bookName.setText(title);
    // For comments, -1 only clears the tag text and leaves the tag view in place, whereas fans and
    // rank hide both their tag and number views.
    if (commentCount == -1) {
      bookCommentTag.setText("");
      bookCommentNum.setVisibility(View.GONE);
    } else {
      bookCommentTag.setText("书评");
      bookCommentNum.setVisibility(View.VISIBLE);
      bookCommentNum.setText(StringFormatUtil.i(commentCount));
    }
    if (fansCount == -1) {
      bookFanTag.setVisibility(View.GONE);
      bookFanNum.setVisibility(View.GONE);
    } else {
      bookFanTag.setVisibility(View.VISIBLE);
      bookFanNum.setVisibility(View.VISIBLE);
      bookFanNum.setText(StringFormatUtil.i(fansCount));
    }
    // activeRank is an int while the other counts are longs, and it goes through the same
    // formatter and -1 check.
    if (activeRank == -1) {
      bookRankTag.setVisibility(View.GONE);
      bookRankNum.setVisibility(View.GONE);
    } else {
      bookRankTag.setVisibility(View.VISIBLE);
      bookRankNum.setVisibility(View.VISIBLE);
      bookRankNum.setText(StringFormatUtil.i(activeRank));
    }

    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The URL is read when the tap happens, so a later parseData changes where the tap leads.
        // A string that is not a QURL opens nothing, but the click is still tracked.
        String url = qurl;
        if (URLCenter.isMatchQURL(url)) {
          try {
            URLCenter.excuteURL(getEvnetListener().getFromActivity(), url);
          } catch (Exception e) {
            // The exception is printed and swallowed, so the click is still recorded below.
            e.printStackTrace();
          }
        }
        EventTrackAgent.onClick(v);
      }
    });
  }

  /**
   * Type 1 uses the unified cover URL and type 2 calls Utility.z with false and 150. Type 3 calls
   * Utility.F with a 41 by 54 dp size converted to pixels, matching the type icon shown for type
   * 3. Any other type returns "".
   */
  private String loadCover(long bid, int bookType) {
    switch (bookType) {
      case 1:
        return UniteCover.getCoverUrl(bid);
      case 2:
        return Utility.z(bid, false, 150);
      case 3:
        return Utility.F(bid, YWCommonUtil.dpToPx(41.0F), YWCommonUtil.dpToPx(54.0F));
      default:
        return "";
    }
  }
}
