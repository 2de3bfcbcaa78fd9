/*
 * Editor-recommendation block showing an author line, a summary and up to three cover images from
 * an EditorRecommendModel. After binding, it reports the model to the statistics agent. The
 * generic setViewData casts its argument to EditorRecommendModel, so any other IComponentData type
 * throws ClassCastException.
 */
package com.qq.reader.module.bookstore.qnative.card.bookview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.model.EditorRecommendModel;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.qq.reader.view.IComponentData;
import com.qq.reader.view.IComponentView;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.YWImageLoader;

public class EditorRecommendBookView extends HookLinearLayout implements IComponentView {

    public EditorRecommendBookView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.qr_layout_category_editor_recommend,this,true);
    }

    @Override
    public void setViewData(IComponentData data) {
        setViewData((EditorRecommendModel)data);
    }

    public void setViewData(EditorRecommendModel model){
        TextView name = ViewHolder.findCachedView(this, R.id.classify_book_name);
        TextView des = ViewHolder.findCachedView(this, R.id.classify_book_des);

        ImageView cover1 = ViewHolder.findCachedView(this, R.id.classify_cover_left);
        ImageView cover2 = ViewHolder.findCachedView(this, R.id.classify_cover_center);
        ImageView cover3 = ViewHolder.findCachedView(this, R.id.classify_cover_right);

        // An empty author or summary keeps whatever text the view already showed, rather than
        // clearing it.
        if(!TextUtils.isEmpty(model.author)){
            name.setText(model.author);
        }

        if(!TextUtils.isEmpty(model.summary)){
            des.setText(model.summary);
        }

        // Entries of tags are loaded as image URLs into the left, centre and right covers in
        // order. Entries past the third are skipped. With fewer than three entries, the remaining
        // covers keep their previous images; for example, two tags fill only the left and centre
        // covers.
        if(model.tags != null){
            for(int i = 0 ;i < model.tags.length;i++){
                if(i == 0){
                    YWImageLoader.displayImageWithConfig(cover1, model.tags[i],
                            YWImageOptionUtil.getInstance().bookStoreCoverConfig());
                }else if(i == 1){
                    YWImageLoader.displayImageWithConfig(cover2, model.tags[i],
                            YWImageOptionUtil.getInstance().bookStoreCoverConfig());
                }else if(i == 2){
                    YWImageLoader.displayImageWithConfig(cover3, model.tags[i],
                            YWImageOptionUtil.getInstance().bookStoreCoverConfig());
                }
            }
        }
        // Tracking runs after binding, even when the fields above were left unchanged.
        EventTrackAgent.trackViewData(this,model);
    }
}
