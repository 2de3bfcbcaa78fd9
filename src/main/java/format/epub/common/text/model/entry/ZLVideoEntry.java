package format.epub.common.text.model.entry;

import java.util.LinkedHashMap;
import java.util.Map;

/** A video of the book: its sources by mime type. */
public class ZLVideoEntry {
    private final Map<String, String> sources = new LinkedHashMap<>();

    public void addSource(String mime, String path) {
        sources.put(mime, path);
    }

    public Map<String, String> sources() {
        return sources;
    }
}
