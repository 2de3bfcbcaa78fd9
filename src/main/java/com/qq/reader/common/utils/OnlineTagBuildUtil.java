/*
 * Declares the callback through which OnlineTagBookInfoListener reports a saved OnlineTag, with
 * the hard-cover flag, or any connection or parsing failure.
 */
package com.qq.reader.common.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.xx.reader.bookshelf.model.OnlineTag;

public class OnlineTagBuildUtil {

    public interface  IOnlineBuildFinishListener {

        /**
         * @param onlineTag
         * @param forceHardCover  是否需要强制转换硬盒
         */
        @WorkerThread
        void onBuildFinished(@NonNull OnlineTag onlineTag, boolean forceHardCover);

        /**
         * Receives the exception from a failed connection or from parsing and saving the response.
         */
        @WorkerThread
        void onBuildError(@Nullable Exception e);
    }
}
