/*
 * Fills one row_menu view per side-menu row. The view's child views are found once and kept in a
 * MenuRowHolder tag, and the row's type then picks which class to cast the row to. Every branch
 * sets the background, typeface, title, icon, count and separator, because a recycled view may
 * still carry another row type's values. Header rows get a light gray background and bold text,
 * and never show an icon or count.
 */
package com.sollador.noffs2.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollador.noffs2.R;
import com.sollador.noffs2.domain.AppMenuItem;
import com.sollador.noffs2.domain.AppMenuItemType;
import com.sollador.noffs2.domain.AppMenuLauncherItem;
import com.sollador.noffs2.domain.AppMenuRow;
import com.sollador.noffs2.domain.AppMenuSectionHeader;

import java.util.List;

/**
 * Draws the side menu's rows: section headers, items that open a screen and launchers of other
 * apps, all with the row_menu layout.
 */
public class RowMenuAdapter<T extends AppMenuRow> extends ArrayAdapter<T> {

	private final Activity activity;

	public RowMenuAdapter(Activity context, List<T> values) {
		super(context, R.layout.row_menu, values);
		this.activity = context;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View rowView = view;
		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.row_menu, parent, false);

			// Runs only for a newly inflated view; recycled views bring their holder back through
			// the tag.
			MenuRowHolder viewHolder = new MenuRowHolder();
			viewHolder.icon = (ImageView) rowView.findViewById(R.id.icon);
			viewHolder.title = (TextView) rowView.findViewById(R.id.title);
			viewHolder.count = (TextView) rowView.findViewById(R.id.count);
			viewHolder.separator = rowView.findViewById(R.id.separator);
			rowView.setTag(viewHolder);
		}

		MenuRowHolder holder = (MenuRowHolder) rowView.getTag();
		AppMenuRow row = getItem(position);

		// The type decides the cast, so a row whose type does not match its class throws
		// ClassCastException.
		if (row.getType() == AppMenuItemType.SECTION_HEADER) {
			AppMenuSectionHeader header = (AppMenuSectionHeader) row;
			rowView.setBackgroundColor(activity.getResources().getColor(R.color.lightgray));
			holder.title.setTypeface(null, Typeface.BOLD);
			holder.title.setText(header.getLabel());
			// A null icon name and a count of 0 hide both views on headers.
			bindIcon(holder, null);
			bindCount(holder, 0);
			bindSeparator(holder, header.isShowLineSeparator());
		} else if (row.getType() == AppMenuItemType.APP_ITEM) {
			AppMenuLauncherItem launcher = (AppMenuLauncherItem) row;
			rowView.setBackgroundColor(activity.getResources().getColor(R.color.white));
			holder.title.setTypeface(null, Typeface.NORMAL);
			holder.title.setText(launcher.getTitle());
			bindIcon(holder, launcher.getIconName());
			bindCount(holder, launcher.getCount());
			bindSeparator(holder, launcher.isShowLineSeparator());
		} else {
			AppMenuItem item = (AppMenuItem) row;
			rowView.setBackgroundColor(activity.getResources().getColor(R.color.white));
			holder.title.setTypeface(null, Typeface.NORMAL);
			holder.title.setText(item.getTitle());
			bindIcon(holder, item.getIconName());
			bindCount(holder, item.getCount());
			bindSeparator(holder, item.isShowLineSeparator());
		}

		return rowView;
	}

	/**
	 * The icon is a drawable found by name; a row without one, or with an unknown name, shows no
	 * icon.
	 */
	private void bindIcon(MenuRowHolder holder, String iconName) {
		int resId = 0;
		if (iconName != null) {
			// getIdentifier returns 0 when no drawable has that name, so an unknown name ends up
			// in the same branch as a null one.
			resId = activity.getResources().getIdentifier(iconName, "drawable", activity.getPackageName());
		}
		if (resId != 0) {
			holder.icon.setImageResource(resId);
			holder.icon.setVisibility(View.VISIBLE);
		} else {
			// The drawable is cleared as well, so a recycled row does not keep the previous row's
			// image.
			holder.icon.setImageDrawable(null);
			holder.icon.setVisibility(View.GONE);
		}
	}

	/**
	 * A count shows only when there is one.
	 */
	private void bindCount(MenuRowHolder holder, int count) {
		// The text is set even for 0, but the view shows only for a positive count: 3 shows "3",
		// while 0 or a negative count hides it.
		holder.count.setText(String.valueOf(count));
		holder.count.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	private void bindSeparator(MenuRowHolder holder, boolean show) {
		holder.separator.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Static, so a holder keeps no reference to the adapter.
	 */
	private static class MenuRowHolder {
		ImageView icon;
		TextView title;
		TextView count;
		View separator;
	}
}
