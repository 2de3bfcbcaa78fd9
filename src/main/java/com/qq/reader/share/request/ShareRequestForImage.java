/*
 * Default image share request that adds only the ShareDataLoader interface, passing the context
 * straight to the parent.
 */
package com.qq.reader.share.request;

import android.content.Context;

import com.qq.reader.share.ShareDataLoader;
import com.qq.reader.share.dft.DefaultShareRequestForImage;

public class ShareRequestForImage extends DefaultShareRequestForImage implements ShareDataLoader {

    public ShareRequestForImage(Context context) {
        super(context);
    }
}
