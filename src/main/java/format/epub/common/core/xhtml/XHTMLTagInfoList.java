package format.epub.common.core.xhtml;

import java.util.ArrayList;

/** The tags (name and classes) open around an element, outermost first; CSS selectors match against it. */
public class XHTMLTagInfoList extends ArrayList<XHTMLTagInfoList.TagInfo> {

    public static class TagInfo {
        public final String tag;
        public final String[] classes;
        public final String id;

        public TagInfo(String tag, String[] classes, String id) {
            this.tag = tag;
            this.classes = classes;
            this.id = id;
        }
    }
}
