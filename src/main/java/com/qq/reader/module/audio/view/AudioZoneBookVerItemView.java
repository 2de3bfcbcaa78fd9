/*
 * Binds an audio book to a row with a cover, title, intro, play count, chapter count and a divider
 * that can be hidden. setBookInfo writes the name and intro directly, shows the formatted play
 * count only when it is positive, appends the 集 suffix to the chapter count and loads the cover.
 * setDividerVisible toggles the divider independently of the book data.
 */
package com.qq.reader.module.audio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.utils.StringFormatUtil;
import com.qq.reader.module.audio.model.AudioBookItem;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.YWImageLoader;

public class AudioZoneBookVerItemView extends HookRelativeLayout {
    private TextView playCountView;
    private ImageView coverView;
    private TextView nameView;
    private TextView contentView;
    private TextView lastChapterView;

    private View dividerView;
    public AudioZoneBookVerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.audio_zone_book_ver_item, this, true);
        initViews();
    }

    private void initViews() {
        coverView = (ImageView) findViewById(R.id.cover_iv);

        nameView = (TextView) findViewById(R.id.book_name);
        contentView = (TextView) findViewById(R.id.book_content);
        playCountView = (TextView) findViewById(R.id.play_count);
        lastChapterView = (TextView) findViewById(R.id.last_chapter);

        // The divider id comes from the pay module's R class, while the other ids come from this
        // module's.
        dividerView = findViewById(com.xx.pay.R.id.divider);
    }

    public void setDividerVisible(boolean isVisible){
        dividerView.setVisibility(isVisible? VISIBLE : GONE);
    }

    public void setBookInfo(AudioBookItem bookItem){
        // The name and intro are set without empty checks, so missing text leaves blank views that
        // stay visible.
        nameView.setText(bookItem.getBookName());
        contentView.setText(bookItem.getIntro());
        /*
        播放量数字
         */
        if (bookItem.getPlayCount() > 0) {
            // A positive count is formatted and shown; zero or a negative count hides the label,
            // so a reused row does not show an old value.
            playCountView.setText(StringFormatUtil.formatCount(bookItem.getPlayCount()));
            playCountView.setVisibility(VISIBLE);
        }else{
            playCountView.setVisibility(GONE);
        }
        // The chapter count is concatenated with the suffix; for example, 12 becomes "12集" and 0
        // shows "0集".
        lastChapterView.setText(bookItem.getChapterCount()+"集");
        YWImageLoader.loadImage(coverView, bookItem.getCoverUrl(),
            YWImageOptionUtil.getInstance().defaultConfig());
    }

}
