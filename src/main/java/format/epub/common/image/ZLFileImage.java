package format.epub.common.image;

import format.epub.common.filesystem.ZLFile;

import java.io.IOException;
import java.io.InputStream;

/**
 * An image stored in a file, whole or as a byte range (offset, length) of it. Its uri is
 * "imagefile://" + path + '\0' + offset + '\0' + length, which ImageViewActivity reads back.
 */
public class ZLFileImage implements ZLImage {
    public static final String SCHEME = "imagefile";

    private final String mimeType;
    private final ZLFile file;
    private final int offset;
    private final int length;

    public ZLFileImage(String mimeType, ZLFile file, int offset, int length) {
        this.mimeType = mimeType;
        this.file = file;
        this.offset = offset;
        this.length = length;
    }

    public ZLFileImage(String mimeType, ZLFile file) {
        this(mimeType, file, 0, file != null ? (int) file.size() : 0);
    }

    public String getMimeType() {
        return mimeType;
    }

    public ZLFile getFile() {
        return file;
    }

    @Override
    public String getUri() {
        return SCHEME + "://" + (file != null ? file.getPath() : "") + "\0" + offset + "\0" + length;
    }

    /** The image bytes: the file's stream moved to offset, or null when the file can't be read. */
    public InputStream inputStream() {
        if (file == null) {
            return null;
        }
        InputStream stream = null;
        try {
            stream = file.getInputStream();
            long toSkip = offset;
            while (toSkip > 0) {
                long skipped = stream.skip(toSkip);
                if (skipped <= 0) {
                    break;
                }
                toSkip -= skipped;
            }
            return stream;
        } catch (IOException e) {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
            return null;
        }
    }
}
