/*
 * Binds UserCenterGridItem entries to grid cells inflated from a layout, reusing each cell's
 * Holder through the view tag. For each cell it sets the name, an optional count, an icon from a
 * URL or a resource, an optional bubble text and a red dot. It also attaches a click statistic
 * named after the item. Visible red dots push their id into
 * AdvertisementRedPointHandler.redPointIds, a static list that UserCenterGridCard reads and trims.
 */
package com.qq.reader.module.usercenter.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.stat.spider.AppStaticButtonStat;
import com.qq.reader.cservice.adv.AdvertisementRedPointHandler;
import com.qq.reader.module.usercenter.model.UserCenterGridItem;
import com.qq.reader.statistics.StatisticsBinder;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.YWImageLoader;

import java.util.ArrayList;

public class UserCenterGridAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<UserCenterGridItem> items = new ArrayList<UserCenterGridItem>();

	public UserCenterGridAdapter(Context mContext,
			ArrayList<UserCenterGridItem> items) {
		super();
		context = mContext;
		// Copies the caller's elements into the adapter's own list, so later changes to the
		// caller's list are not seen; a null argument would throw.
		this.items.clear();
		this.items.addAll(items);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions past the end yield null rather than throwing.
		if (position < items.size()) {
			return items.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Cells are inflated once and then recycled; the Holder stored in the tag avoids repeating
		// the findViewById lookups.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(
					R.layout.qr_layout_usercenter_grid_item, null);
			holder = new Holder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.title = (TextView) convertView.findViewById(R.id.tv_name);
			holder.desc = (TextView) convertView.findViewById(R.id.tv_desc);
			holder.redDot = (ImageView) convertView.findViewById(R.id.iv_reddot);
			holder.bubble = (TextView) convertView.findViewById(R.id.tv_bubble);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		UserCenterGridItem item = items.get(position);
		if (item == null) {
			return convertView;
		}

		if (holder.title != null) {
			holder.title.setText(item.getName());
		}
		if (holder.desc != null) {
			int num = item.getCount();
			// The count shows only when enabled and positive; 9999 prints as is, exactly 10000
			// prints as 1万, and 10001 or more prints as 1万+.
			if (!item.isShowCount() || num <= 0) {
				holder.desc.setVisibility(View.GONE);
			} else {
				holder.desc.setVisibility(View.VISIBLE);
				if (num <= 9999) {
					holder.desc.setText("" + num);
				} else {
					if (num == 10000) {
						holder.desc.setText("1万");
					} else {
						holder.desc.setText("1万+");
					}

				}
			}
		}
		if (holder.icon != null) {
			int drawable = item.getIconResId();
			String url = item.getIconUrl();
			// A non-empty icon URL takes precedence; otherwise the resource id is drawn as the
			// view background.
			if (!TextUtils.isEmpty(url)) {
				YWImageLoader.loadImage(holder.icon, url,
						YWImageOptionUtil.getInstance().defaultConfig());
			} else {
				Drawable d = context.getResources().getDrawable(drawable);
				holder.icon.setBackground(d);
			}
		}
		if (holder.bubble != null) {
			if (!TextUtils.isEmpty(item.getBubbleText())) {
				holder.bubble.setVisibility(View.VISIBLE);
				holder.bubble.setText(item.getBubbleText());
			} else {
				holder.bubble.setVisibility(View.GONE);
			}
		}
		if (holder.redDot != null) {
			if (item.isShowRedDot()) {
				holder.redDot.setVisibility(View.VISIBLE);
				// Records the item's red dot id in the shared static list, which the grid card
				// checks on click and uses to decide when to refresh the tab's red point.
				AdvertisementRedPointHandler.redPointIds.add(item.getRedDotId());
			} else {
				holder.redDot.setVisibility(View.GONE);
			}
		}
		StatisticsBinder.bind(convertView,   new AppStaticButtonStat(item.getName()));

		return convertView;
	}

	private class Holder {
		public ImageView icon;
		public TextView title;
		public TextView desc;
		public ImageView redDot;
		public TextView bubble;
	}
}
