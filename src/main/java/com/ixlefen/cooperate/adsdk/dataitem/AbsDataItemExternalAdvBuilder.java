/*
 * Empty abstract base class that declares no fields or methods.
 */
package com.ixlefen.cooperate.adsdk.dataitem;

public abstract class AbsDataItemExternalAdvBuilder {
}
