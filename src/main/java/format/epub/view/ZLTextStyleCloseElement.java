/*
 * An element holding only an id name, which it passes to ZLTextElement.
 */
package format.epub.view;

public class ZLTextStyleCloseElement extends ZLTextElement{
    private int closeLevel = 0;

    public ZLTextStyleCloseElement(String idName) {
        super(idName);
    }
}
