/*
 * A text view whose two constructors both run the overridable init hook, which is empty here.
 */
package com.qq.reader.widget.titler;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.qq.reader.statistics.hook.view.HookAppCompatTextView;

public class CustomTypeFaceTextView extends HookAppCompatTextView {

	public CustomTypeFaceTextView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public CustomTypeFaceTextView(Context context){
	    super(context);
	    init();
	}
	
	public void init() {
		
	}
	
	/**
	 * Drops any custom typeface and uses the platform default.
	 */
	public void setDefaultTypeFace() {
		setTypeface(Typeface.DEFAULT);
	}
 
}
