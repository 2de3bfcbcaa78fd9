/*
 * Row view for the file browser. init caches the child views once after inflation and must run
 * before setDate. setDate fills the title, tip, type label and two icons from an IconifiedText.
 */
package com.qq.reader.filebrowser.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.xx.reader.R;

public class IconifiedTextView extends HookRelativeLayout {
	private ImageView fileIcon;
	private ImageView statusIcon;
	private TextView titleView;
	private TextView tipView;
	private TextView typeView;
	private TextView importedView;

	public IconifiedTextView(Context context) {
		super(context);
	}

	public IconifiedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageView getIcon() {
		return this.statusIcon;
	}

	public void init() {
		this.fileIcon = ((ImageView) findViewById(R.id.fileicon));
		this.statusIcon = ((ImageView) findViewById(R.id.instand_icone));
		this.titleView = ((TextView) findViewById(R.id.filename));
		this.tipView = ((TextView) findViewById(R.id.filetip));
		this.typeView = ((TextView) findViewById(R.id.filetype_text));
		this.importedView = ((TextView) findViewById(R.id.file_imported));
	}

	public void setDate(IconifiedText aIconifiedText, Drawable status,
			Drawable file) {
		// A non-null status drawable, which is the adapter's checkbox image, hides the imported
		// label entirely; without one, types 2 and 4 hide both views but keep their space, and
		// other types show the imported label.
		if (status != null) {
			this.statusIcon.setVisibility(View.VISIBLE);
			this.statusIcon.setImageDrawable(status);
			this.importedView.setVisibility(View.GONE);
		} else if ((aIconifiedText.getType() == 2)
				|| (aIconifiedText.getType() == 4)) {
			this.importedView.setVisibility(View.INVISIBLE);
			this.statusIcon.setVisibility(View.INVISIBLE);
		} else {
			this.importedView.setVisibility(View.VISIBLE);
			this.statusIcon.setVisibility(View.INVISIBLE);
		}

		// This argument receives the adapter's status icon and may be null, which clears the
		// image.
		this.fileIcon.setImageDrawable(file);
		this.titleView.setText(aIconifiedText.getTitle());
		this.tipView.setText(aIconifiedText.getTip());
		String typeText = aIconifiedText.getTypeText();
		// Null or empty type text collapses the label with GONE so it takes no space.
		if ((typeText != null) && (typeText.length() > 0)) {
			this.typeView.setVisibility(View.VISIBLE);
			this.typeView.setText(aIconifiedText.getTypeText());
		} else {
			this.typeView.setVisibility(View.GONE);
		}
	}
}
