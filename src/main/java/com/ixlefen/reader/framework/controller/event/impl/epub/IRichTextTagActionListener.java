package com.ixlefen.reader.framework.controller.event.impl.epub;

import android.app.Activity;
import android.content.Context;

import format.epub.view.ZLTextElement;
import format.epub.view.ZLTextElementArea;

/**
 * The app's handling of taps on rich text in epub pages. Each method returns true when the app
 * handled the tap; otherwise the engine's own handling runs (browser, popup, image viewer).
 */
public interface IRichTextTagActionListener {

    boolean onOpenUrl(Context context, String url);

    boolean onShowAnnotation(Activity activity, int dy, ZLTextElement element, ZLTextElementArea area, String hyperlinkId);

    void onShowVideo(Activity activity, int dy, ZLTextElement element, ZLTextElementArea area, String alt);

    boolean onShowImage(Activity activity, int dy, ZLTextElement element, ZLTextElementArea area, String imageUrl);
}
