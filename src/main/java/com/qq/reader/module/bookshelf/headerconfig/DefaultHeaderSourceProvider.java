/*
 * Default color source for the bookshelf header, filled once at construction from app resources.
 * Keys 0 to 3 hold the reading-duration content and intro colors. Keys 4 to 8 hold the sign colors
 * and the top-icon tint.
 */
package com.qq.reader.module.bookshelf.headerconfig;

import android.content.res.Resources;
import android.util.SparseIntArray;

import com.xx.reader.R;
import com.xx.reader.ReaderApplication;

public class DefaultHeaderSourceProvider implements IHeaderSourceProvider {
    private SparseIntArray colorMap;
    public DefaultHeaderSourceProvider(){
        colorMap = new SparseIntArray();
        try {
            Resources resources = ReaderApplication.getApplicationImp().getResources();
            colorMap.put(0, resources.getColor(R.color.skin_set_bookshelf_reading_duration_content_normal_color));
            colorMap.put(1, resources.getColor(R.color.skin_set_bookshelf_reading_duration_content_colorful_color));
            colorMap.put(2, resources.getColor(R.color.skin_set_bookshelf_reading_duration_intro_biggest_color));
            colorMap.put(3, resources.getColor(R.color.skin_set_bookshelf_reading_duration_intro_unbiggest_color));

            colorMap.put(4, resources.getColor(R.color.skin_set_bookshelf_sign_normal_color));
            colorMap.put(5, resources.getColor(R.color.skin_set_bookshelf_sign_pressed_color));
            colorMap.put(6, resources.getColor(R.color.skin_set_bookshelf_sign_unenable_color));
            colorMap.put(7, resources.getColor(R.color.skin_set_bookshelf_sign_text_color));
            colorMap.put(8, resources.getColor(R.color.skin_set_bookshelf_topicon_tint_color));
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
