/*
 * Holds only an empty callback interface that declares no methods.
 */
package format.txt;

public class AutoCutChapterHelper {

    public interface AutoCutChapterCallBack{

    }

}
