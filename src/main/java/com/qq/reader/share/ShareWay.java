/*
 * Base holding a share option's icon resource, display name and type code.
 */
package com.qq.reader.share;

public abstract class ShareWay {
    protected int icon;
    protected String name;
    protected int type;
}
