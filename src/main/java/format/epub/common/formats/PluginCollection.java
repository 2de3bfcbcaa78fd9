/*
 * Keeps one lazily created, process-wide list of format plugins, holding just the OEB plugin, and
 * hands out the first plugin whose acceptsFile returns true.
 */
package format.epub.common.formats;

import android.content.Context;

import format.epub.common.filesystem.ZLFile;
import format.epub.common.formats.oeb.OEBPlugin;

import java.util.ArrayList;
import java.util.List;

/** The format plugins the engine knows; the first that accepts a file reads it. */
public final class PluginCollection {
    private static PluginCollection instance;

    private final List<FormatPlugin> plugins = new ArrayList<>();

    private PluginCollection() {
        plugins.add(new OEBPlugin());
    }

    /**
     * Synchronized so that concurrent first calls still build a single instance.
     */
    public static synchronized PluginCollection getInstance(Context context) {
        if (instance == null) {
            instance = new PluginCollection();
        }
        return instance;
    }

    /**
     * Null comes back both for a null file and for a file no plugin accepts, so callers must check
     * it.
     */
    public FormatPlugin getPlugin(ZLFile file) {
        if (file == null) {
            return null;
        }
        for (FormatPlugin plugin : plugins) {
            if (plugin.acceptsFile(file)) {
                return plugin;
            }
        }
        return null;
    }
}
