/*
 * Contract for anything that can lay out chapter text into pages.
 */
package format.txt.layout.format;

import com.ixlefen.reader.engine.qtxt.QTxtPage;

import java.util.List;

public interface IQTxtFormat {
    List<QTxtPage> getPages();
}
