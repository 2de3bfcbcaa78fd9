/*
 * Resolves every path against one stored base path, whatever the index: buildFullPath
 * concatenates, e.g. "/book/OEBPS/" and "ch1.html" give "/book/OEBPS/ch1.html".
 */
package format.epub.common.bookmodel;

import format.epub.common.book.IEPubBook;

/**
 * 本地获取全路径和章节对应的服务
 */
public class LocalHtmlFileProvider extends HtmlFileProvider {

    private String basePath;

    public LocalHtmlFileProvider(IEPubBook book) {
        super(book);
    }

    @Override
    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    @Override
    public String getBasePath(int pathIndex) {
        return basePath;
    }

    @Override
    public String buildFullPath(String path) {
        return basePath + path;
    }
}
