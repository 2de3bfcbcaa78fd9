/*
 * Image listener that, once an image loads, sets the wrapper's toggle delay from the GIF's frame
 * timings and then starts the rank/level-up alternation by sending message 1 to the wrapper's
 * handler.
 */
package com.qq.reader.module.sns.fansclub.views;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.ixlefen.baseutil.YWReflectUtil;
import com.ixlefen.component.imageloader.strategy.OnImageListener;

import org.jetbrains.annotations.NotNull;

class FansclubHeaderWrapper$4 implements OnImageListener
{
	FansclubHeaderWrapper wrapper;

	@Override
	public void onSuccess(@NotNull Drawable drawable)
	{
		if ((drawable instanceof GifDrawable))
		{
			GifDrawable gifDrawable = (GifDrawable)drawable;
			// Reaches the decoder by reflection through the fields frameLoader and gifDecoder to
			// read per-frame delays.
			GifDecoder gifDecoder = (GifDecoder)YWReflectUtil.getFieldValue(YWReflectUtil.getFieldValue(gifDrawable.getConstantState(), "frameLoader"), "gifDecoder");
			int count = 0;

			// total duration of all frames, doubled so the gif plays twice
			for (int i = 0; i < gifDrawable.getFrameCount(); i++)
				count += gifDecoder.getDelay(i);
			// For example three frames of 100 ms give count 300 and a delay of 600 ms; a non-GIF
			// image leaves delay unchanged.
			wrapper.delay = (2 * count);
		}
		wrapper.handler.sendEmptyMessage(1);
	}

	@Override
	public void onFail(@NotNull String s)
	{

	}
}
