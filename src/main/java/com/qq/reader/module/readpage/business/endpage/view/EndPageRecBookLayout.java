/*
 * Shows one recommended book below the end page, with a title, cover, name, description, optional
 * tag and price or extra text, and opens its detail page on click. loadData parses the mostlike
 * object of a JSON string into an EndPageRecData only while none is held, and setData can supply
 * that data directly. refreshView then fills the views from the data, or hides the block when
 * there is none, and registers the data for exposure statistics on the clickable area.
 */
package com.qq.reader.module.readpage.business.endpage.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.common.imageloader.ImageOptionsFactory;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.BookCoverUtil;
import com.qq.reader.common.utils.CoverViewUtils;
import com.qq.reader.module.readpage.business.endpage.contract.EndPageBookInfo;
import com.qq.reader.module.readpage.business.endpage.data.EndPageRecData;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.ExposureStatistics;
import com.qq.reader.view.QRImageView;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.ImageLoadHelper;
import com.ixlefen.baseutil.YWCommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class EndPageRecBookLayout extends EndPageView
    implements View.OnClickListener, View.OnTouchListener
{

    private View baseLayout;
    private View clickLayout;
    private Context context;
    private QRImageView coverView;
    private TextView descView;
    private TextView grayTextView;
    private TextView nameView;
    private TextView redTextView;
    private TextView tagView;
    private TextView titleView;
    /**
     * Once this is set, by parsing or by setData, further loadData calls are ignored.
     */
    private EndPageRecData recData;
    EndPageBookInfo bookInfo;

    public EndPageRecBookLayout(Context context1, AttributeSet attributeset)
    {
        super(context1, attributeset);
        context = context1;
        initViews();
    }

    private void initViews()
    {
        LayoutInflater.from(context).inflate(R.layout.reader_endpage_rec_book, this);
        titleView = (TextView)findViewById(R.id.rec_title);
        coverView = (QRImageView)findViewById(R.id.iv_book_cover);
        nameView = (TextView)findViewById(R.id.book_name);
        descView = (TextView)findViewById(R.id.rec_content);
        grayTextView = (TextView)findViewById(R.id.gray_text);
        redTextView = (TextView)findViewById(R.id.red_text);
        tagView = (TextView)findViewById(R.id.tv_book_tag);
        baseLayout = findViewById(R.id.base_layout);
        clickLayout = findViewById(R.id.click_layout);
        clickLayout.setOnClickListener(this);
        // The touch listener returns false, so clicks still reach onClick.
        clickLayout.setOnTouchListener(this);
    }

    @Override
    public void loadData(String s, EndPageBookInfo endpagebookinfo)
    {
        // Data is parsed only once, so later calls, including those after setData, leave it
        // unchanged.
        if(recData != null)
        {
            return;
        }
        bookInfo = endpagebookinfo;
        try
        {
            // Invalid JSON is caught below and only printed, and a missing mostlike object leaves
            // recData null too, so refreshView hides the block.
            JSONObject jsonobject = (new JSONObject(s)).optJSONObject("mostlike");
            if(jsonobject != null)
            {
                if(recData == null)
                {
                    recData = new EndPageRecData(context);
                }
                recData.parse(jsonobject, endpagebookinfo);
            }
        }
        catch(JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
    }

    @Override
    public void refreshView()
    {
        // The bottom margin is changed in place only for LinearLayout parameters: 0 while hidden
        // and 60 dp while shown.
        ViewGroup.LayoutParams layoutparams = baseLayout.getLayoutParams();
        if(recData == null)
        {
            if(layoutparams instanceof LinearLayout.LayoutParams)
            {
                ((LinearLayout.LayoutParams)layoutparams).bottomMargin = 0;
            }
            baseLayout.setVisibility(View.GONE);
            return;
        }
        if(layoutparams instanceof LinearLayout.LayoutParams)
        {
            ((LinearLayout.LayoutParams)layoutparams).bottomMargin = YWCommonUtil.dpToPx(60F);
        }
        baseLayout.setVisibility(View.VISIBLE);
        titleView.setText(recData.getRecTitle());
        nameView.setText(recData.getBookName());
        descView.setText(recData.getRecContent());
        ImageLoadHelper.loadImage(coverView, recData.getCoverUrl(), ImageOptionsFactory.getInstance().getCoverOptions());
        CoverViewUtils.applyCoverStyle(coverView);
        coverView.setBackgroundColor(Color.parseColor("#00000000"));
        // A result of 0 hides the tag. For example, tag type 3 maps to 12 and shows the tag, while
        // type 9 maps to 0 and hides it.
        int i = getTagResId(recData.getTagType());
        if(i != 0)
        {
            tagView.setVisibility(View.VISIBLE);
            BookCoverUtil.tagHelper.applyTag(tagView, i);
        } else
        {
            tagView.setVisibility(View.GONE);
        }
        if(recData.isDiscount())
        {
            grayTextView.setVisibility(View.VISIBLE);
            redTextView.setVisibility(View.VISIBLE);
            // A discount of exactly 0 gets a fixed text. Otherwise a custom price text wins, then
            // type "1" shows a number, and any other type hides the red text while the original
            // price still shows.
            if(recData.getDiscount() == 0.0F)
            {
                redTextView.setText("\u9650\u514D");
            } else
            if(recData.isCustomPrice())
            {
                redTextView.setText(recData.getCustomPriceText());
            } else
            if(recData.getDiscountType().equals("1"))
            {
                // The discount is divided by 10. For example, 85 gives 8.5, shown as 8 because
                // values above 1 are cut to their integer part, and 5 gives 0.5, shown in full.
                float f = recData.getDiscount() / 10F;
                if(f > 1.0F)
                {
                    redTextView.setText((new StringBuilder()).append("\u9650\u65F6").append(Integer.toString((int)f)).append("\u6298").toString());
                } else
                {
                    redTextView.setText((new StringBuilder()).append("\u9650\u65F6").append(Float.toString(f)).append("\u6298").toString());
                }
            } else
            {
                redTextView.setVisibility(View.GONE);
            }
            grayTextView.setText(recData.getOriginalPriceText());
            // Strike-through for the original price
            grayTextView.getPaint().setFlags(16);
            // setFlags replaces every paint flag, so anti-aliasing has to be turned on again after
            // it.
            grayTextView.getPaint().setAntiAlias(true);
        } else
        if(!TextUtils.isEmpty(recData.getExtraText()))
        {
            grayTextView.setText(recData.getExtraText());
            grayTextView.setVisibility(View.VISIBLE);
        } else
        {
            grayTextView.setVisibility(View.GONE);
        }
        // The stat data is built before it is attached for exposure on the clickable area.
        recData.buildStatData();
        ExposureStatistics.setExposureData(clickLayout, recData);
    }

    @Override
    public void onClick(View view)
    {
        if(context != null && recData != null)
        {
            // The book id is turned into a string by concatenation, and the click is tracked even
            // when there is no data or context.
            JumpActivityUtil.goBookDetail((Activity)context, (new StringBuilder()).append("").append(recData.getBookId()).toString(), recData.getJumpStatParams(), (Bundle)null, (JumpActivityParameter)null);
        }
        EventTrackAgent.onClick(view);
    }

    @Override
    public void onVisibilityChanged(boolean flag)
    {
    }

    @Override
    public void onNightModeChanged(boolean flag)
    {
    }

    @Override
    public void onSelectedChanged(boolean flag)
    {
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionevent)
    {
        return false;
    }

    public void setData(EndPageRecData endpagerecdata)
    {
        recData = endpagerecdata;
    }

    /**
     * Maps a tag type to the id used by the tag helper, and types outside 1 to 5 give 0, which
     * refreshView treats as no tag.
     */
    protected int getTagResId(int i)
    {
        int result = 0;
        switch(i)
        {
        case 1:
            result = 16;
            break;

        case 2:
            result = 10;
            break;

        case 3:
            result = 12;
            break;

        case 4:
            result = 14;
            break;

        case 5:
            result = 11;
            break;
        }
        return result;
    }
}
