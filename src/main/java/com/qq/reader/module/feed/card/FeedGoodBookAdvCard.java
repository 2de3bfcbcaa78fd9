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

/**
 * Single-image feed card. All fields come from the top level of the card JSON, not from a
 * "content" object.
 */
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

  public FeedGoodBookAdvCard(NativeBasePage paramNativeBasePage, String paramString)
  {
    super(paramNativeBasePage, paramString);
  }

  @Override
  public void attachView()
  {
    FeedTitleView localFeedTitleView = (FeedTitleView)ViewHolder.findCachedView(getCardRootView(), R.id.title);
    localFeedTitleView.setTitleBold();
    localFeedTitleView.setTitle(this.title, this.intro);
    ImageView localImageView = (ImageView)ViewHolder.findCachedView(getCardRootView(), R.id.adv_img);
    TextView localTextView = (TextView)ViewHolder.findCachedView(getCardRootView(), R.id.adv_name);
    YWImageLoader.displayImageWithConfig(localImageView, this.image, YWImageOptionUtil.getInstance().defaultConfig());
    localTextView.setText(this.desc);
    ((LinearLayout)ViewHolder.findCachedView(getCardRootView(), R.id.container_layout)).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramAnonymousView)
      {
        // Only URLs that URLCenter matches are opened and counted. The track call below runs for
        // every click.
        if (URLCenter.isMatchQURL(FeedGoodBookAdvCard.this.qurl))
        {
          try
          {
            URLCenter.excuteURL(FeedGoodBookAdvCard.this.getEvnetListener().getFromActivity(), FeedGoodBookAdvCard.this.qurl);
            HashMap localHashMap = new HashMap();
            localHashMap.put("pre", Config.UserConfig.getPreference(ReaderApplication.getApplicationImp()) + "");
            localHashMap.put("type", "2");
            // Click event. Type "2" separates this card from FeedGoodBookTwoCard, which sends "1".
            RDM.stat("event_C294", localHashMap, ReaderApplication.getApplicationImp());
          }
          catch (Exception localException)
          {
            localException.printStackTrace();
          }
        }
        EventTrackAgent.onClick(paramAnonymousView);
      }
    });
    // Exposure event, sent on every attachView and paired with event_C294 on click.
    HashMap localHashMap = new HashMap();
    localHashMap.put("pre", Config.UserConfig.getPreference(ReaderApplication.getApplicationImp()) + "");
    localHashMap.put("type", "2");
    RDM.stat("event_C293", localHashMap, ReaderApplication.getApplicationImp());
  }

  @Override
  protected boolean parseData(JSONObject paramJSONObject)
    throws Exception
  {
    if (paramJSONObject == null)
      return false;
    try
    {
      // optString turns missing keys into "", so any non-null object parses and returns true.
      this.title = paramJSONObject.optString("title");
      this.intro = paramJSONObject.optString("intro");
      this.desc = paramJSONObject.optString("desc");
      this.image = paramJSONObject.optString("image");
      this.qurl = paramJSONObject.optString("qurl");
      return true;
    }
    catch (Exception localException)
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
