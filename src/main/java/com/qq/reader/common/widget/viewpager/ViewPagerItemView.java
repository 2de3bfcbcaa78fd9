/*
 * Frame layout that shows a single image decoded from a raw resource. Both constructors call
 * initView, which inflates the ImageView, adds it as the only child and prepares decode options
 * that every decode reuses. setData then opens the given raw resource, decodes it with those
 * options and shows the result.
 */
package com.qq.reader.common.widget.viewpager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.qq.reader.statistics.hook.view.HookFrameLayout;
import com.xx.reader.R;

import java.io.IOException;
import java.io.InputStream;

public class ViewPagerItemView extends HookFrameLayout {
    
    ImageView              imageView;

    BitmapFactory.Options decodeOptions;

    private Bitmap         bitmap;

    public ViewPagerItemView( Context context ) {
        super( context );
        initView();
    }
    
    public ViewPagerItemView( Context context , AttributeSet attrs) {
        super( context , attrs );
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from( getContext() );
        // Inflated with a null parent, so layout params from the XML root are not applied before
        // addView.
        imageView = (ImageView) inflater.inflate( R.layout.help_view_pager_item , null );
        addView( imageView );
        decodeOptions = new BitmapFactory.Options();
        // RGB_565 stores two bytes per pixel and no alpha, which halves bitmap memory compared
        // with ARGB_8888.
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        decodeOptions.inPurgeable = true;
        decodeOptions.inInputShareable = true;
    }

    public void setData( int id ) {
        InputStream is = null;
        try {
            is = getContext().getResources().openRawResource( id );
            // decodeStream returns null for undecodable data, which sets the field to null and
            // skips setImageBitmap below.
            bitmap = BitmapFactory.decodeStream( is , null , decodeOptions );
        } catch ( Exception e ) {
            // 解码失败时保留上一次的图片
        } finally {
            if ( null != is ) {
                try {
                    is.close();
                } catch ( IOException e ) {
                }
            }
        }
        if ( null != bitmap ) {
            imageView.setImageBitmap( bitmap );
        }
    }
}
