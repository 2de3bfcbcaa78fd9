package com.qq.reader.share.request;

import android.content.Context;

import com.qq.reader.share.ShareDataLoader;
import com.qq.reader.share.dft.DefaultShareRequestForBook;

/**
 * Default book sharing joined with ShareDataLoader; adds nothing itself.
 */
public class ShareRequestForBook extends DefaultShareRequestForBook implements ShareDataLoader {

    public ShareRequestForBook(Context context) {
        super(context);
    }
}
