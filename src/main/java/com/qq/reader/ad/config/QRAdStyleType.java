/*
 * Implements the ad SDK style-type interface and declares no members of its own.
 */
package com.qq.reader.ad.config;

import com.ixlefen.cooperate.adsdk.style.interf.IAdStyleType;

public class QRAdStyleType implements IAdStyleType {
}
