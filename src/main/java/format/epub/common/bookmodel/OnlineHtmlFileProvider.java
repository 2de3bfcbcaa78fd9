/*
 * Resolves content paths against URLs from an IOnlineFileProvider. Each path's base is the URL for
 * its package ID, its uuid and the book's extra, followed by the directory part kept from the OPF
 * base path.
 */
package format.epub.common.bookmodel;

import com.ixlefen.reader.engine.fileparse.IOnlineFileProvider;

import format.epub.common.book.IEPubBook;

public class OnlineHtmlFileProvider extends HtmlFileProvider {

    private String schemePrefix;
    private String hostPrefix;
    private String pathPrefix;

    private IOnlineFileProvider onlineFileProvider;

    public OnlineHtmlFileProvider(IEPubBook book) {
        super(book);
    }


    /**
     * 以最后一个 ':' 拆分基础路径，分别保存前缀和其后的目录部分
     *
     * @param basePath
     */
    @Override
    public void setBasePath(String basePath) {
        int index = basePath.lastIndexOf(':');
        if (index != -1) {
            // Example: "x/y:OEBPS/content.opf" gives schemePrefix "x/y:", hostPrefix "x/" and
            // pathPrefix ":OEBPS/"; without a ':' the fields keep their previous values.
            String p = basePath.substring(0, index + 1);
            schemePrefix = p;
            hostPrefix = p.substring(0, p.lastIndexOf('/') + 1);
            p = basePath.substring(index);
            pathPrefix = p.substring(0, p.lastIndexOf('/') + 1);
        }
    }

    @Override
    public String getBasePath(int htmlIndex) {
        // An unmapped index passes package ID 0 from htmlToPackageId.
        String apiHost = onlineFileProvider.getFileUrl(htmlToPackageId.get(htmlIndex), uuids.get(htmlIndex), book.getExtra(), true);
        return apiHost + pathPrefix;
    }

    @Override
    public String buildFullPath(String path) {
        // The path's position in paths selects its uuid and package ID.
        return getBasePath(paths.indexOf(path)) + path;
    }

    public void setOnlineFileProvider(IOnlineFileProvider onlineFileProvider) {
        this.onlineFileProvider = onlineFileProvider;
    }
}
