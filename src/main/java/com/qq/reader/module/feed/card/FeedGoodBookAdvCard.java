/*
 * Shows a single promotional entry: a bold title with an intro, an image, a description line and a
 * tappable container. parseData copies five top-level string fields, and attachView binds them and
 * records event_C293 with type "2" on every attach. A tap opens qurl only when
 * URLCenter.isMatchQURL accepts it, and then records event_C294.
 */
package com.qq.reader.module.feed.card;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.appconfig.Config;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.feed.card.view.FeedTitleView;
import com.qq.reader.module.feed.data.impl.FeedBaseCard;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;

import org.json.JSONObject;

public class FeedGoodBookAdvCard extends FeedBaseCard
{
  private String desc;
  private final String descKey = "desc";
  private String image;
  private final String imageKey = "image";
  private String intro;
  private final String introKey = "intro";
  private String qurl;
  private final String qurlKey = "qurl";
  private String title;
  private final String titleKey = "title";

  public FeedGoodBookAdvCard(NativeBasePage bindPage, String cardId)
  {
    super(bindPage, cardId);
  }

  @Override
  public void attachView()
  {
    FeedTitleView titleView = (FeedTitleView)ViewHolder.findCachedView(getCardRootView(), R.id.title);
    titleView.setTitleBold();
    // title and intro come straight from parseData; optString makes them "" rather than null when
    // the keys are missing.
    titleView.setTitle(this.title, this.intro);
    ImageView imageView = (ImageView)ViewHolder.findCachedView(getCardRootView(), R.id.adv_img);
    TextView nameView = (TextView)ViewHolder.findCachedView(getCardRootView(), R.id.adv_name);
    YWImageLoader.displayImageWithConfig(imageView, this.image, YWImageOptionUtil.getInstance().defaultConfig());
    nameView.setText(this.desc);
    ((LinearLayout)ViewHolder.findCachedView(getCardRootView(), R.id.container_layout)).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // A qurl that does not match opens nothing and records no C294 stat, but the tap is still
        // tracked.
        if (URLCenter.isMatchQURL(FeedGoodBookAdvCard.this.qurl))
        {
          try
          {
            URLCenter.excuteURL(FeedGoodBookAdvCard.this.getEvnetListener().getFromActivity(), FeedGoodBookAdvCard.this.qurl);
            HashMap params = new HashMap();
            // "pre" is the user's preference setting turned into a string by concatenation.
            params.put("pre", Config.UserConfig.getPreference(ReaderApplication.getApplicationImp()) + "");
            params.put("type", "2");
            RDM.stat("event_C294", params, ReaderApplication.getApplicationImp());
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        }
        EventTrackAgent.onClick(view);
      }
    });
    HashMap params = new HashMap();
    params.put("pre", Config.UserConfig.getPreference(ReaderApplication.getApplicationImp()) + "");
    params.put("type", "2");
    // Exposure stat recorded on each attach, with type "2" separating this card from the two-book
    // card.
    RDM.stat("event_C293", params, ReaderApplication.getApplicationImp());
  }

  @Override
  protected boolean parseData(JSONObject json)
    throws Exception
  {
    if (json == null)
      return false;
    try
    {
      // optString does not throw, so any non-null json is accepted, with missing keys read as "".
      this.title = json.optString("title");
      this.intro = json.optString("intro");
      this.desc = json.optString("desc");
      this.image = json.optString("image");
      this.qurl = json.optString("qurl");
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  @Override
  public int getResLayoutId()
  {
    return R.layout.concept_good_book_adv;
  }
}
