/*
 * Says whether content buffers are wanted and from where; the constructor copies the position
 * rather than keeping the caller's object.
 */
package com.ixlefen.reader.framework.formatter;

import com.ixlefen.reader.engine.QTextPosition;

public class ContentConfig {
    public boolean enabled;
    public QTextPosition position = new QTextPosition();

    public ContentConfig(boolean enabled, QTextPosition position) {
        this.enabled = enabled;
        this.position.copyFrom(position);
    }
}
