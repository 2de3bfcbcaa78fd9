/*
 * Chapter list row that finds its child views once in init and then offers setters that switch
 * icons on or off or recolour the title for each bind. init must run after the layout's children
 * exist, because every setter uses the fields it fills. The adapter calls init only on a freshly
 * inflated row and reuses the instance after that. Most setters set both states, but
 * setCurChapter(false) and setPurchased(true) leave the title colour as it was.
 */
package com.qq.reader.module.bookchapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.xx.reader.R;
import com.ixlefen.baseutil.YWResUtil;

public class BaseChapterAdapterItem extends HookRelativeLayout {

    /**
     * Chapter title. Its colour is written by setCurChapter, setIsDownloaded and setPurchased, so
     * whichever of these runs last decides it.
     */
    TextView titleView;

    TextView choiceView = null;

    ImageView lockIcon = null;

    TextView bookletNameView = null;

    View bookletContainer = null;

    View divider = null;

    View episodeView = null;

    View latestChapterView = null;

    public BaseChapterAdapterItem(Context context) {
        super(context);
    }

    public BaseChapterAdapterItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void hideBooklet() {
        if (bookletContainer != null) {
            bookletContainer.setVisibility(View.GONE);
        }
    }

    public void showBooklet() {
        if (bookletContainer != null) {
            bookletContainer.setVisibility(View.VISIBLE);
        }
    }


    /**
     * findViewById returns null for an id the inflated layout lacks; setLatestChapter and
     * setShowDivider check for that. The divider id comes from the pay module's R class.
     */
    public void init() {
        titleView = (TextView) findViewById(R.id.tv);
        choiceView = (TextView) findViewById(R.id.imageView_choice);
        choiceView.setVisibility(View.GONE);
        lockIcon = (ImageView) findViewById(R.id.lock);

        bookletNameView = (TextView) findViewById(R.id.bookletName);
        bookletContainer = findViewById(R.id.bookletContainer);
        divider = findViewById(com.xx.pay.R.id.divider);
        episodeView = findViewById(R.id.episode);
        latestChapterView = findViewById(R.id.latest_chapter);


        // The booklet name and its background colours are set once here rather than on every bind.
        int disabledColor = YWResUtil.getColor(getContext(), com.xx.pay.R.color.disabled_content);
        bookletNameView.setTextColor(disabledColor);

        int color = YWResUtil.getColor(getContext(), com.xx.pay.R.color.neutral_surface_medium);
        bookletContainer.setBackgroundColor(color);
    }

    /**
     * 当前章节
     *
     * @param isCurrent 是否是当前章节 是的话高亮显示
     */
    public void setCurChapter(boolean isCurrent) {
        // Only true changes the colour; false keeps whatever colour an earlier call left on the
        // title.
        if (isCurrent) {
            int color = YWResUtil.getColor(titleView.getContext(), com.xx.pay.R.color.primary_content);
            titleView.setTextColor(color);
        }
    }


    /**
     * 分集图标
     */
    public void setEpisode(boolean isEpisode) {

        if (isEpisode) {
            episodeView.setVisibility(View.VISIBLE);
        } else {
            episodeView.setVisibility(View.GONE);
        }

    }

    /**
     * 已下载文件设置不同的颜色
     */
    public void setIsDownloaded(boolean isDownloaded) {
        if (isDownloaded) {
            titleView.setTextColor(getResources().getColor(com.xx.pay.R.color.neutral_content));
        } else {
            titleView.setTextColor(getResources().getColor(com.xx.pay.R.color.disabled_content));
        }
    }

    /**
     * 对是否免费标志的设置
     *
     * @param isFree 是否是免费章节
     */
    public void setIsFree(boolean isFree) {
        // Uses the same lockIcon as setPurchased, so the later of the two calls decides its
        // visibility.
        if (isFree) {
            lockIcon.setVisibility(View.GONE);
        } else {
            lockIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 发书 最新章节
     *
     * @param isLatest 是否是最新章节
     */
    public void setLatestChapter(boolean isLatest) {
        if (latestChapterView == null) return;

        if (isLatest) {
            latestChapterView.setVisibility(View.VISIBLE);
        } else {
            latestChapterView.setVisibility(View.GONE);

        }

    }


    /**
     * 对于购买了之后 章节变色改变的设置
     *
     * @param isPurchased true表示购买了 false反之
     */
    public void setPurchased(boolean isPurchased) {

        // Purchased hides the lock and keeps the title colour. Not purchased shows the lock and
        // greys the title with the disabled colour.
        if (isPurchased) {
            lockIcon.setVisibility(View.GONE);
        } else {
            lockIcon.setVisibility(View.VISIBLE);
            titleView.setTextColor(getResources().getColor(com.xx.pay.R.color.disabled_content));
        }

    }


    /**
     * 是否显示横线　
     */
    public void setShowDivider(boolean showDivider) {
        if (divider == null) return;

        if (showDivider) {
            divider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);

        }

    }

    /**
     * A null title is ignored, so a recycled row keeps its previous text.
     */
    public void setText(String text) {
        if (text != null) {
            titleView.setText(text);
        }
    }

    public void setmBookletName(String mBookletName) {
        if (bookletNameView != null) {
            bookletNameView.setText(mBookletName);
        }
    }

}
