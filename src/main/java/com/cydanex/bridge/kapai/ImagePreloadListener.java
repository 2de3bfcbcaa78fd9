package com.cydanex.bridge.kapai;

/**
 * What the card plugin hears of an image that it asked the host to preload
 * ({@link KapaiHostProvider#preloadImage}): the loaded resource, or the failure. Each answers whether it
 * consumed the event (true: the image loader's target is not told).
 */
public interface ImagePreloadListener<T> {

    boolean onResourceReady(T resource);

    boolean onLoadFailed();
}
