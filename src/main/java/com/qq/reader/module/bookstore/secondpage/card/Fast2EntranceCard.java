/*
 * Shows two entrances: the left image opens a film-list web page and the right image opens a
 * native category list. Labels show the film and book counts, and three covers are built from book
 * ids. parseData fills the counts and the cover id list, which attachView then binds, and each
 * cover id is reported as a book exposure.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.UniteCover;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.SecondPageBaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.YWImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fast2EntranceCard extends SecondPageBaseCard {
    private int filmCount = 0;
    private int bookCount = 0;
    /**
     * Film-list page opened by the left image.
     */
    private String filmListUrl = OldServerUrl.WEB_BASE_URL + "filmList.html?share=0&themeid=" ;
    /**
     * Native category list opened by the right image.
     */
    private String categoryUrl = "uniteqqreader://nativepage/category/list?" +
            "actionId=13121&actionTag=,-1,-1,-1,-1,6&pagestamp=1";
    public Fast2EntranceCard(NativeBasePage bindPage, String id) {
        super(bindPage, id);
    }
    /**
     * Book ids from bookCoverList, cleared and refilled on each parse; attachView reads the first
     * three.
     */
    private List<String> coverIds;
    private void reportExposure() {
        statColumnExposure();
        // Positions follow list order, so the first id reports at 0.
        if (coverIds != null && coverIds.size() > 0){
            for (int k = 0; k < coverIds.size(); k++){
                statItemExposure("bid",coverIds.get(k),k);
            }
        }
    }
    @Override
    public void attachView() {
        sequence = System.currentTimeMillis();
        ImageView imageView1 = (ImageView) ViewHolder.findCachedView(getCardRootView(),R.id.left_mast);
        ImageView imageView2 = (ImageView) ViewHolder.findCachedView(getCardRootView(),R.id.right_mast);
        TextView textView1 = (TextView) ViewHolder.findCachedView(getCardRootView(),R.id.tv_original_count);
        TextView textView2 = (TextView) ViewHolder.findCachedView(getCardRootView(),R.id.tv_library_count);
        // Count labels, for example a filmCount of 12 gives "共12期" and a bookCount of 40 gives
        // "共40册".
        textView1.setText(new StringBuilder().append("共").append(filmCount).append("期").toString());
        textView2.setText(new StringBuilder().append("共").append(bookCount).append("册").toString());

        // 封面的设置
        ImageView bandImage1 = (ImageView) ViewHolder.findCachedView(getCardRootView(),R.id.band_1_icon);
        ImageView bandImage2 = (ImageView) ViewHolder.findCachedView(getCardRootView(),R.id.band_2_icon);
        ImageView bandImage3 = (ImageView) ViewHolder.findCachedView(getCardRootView(),R.id.band_3_icon);
        // Each id is parsed as a long before its cover URL is built; attachView relies on
        // parseData having accepted at least three ids.
        YWImageLoader.displayImageWithConfig(bandImage1, UniteCover.getCoverUrl(Long.parseLong(coverIds.get(0))), YWImageOptionUtil.getInstance().defaultConfig());
        YWImageLoader.displayImageWithConfig(bandImage2, UniteCover.getCoverUrl(Long.parseLong(coverIds.get(1))), YWImageOptionUtil.getInstance().defaultConfig());
        YWImageLoader.displayImageWithConfig(bandImage3, UniteCover.getCoverUrl(Long.parseLong(coverIds.get(2))), YWImageOptionUtil.getInstance().defaultConfig());

        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failure while opening the URL is only printed, so the click tracking below
                // still runs.
                try {
                    statItemClick("jump",null,0);
                    URLCenter.excuteURL(getEvnetListener().getFromActivity(), filmListUrl);
                }catch (Exception e){
                    e.printStackTrace();
                }

                EventTrackAgent.onClick(v);
            }
        });
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jump index 1 marks the right entrance, and 0 marks the left one.
                try {
                    statItemClick("jump",null,1);
                    URLCenter.excuteURL(getEvnetListener().getFromActivity(), categoryUrl);
                }catch (Exception e){
                    e.printStackTrace();
                }
                EventTrackAgent.onClick(v);
            }
        });
        reportExposure();

    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        filmCount = json.optInt("totalFilms");
        bookCount = json.optInt("totalFilmBooks");
        // Reuses the list across parses, so stale ids never mix with new ones.
        if (coverIds == null) {
            coverIds = new ArrayList<>();
        }else {
            coverIds.clear();
        }
        JSONArray jsonArray = json.optJSONArray("bookCoverList");
        for (int k = 0; k < jsonArray.length(); k++){
            coverIds.add(jsonArray.getString(k));
        }
        // Returns true only when at least three cover ids are present. Missing counts become 0.
        return coverIds.size() >= 3;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.fast_2_entrance_layout;
    }
}
