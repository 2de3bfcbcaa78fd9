package format.epub.common.filesystem;

import format.epub.zip.LocalFileHeader;
import format.epub.zip.ZipFile;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * An entry of a zip archive on disk (an epub's chapter, style sheet or image); its path is
 * "archive:entry". Archives are read by the engine's own zip reader ({@link ZipFile}) through the
 * archive's stream, so a book file that the engine's file processor opens (an encrypted one) is read
 * through it too.
 */
public final class ZLZipEntryFile extends ZLFile {
    /** The open archives by path (and length and time, so a rewritten file is read again). */
    private static final Map<String, ZipFile> ZIP_FILES = new HashMap<>();

    private final ZLPhysicalFile archive;
    private final String entryName;

    public ZLZipEntryFile(ZLPhysicalFile archive, String entryName) {
        this.archive = archive;
        this.entryName = entryName.startsWith("/") ? entryName.substring(1) : entryName;
    }

    /** Drops the open archives (the engine's release). */
    public static void clearCache() {
        synchronized (ZIP_FILES) {
            ZIP_FILES.clear();
        }
        ZLFile.clearCache();
    }

    /**
     * The archive's zip reader, its central directory read once. The reader opens the archive
     * through {@link ZLPhysicalFile#getInputStream()}.
     */
    static ZipFile getZipFile(final ZLPhysicalFile archive) {
        String key = archive.getPath() + "|" + archive.javaFile().length() + "|" + archive.javaFile().lastModified();
        synchronized (ZIP_FILES) {
            ZipFile zip = ZIP_FILES.get(key);
            if (zip == null) {
                zip = new ZipFile(new ZipFile.InputStreamHolder() {
                    @Override
                    public InputStream openStream() throws IOException {
                        return archive.getInputStream();
                    }

                    @Override
                    public String getFilePath() {
                        return archive.getPath();
                    }
                });
                zip.getEntries();
                ZIP_FILES.put(key, zip);
            }
            return zip;
        }
    }

    public String getEntryName() {
        return entryName;
    }

    @Override
    public String getPath() {
        return archive.getPath() + ARCHIVE_SEPARATOR + entryName;
    }

    @Override
    public String getName() {
        int slash = entryName.lastIndexOf('/');
        return slash >= 0 ? entryName.substring(slash + 1) : entryName;
    }

    private LocalFileHeader header() throws IOException {
        ZipFile zip = getZipFile(archive);
        synchronized (zip) {
            return zip.getFileHeader(entryName);
        }
    }

    @Override
    public boolean exists() {
        if (!archive.exists()) {
            return false;
        }
        try {
            return header() != null;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public boolean isDirectory() {
        return false;
    }

    @Override
    public long size() {
        try {
            return Math.max(0, header().getUncompressedSize());
        } catch (IOException e) {
            return 0;
        }
    }

    /** The entry's bytes. */
    @Override
    public InputStream getInputStream() throws IOException {
        if (!archive.exists()) {
            throw new IOException("no archive " + archive.getPath());
        }
        ZipFile zip = getZipFile(archive);
        InputStream entry;
        synchronized (zip) {
            entry = zip.openEntry(entryName);
        }
        return new BufferedInputStream(entry);
    }

    @Override
    public ZLPhysicalFile getPhysicalFile() {
        return archive;
    }
}
