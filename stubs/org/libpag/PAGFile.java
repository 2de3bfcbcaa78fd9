// Stand-in for libpag (PAG animation renderer, org.libpag): the renderer is not rebuilt; nothing is drawn.
package org.libpag;

import android.content.res.AssetManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/** A PAG file that was found (on disk, in the assets or in memory); its content is not decoded. */
public class PAGFile extends PAGComposition {
    private final String path;

    private PAGFile(String path) { this.path = path; }

    /** The file at this path, or null when there is none. */
    public static PAGFile Load(String path) {
        if (path == null || !new File(path).isFile()) return null;
        return new PAGFile(path);
    }

    /** The asset of this name, or null when there is none. */
    public static PAGFile Load(AssetManager manager, String fileName) {
        if (manager == null || fileName == null) return null;
        try (InputStream in = manager.open(fileName)) {
            return new PAGFile("assets://" + fileName);
        } catch (IOException e) {
            return null;
        }
    }

    public String path() { return path; }
}
