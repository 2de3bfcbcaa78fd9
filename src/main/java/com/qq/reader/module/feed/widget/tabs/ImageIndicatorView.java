/*
 * Keeps the tab layout the navigator reports and the tab indices it belongs to. On each scroll it
 * works out which tab is nearer and either places itself centred on that tab, bottom-aligned with
 * it, or hides. setUrl chooses the day or night image once, when it is called.
 */
package com.qq.reader.module.feed.widget.tabs;

import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.widget.AppCompatImageView;

import com.qq.reader.common.utils.NightModeUtil;
import com.ixlefen.component.imageloader.YWImageLoader;

import java.util.List;

import net.lucode.hackware.magicindicator.FragmentContainerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

/**
 * An image indicator of the combined tab indicator: shown under the tab whenever a tab of its
 * positions is the current one. The url is "dayUrl,nightUrl"; in night mode the night image is
 * shown when there is one.
 */
public class ImageIndicatorView extends AppCompatImageView implements ICombinationIndicator {
    private List<PositionData> positions;
    private List<Integer> highlightPositions;
    private String dayUrl;
    private String nightUrl;

    public ImageIndicatorView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        setVisibility(GONE);
    }

    public void setUrl(String url) {
        // Splits at the first comma only: "a.png,b.png" gives day a.png and night b.png, while
        // "a.png" alone gives no night image.
        String[] parts = url == null ? new String[0] : url.split(",", 2);
        dayUrl = parts.length > 0 ? parts[0] : null;
        // The literal text "null" after the comma counts as no night image, so the day image is
        // shown.
        nightUrl = parts.length > 1 && !"null".equals(parts[1]) ? parts[1] : null;
        String shown = NightModeUtil.isNightMode() && !TextUtils.isEmpty(nightUrl) ? nightUrl : dayUrl;
        YWImageLoader.displayImage(this, shown);
    }

    public void setPosition(List<Integer> position) {
        this.highlightPositions = position;
    }

    @Override
    public void updatePositions(List<PositionData> positions) {
        this.positions = positions;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (positions == null || positions.isEmpty()) {
            return;
        }
        // Past the halfway point of a swipe the next tab counts as shown: position 2 with offset
        // 0.6 gives 3, with offset 0.4 gives 2.
        int shownPosition = positionOffset >= 0.5 ? position + 1 : position;
        PositionData data = FragmentContainerHelper.getImitativePositionData(positions, shownPosition);
        if (highlightPositions != null && highlightPositions.contains(shownPosition)) {
            setVisibility(VISIBLE);
            // Centres on the tab: a tab from 100 to 200 with this view 40 wide gives translationX
            // 130; the Y translation lines the image's bottom up with the tab's bottom.
            setTranslationX(data.mLeft + (data.width() - getWidth()) / 2f);
            setTranslationY(data.mBottom - getHeight());
        } else {
            setVisibility(GONE);
        }
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
