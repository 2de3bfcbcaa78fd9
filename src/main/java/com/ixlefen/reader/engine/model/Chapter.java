/*
 * Serializable holder for a chapter name; the fixed serialVersionUID keeps stored instances
 * readable while the fields stay compatible.
 */
package com.ixlefen.reader.engine.model;

import java.io.Serializable;

public class Chapter implements Serializable {
    private static final long serialVersionUID = -6052364149127408494L;
    private String mChapterName;

    public Chapter() {
    }

    public String getChapterName() {
        return this.mChapterName;
    }

    public void setChapterName(String mChapterName) {
        this.mChapterName = mChapterName;
    }
}
