/*
 * Remembers which XHTML file a page came from and the render config that was used, with the file
 * path captured at construction.
 */
package com.ixlefen.reader.engine.epublib;

import com.ixlefen.reader.engine.config.FormatRenderConfig;

import format.epub.common.bookmodel.XHtmlFileModel;

public class QEpubPageExInfo {

    private String filePath;
    private long modifiedTime;
    private XHtmlFileModel xhtmlModel;
    private FormatRenderConfig renderConfig;

    public QEpubPageExInfo(XHtmlFileModel xhtmlModel, FormatRenderConfig config) {
        this.filePath = xhtmlModel.getFile().getPath();
        // The stored modified time is the model's index, not a file timestamp, and getModifiedTime
        // returns that index.
        this.modifiedTime = xhtmlModel.getIndex();
        this.xhtmlModel = xhtmlModel;
        this.renderConfig = config;
    }

    public String getFilePath() {
        return filePath;
    }

    public XHtmlFileModel getXhtmlModel() {
        return xhtmlModel;
    }

    public FormatRenderConfig getRenderConfig() {
        return renderConfig;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }
}
