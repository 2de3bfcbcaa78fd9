package com.qq.reader.common.drm;

/**
 * The DRM check of a local book (see DrmManager) and the callback that hears its result.
 */
public class DrmHelper {

    /** Told whether the licence of the book was identified. */
    public interface DrmCallback {
        /**
         * No licence: -3 the book's DRM data is unusable, -2 the licence has expired, -1 no licence
         * could be obtained, 2 the user has to log in, 3 the licence is for another user.
         */
        void onIdentifyError(int code);

        void onIdentifySuccess();
    }
}
