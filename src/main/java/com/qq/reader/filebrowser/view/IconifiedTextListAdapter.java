/*
 * Binds a list of IconifiedText rows to IconifiedTextView items for a list widget. getView picks a
 * checkbox drawable and a status icon from each row's integer type. For types 0 and 1 it also
 * installs a click listener that flips the type, redraws the list and tells the
 * OnIconifiedTextCheckListener. Drawables are held through weak references, so they can be
 * reclaimed and are reloaded from resources on the next request.
 */
package com.qq.reader.filebrowser.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

import java.lang.ref.WeakReference;
import java.util.List;

public class IconifiedTextListAdapter extends BaseAdapter {
	private WeakReference<Drawable> uncheckedIcon;
	private WeakReference<Drawable> checkedIcon;
	private WeakReference<Drawable> fileIcon;
	private WeakReference<Drawable> folderIcon;
	private WeakReference<Drawable> defaultIcon;
	private List<IconifiedText> items;
	private Context context;
	private OnIconifiedTextCheckListener checkListener;

	public IconifiedTextListAdapter(Context context, List<IconifiedText> items,
			OnIconifiedTextCheckListener checkListener) {
		this.context = context;
		this.items = items;
		this.checkListener = checkListener;
	}

	public Drawable getStatusIcon(int type) {
		// Types 0, 1 and 3 try the folder icon and fall through to the file-icon case when it is
		// unset; type 4 goes straight to the default icon; types outside 0 to 4 get null.
		switch (type) {
		case 4:
			break;
		case 0:
		case 1:
		case 3:
			if ((this.folderIcon != null) && (this.folderIcon.get() != null))
				return this.folderIcon.get();
		case 2:
			if ((this.fileIcon != null) && (this.fileIcon.get() != null)) {
				return this.fileIcon.get();
			}
			if ((this.defaultIcon != null) && (this.defaultIcon.get() != null)) {
				return this.defaultIcon.get();
			}

			break;
		default:
			return null;
		}
		if ((this.defaultIcon != null) && (this.defaultIcon.get() != null)) {
			return this.defaultIcon.get();
		}
		return null;
	}

	public Drawable getCheckBoxDrawable(int type) {
		// Type 0 is unchecked and type 1 is checked; each drawable is reloaded when its weak
		// reference was never set or has been cleared, and any other type returns null.
		switch (type) {
		case 0:
			if ((this.uncheckedIcon != null)
					&& (this.uncheckedIcon.get() != null)) {
				return this.uncheckedIcon.get();
			}
			Drawable offDrawable = this.context.getResources().getDrawable(
					R.drawable.skin_checkbox_off);

			if (offDrawable != null) {
				// The local variable still holds the drawable, so the get() just after cannot
				// return a cleared reference.
				this.uncheckedIcon = new WeakReference<>(offDrawable);
				return this.uncheckedIcon.get();
			}
			break;
		case 1:
			if ((this.checkedIcon != null) && (this.checkedIcon.get() != null)) {
				return this.checkedIcon.get();
			}
			Drawable drawable = this.context.getResources().getDrawable(
					R.drawable.skin_checkbox_on);

			if (drawable != null) {
				this.checkedIcon = new WeakReference<>(drawable);
				return this.checkedIcon.get();
			}
			break;
		}
		return null;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final IconifiedText item = this.items.get(position);
		final int type = item.getType();
		IconifiedTextView itemView;
		if (convertView == null) {
			itemView = (IconifiedTextView) LayoutInflater.from(this.context)
					.inflate(R.layout.localbook_list_item, parent, false);
			// init runs only for freshly inflated views; recycled views already hold their
			// child-view lookups.
			itemView.init();
			itemView.setDate(item, getCheckBoxDrawable(type),
					getStatusIcon(type));
		} else {
			itemView = (IconifiedTextView) convertView;
			itemView.setDate(item, getCheckBoxDrawable(type),
					getStatusIcon(type));
		}

		final IconifiedTextView icon = itemView;
		switch (type) {
		case 0:
		case 1:
			// The listener captures the type read at bind time; notifyDataSetChanged rebinds the
			// row, which installs a new listener with the updated type.
			icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean mChecked = true;
					if (type == 0) {
						// Setting the type before notifying lets the rebind pick the matching
						// checkbox drawable; for example, 0 becomes 1 and the checked image
						// appears.
						item.setType(1);
					} else {
						mChecked = false;
						item.setType(0);
					}
					IconifiedTextListAdapter.this.notifyDataSetChanged();
					if (IconifiedTextListAdapter.this.checkListener != null) {
						IconifiedTextListAdapter.this.checkListener
								.onCheckChanged(item, mChecked);
					}
					RDM.stat("event_A83",
							null,
							ReaderApplication.getApplicationImp());
					EventTrackAgent.onClick(v);
				}
			});
			break;
		default:
			// A recycled view may still carry a toggle listener from a checkable row, so it is
			// removed here.
			if (icon.getIcon() != null) {
				icon.setOnClickListener(null);
				icon.setClickable(false);
			}
			break;
		}

		return icon;
	}
}
