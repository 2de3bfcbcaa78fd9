/*
 * Feed card that shows one image read from the first "pics" entry, with the image height derived
 * from the screen width.
 */
package com.qq.reader.module.feed.card;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.qq.reader.common.config.CommonConstant;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.feed.data.impl.FeedBaseCard;
import com.xx.reader.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedAdvCard extends FeedBaseCard
{
    
    // 按 328:109 的宽高比计算图片高度
    private int imageHeight = CommonConstant.screenWidth * 109 / 328;

    private String desc, imageUrl;

    public FeedAdvCard(NativeBasePage bindPage, String cardTitle)
    {
        super(bindPage, cardTitle);
    }

    /**
     * Always returns true. Only the first "pics" entry supplies imageUrl, which stays null when
     * the array or that entry is missing.
     */
    @Override
    public boolean parseData(JSONObject jsonObject)
    {
        desc = jsonObject.optString("desc");
        mTitle = jsonObject.optString("title");
        JSONArray imgArray = jsonObject.optJSONArray("pics");
        if(imgArray != null && imgArray.optJSONObject(0) != null){
            imageUrl = imgArray.optJSONObject(0).optString("url");
        }
        return true;
    }

    @Override
    public void attachView()
    {
        ImageView imageView = ViewHolder.get(getCardRootView(),R.id.concept_img);

        ViewGroup.LayoutParams param = imageView.getLayoutParams();
        // imageHeight is computed once at construction: a 1080-pixel screen width gives 1080 * 109
        // / 328 = 358 after integer division. The height is set before the image loads.
        param.height = imageHeight;
        imageView.setLayoutParams(param);
        setImage(imageView, imageUrl, null);

        checkClickEnable();
    }

    @Override
    public int getResLayoutId()
    {
        return R.layout.concept_adv_layout;
    }
}
