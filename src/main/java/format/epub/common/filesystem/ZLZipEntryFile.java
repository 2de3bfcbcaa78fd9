package format.epub.common.filesystem;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * An entry of a zip archive on disk (an epub's chapter, style sheet or image); its path is
 * "archive:entry".
 */
public final class ZLZipEntryFile extends ZLFile {
    private final ZLPhysicalFile archive;
    private final String entryName;

    public ZLZipEntryFile(ZLPhysicalFile archive, String entryName) {
        this.archive = archive;
        this.entryName = entryName.startsWith("/") ? entryName.substring(1) : entryName;
    }

    /** Nothing is kept open between reads, so there is nothing to drop; kept for the engine's release. */
    public static void clearCache() {
        ZLFile.clearCache();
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

    private ZipEntry entry(ZipFile zip) {
        return zip.getEntry(entryName);
    }

    @Override
    public boolean exists() {
        if (!archive.exists()) {
            return false;
        }
        try (ZipFile zip = new ZipFile(archive.javaFile())) {
            return entry(zip) != null;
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
        try (ZipFile zip = new ZipFile(archive.javaFile())) {
            ZipEntry e = entry(zip);
            return e == null ? 0 : Math.max(0, e.getSize());
        } catch (IOException e) {
            return 0;
        }
    }

    /** The entry's bytes; the archive is closed with the stream. */
    @Override
    public InputStream getInputStream() throws IOException {
        final ZipFile zip = new ZipFile(archive.javaFile());
        ZipEntry e = entry(zip);
        if (e == null) {
            zip.close();
            throw new IOException("no entry " + entryName + " in " + archive.getPath());
        }
        return new FilterInputStream(zip.getInputStream(e)) {
            @Override
            public void close() throws IOException {
                try {
                    super.close();
                } finally {
                    zip.close();
                }
            }
        };
    }

    @Override
    public ZLPhysicalFile getPhysicalFile() {
        return archive;
    }
}
