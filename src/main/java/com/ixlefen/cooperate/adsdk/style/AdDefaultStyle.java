/*
 * A style type that implements the style interface and adds no members.
 */
package com.ixlefen.cooperate.adsdk.style;

import com.ixlefen.cooperate.adsdk.style.interf.IAdStyleType;

public class AdDefaultStyle implements IAdStyleType {

}
