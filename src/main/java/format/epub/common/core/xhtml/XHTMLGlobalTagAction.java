/*
 * Tag action base whose isEnabled returns true for every mode value.
 */
package format.epub.common.core.xhtml;

import android.content.Context;

public abstract class XHTMLGlobalTagAction extends XHTMLTagAction {
	public XHTMLGlobalTagAction(Context context) {
		super(context);
	}

	@Override
	public boolean isEnabled(int mode) {
		return true;
	}
}
