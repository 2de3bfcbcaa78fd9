/*
 * Wraps a java.io.File as a ZLFile. Path, name, existence, size and directory checks go straight
 * to the File. Reading goes through the engine's file processor when one is set and it claims the
 * path; otherwise it uses a plain FileInputStream. A directory, or a regular file with an epub or
 * zip extension, counts as a container. A directory's children become more physical files, and an
 * archive's file entries become ZLZipEntryFile objects backed by the zip reader that
 * ZLZipEntryFile caches.
 */
package format.epub.common.filesystem;

import com.ixlefen.reader.engine.common.IFileProcessor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import format.epub.zip.LocalFileHeader;
import format.epub.zip.ZipFile;

/**
 * A file on disk. A book file that the engine's file processor supports (an encrypted one) is opened
 * through it.
 */
public final class ZLPhysicalFile extends ZLFile {
    private final File file;

    public ZLPhysicalFile(String path) {
        this(new File(path));
    }

    public ZLPhysicalFile(File file) {
        this.file = file;
    }

    public File javaFile() {
        return file;
    }

    @Override
    public String getPath() {
        return file.getPath();
    }

    @Override
    public String getName() {
        return file.getName();
    }

    @Override
    public boolean exists() {
        return file.exists();
    }

    @Override
    public boolean isDirectory() {
        return file.isDirectory();
    }

    @Override
    public long size() {
        return file.length();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        IFileProcessor processor = getFileProcessor();
        // The processor is asked per path, so only files it claims are opened through it; with no
        // processor, or an unclaimed path, the file is opened directly.
        if (processor != null && processor.isSupported(file.getPath())) {
            return processor.openStream(file);
        }
        return new FileInputStream(file);
    }

    @Override
    public ZLPhysicalFile getPhysicalFile() {
        return this;
    }

    /** A folder, or a zip archive (.epub, .zip) on disk. */
    @Override
    public boolean isContainer() {
        if (file.isDirectory()) {
            return true;
        }
        // Lowercasing with the root locale lets "BOOK.EPUB" match as well, whatever the device
        // language is.
        String ext = getExtension().toLowerCase(Locale.ROOT);
        return file.isFile() && ("epub".equals(ext) || "zip".equals(ext));
    }

    /** A folder's files, or an archive's entries. */
    @Override
    public List<ZLFile> children() {
        List<ZLFile> list = new ArrayList<>();
        if (file.isDirectory()) {
            // listFiles returns null when the folder can't be listed, which gives an empty list
            // rather than a failure.
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    list.add(new ZLPhysicalFile(f));
                }
            }
        } else if (isContainer()) {
            // not a readable archive: no entries
            ZipFile zip = ZLZipEntryFile.getZipFile(this);
            // Only file entries become children, each under its full entry name, so files in
            // archive folders are listed flat instead of through folder children.
            for (LocalFileHeader entry : zip.getEntries()) {
                if (!entry.isDirectory()) {
                    list.add(new ZLZipEntryFile(this, entry.getFileName()));
                }
            }
        }
        return list;
    }
}
