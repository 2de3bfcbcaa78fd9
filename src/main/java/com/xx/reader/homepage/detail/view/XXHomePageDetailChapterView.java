/*
 * Inflates a fixed layout into this constraint layout when the view is built and keeps its two
 * text views, so callers can fill a chapter line and a content line through the two setters. All
 * three constructors run the same inflation and then call an empty hook that subclasses can
 * override.
 */
package com.xx.reader.homepage.detail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qq.reader.statistics.hook.view.HookConstraintLayout;
import com.xx.reader.R;

public class XXHomePageDetailChapterView extends HookConstraintLayout {
    private TextView chapterTextView;
    private TextView contentTextView;

    public XXHomePageDetailChapterView(@NonNull Context context) {
        super(context);
        initView();
    }

    public XXHomePageDetailChapterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public XXHomePageDetailChapterView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        LayoutInflater.from(getContext()).inflate(R.layout.xx_layout_homepage_detail_chapter_view,this,true);
        contentTextView=findViewById(R.id.detail_chapter_content);
        chapterTextView=findViewById(R.id.detail_chapter_chapter);
        // Called last, so an override already sees both text fields set; it runs inside this
        // class's constructor, before any subclass field initializers.
        onInitFinished();
    }

    public void onInitFinished() {

    }

    /**
     * 设置标题
     * @param chapter
     */
    public void setChapterText(String chapter){
        chapterTextView.setText(chapter);
    }

    /**
     * 设置目录内容
     * @param content
     */
    public void setContentText(String content){
        contentTextView.setText(content);
    }
}
