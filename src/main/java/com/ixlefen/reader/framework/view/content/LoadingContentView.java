/*
 * Placeholder page shown while a chapter loads: a chapter title pinned near the top-left and a
 * centered loading text, both drawn with the reader's configured font. The title prefers the name
 * the chapter manager reports for the current page's chapter, falls back to a name set directly,
 * and is cut to twenty characters.
 */
package com.ixlefen.reader.framework.view.content;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixlefen.reader.engine.common.FontEntity;
import com.ixlefen.reader.framework.config.ReaderSetting;
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;
import com.ixlefen.reader.framework.utils.DPUtil;

public class LoadingContentView extends BaseContentView {

    private TextView chapterNameView;
    private TextView loadingView;

    private TextPaint textPaint;

    /**
     * Fallback title used when no chapter manager name is available; it starts empty.
     */
    private String chapterName = "";

    public LoadingContentView(Context context, ReaderSetting readerSetting) {
        super(context, readerSetting);
        initViews(context);
    }

    @Override
    protected void onInit() {
        super.onInit();

		FontEntity font = readerSetting.getReaderConfig().getFontEntity();
		textPaint = new TextPaint();
		textPaint.setTypeface(font.getTypeface());
		// The config's scale value is used directly as the text size in pixels.
		textPaint.setTextSize(readerSetting.getReaderConfig().getScale());
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;

        // A non-empty manager name for the current page still wins over the value set here.
        chapterNameView.setText(getFormattedChapterName());
    }


    @Override
    public void setPageInfo(ReadPageInfo pageInfo) {
        super.setPageInfo(pageInfo);
        chapterNameView.setText(getFormattedChapterName());
    }

    private String getFormattedChapterName() {

        String chapterName = "";
        // A missing page info or chapter manager leaves the name empty, so the fallback applies.
        if (pageInfo != null) {
            long chapterId = pageInfo.getChapterId();
            if (chapterManager != null) {
                chapterName = chapterManager.getChapterName(chapterId);
            }
        }
        if(TextUtils.isEmpty(chapterName)){
            chapterName = this.chapterName;
        }

        // 章节名称长度，若超过指定字符，截取处理
        int totalLength = 20;
        // Example: a 25-character name becomes its first 20 characters plus "...", 23 in total; a
        // name of exactly 20 characters stays unchanged.
        if (!TextUtils.isEmpty(chapterName) && chapterName.length() > totalLength) {
            chapterName = chapterName.substring(0, totalLength) + "...";
        }
        return chapterName;
    }

    private void initViews(Context context) {

        // 章节名称
        chapterNameView = new TextView(context);

        // loading
        loadingView = new TextView(context);

        addView(chapterNameView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(loadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Copies the shared paint's typeface and size into each text view's own paint.
        chapterNameView.getPaint().set(textPaint);
        loadingView.getPaint().set(textPaint);
        loadingView.setText("正在加载...");

        // addView converted the generic params to FrameLayout.LayoutParams, which is why this cast
        // succeeds and why margins and gravity can be set.
        FrameLayout.LayoutParams chapterLayoutParams = (FrameLayout.LayoutParams) chapterNameView.getLayoutParams();
        chapterLayoutParams.topMargin = DPUtil.dp2px(getContext(), 20.0F);
        chapterLayoutParams.leftMargin = DPUtil.dp2px(getContext(), 20.0F);
        chapterNameView.setLayoutParams(chapterLayoutParams);

        FrameLayout.LayoutParams loadingLayoutParam  = (FrameLayout.LayoutParams) loadingView.getLayoutParams();
        loadingLayoutParam.gravity = Gravity.CENTER;
        loadingView.setLayoutParams(loadingLayoutParam);
    }
}
