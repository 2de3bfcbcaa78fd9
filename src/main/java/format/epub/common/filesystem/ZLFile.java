package format.epub.common.filesystem;

import com.ixlefen.reader.engine.common.IFileProcessor;
import com.ixlefen.reader.engine.config.ParseConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A file the epub engine reads: a file on disk ({@link ZLPhysicalFile}) or an entry of a zip archive
 * such as an .epub ({@link ZLZipEntryFile}, path "archive:entry").
 */
public abstract class ZLFile {
    /** Separator of an archive's path and an entry's name in a path. */
    public static final char ARCHIVE_SEPARATOR = ':';

    private static final Map<String, ZLFile> CACHE = new HashMap<>();
    private static volatile IFileProcessor fileProcessor;

    /** Takes the file processor of the parse config, through which the engine opens book files. */
    public static void p(ParseConfig config) {
        fileProcessor = config == null ? null : config.getFileProcessor();
    }

    static IFileProcessor getFileProcessor() {
        return fileProcessor;
    }

    public static ZLFile fromPath(String path) {
        return createFileByPath(path);
    }

    /** The file of a path; an entry when the part before the last ':' is an existing file. Null for null. */
    public static ZLFile createFileByPath(String path) {
        if (path == null) {
            return null;
        }
        synchronized (CACHE) {
            ZLFile cached = CACHE.get(path);
            if (cached != null) {
                return cached;
            }
        }
        ZLFile file;
        int index = path.lastIndexOf(ARCHIVE_SEPARATOR);
        ZLPhysicalFile archive = index > 1 ? new ZLPhysicalFile(path.substring(0, index)) : null;
        if (archive != null && archive.exists() && !archive.isDirectory()) {
            file = new ZLZipEntryFile(archive, path.substring(index + 1));
        } else {
            file = new ZLPhysicalFile(path);
        }
        synchronized (CACHE) {
            CACHE.put(path, file);
        }
        return file;
    }

    public static void clearCache() {
        synchronized (CACHE) {
            CACHE.clear();
        }
    }

    public abstract String getPath();

    /** Name of the file without its folders (or archive). */
    public abstract String getName();

    public abstract boolean exists();

    public abstract boolean isDirectory();

    public abstract long size();

    public abstract InputStream getInputStream() throws IOException;

    /** The file on disk that holds this one. */
    public abstract ZLPhysicalFile getPhysicalFile();

    /** True for an archive whose entries can be listed. */
    public boolean isContainer() {
        return false;
    }

    public List<ZLFile> children() {
        return Collections.emptyList();
    }

    /** Extension, lower case, without the dot. */
    public String getExtension() {
        String name = getName();
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot + 1).toLowerCase() : "";
    }

    /** How much of the file a reader reads: its whole size. */
    public long getReadOffset() {
        return size();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ZLFile && getPath().equals(((ZLFile) o).getPath());
    }

    @Override
    public int hashCode() {
        return getPath().hashCode();
    }

    @Override
    public String toString() {
        return getPath();
    }
}
