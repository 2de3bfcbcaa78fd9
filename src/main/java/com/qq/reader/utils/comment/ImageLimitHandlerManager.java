/*
 * Process-wide registry linking image-limit handlers to image tool bundles. refreshAll asks each
 * registered handler to reload its limit, and when a non-null limit comes back, every live bundle
 * whose extra data equals that handler's source id is told to refresh. Bundles are held by weak
 * reference, so they need no removal call, and cleared references are pruned during each refresh
 * pass.
 */
package com.qq.reader.utils.comment;

import android.text.TextUtils;

import com.qq.reader.common.readertask.protocol.CommentPicPermissionTask;
import com.qq.reader.common.utils.array.Iterators;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.replyboard.tools.ImageToolsBundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ImageLimitHandlerManager {
    private static ImageLimitHandlerManager instance;
    private List<ImageLimitHandler> handlers = Collections.synchronizedList(new ArrayList<ImageLimitHandler>());
    private final List<WeakReference<ImageToolsBundle>> bundleRefs = Collections.synchronizedList(new ArrayList<WeakReference<ImageToolsBundle>>());

    public static ImageLimitHandlerManager getInstance() {
        if (instance == null) {
            instance = new ImageLimitHandlerManager();
        }
        return instance;
    }

    private void refreshBundles(ImageLimitHandler handler) {
        // Iterating a synchronized list needs an explicit lock on the list itself, which also
        // keeps iterator.remove from racing with addBundle.
        synchronized (this.bundleRefs) {
            Iterator<WeakReference<ImageToolsBundle>> iterator = this.bundleRefs.iterator();
            while (iterator.hasNext()) {
                ImageToolsBundle bundle = iterator.next().get();
                if (bundle != null) {
                    Object extraData = bundle.getExtraData();
                    if (extraData instanceof String) {
                        String sourceId = handler.getSourceId();
                        // A handler without a source id matches no bundle, and bundles whose extra
                        // data isn't a String are skipped.
                        if (!TextUtils.isEmpty(sourceId) && sourceId.equals((String) extraData)) {
                            bundle.requestRefresh();
                        }
                    }
                } else {
                    iterator.remove();
                }
            }
        }
    }

    public void register(ImageLimitHandler handler) {
        this.handlers.add(handler);
    }

    public void addBundle(ImageToolsBundle bundle) {
        try {
            this.bundleRefs.add(new WeakReference<ImageToolsBundle>(bundle));
        } catch (Exception e) {
            Logger.e("ImageLimitHandler", e.getMessage());
        }
    }

    public void refreshAll() {
        Iterators.iterate(this.handlers, new Iterators.Consumer<ImageLimitHandler>() {
            @Override
            public boolean accept(final ImageLimitHandler handler, int i) {
                handler.requestImageLimit(new CommentPicPermissionTask.OnImgLimitBack() {
                    @Override
                    public void onLimitLoaded(CommentPicPermissionTask.ImageLimit imageLimit) {
                        // requestImageLimit has already stored the result on the handler, even
                        // when null; bundles refresh only for a non-null one.
                        if (imageLimit != null) {
                            ImageLimitHandlerManager.this.refreshBundles(handler);
                        }
                    }
                });
                return false;
            }
        }, true);
    }

    public void unregister(ImageLimitHandler limitHandler) {
        // After removal, refreshAll no longer reloads this handler's limit.
        this.handlers.remove(limitHandler);
    }

    private ImageLimitHandlerManager() {
    }
}
