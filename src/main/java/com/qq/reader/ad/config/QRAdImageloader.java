/*
 * Implements the ad SDK's image-loader interface and declares no members of its own.
 */
package com.qq.reader.ad.config;

import com.ixlefen.cooperate.adsdk.imageloader.AdImageloader;

public class QRAdImageloader implements AdImageloader.AdImageloaderImp {
}
