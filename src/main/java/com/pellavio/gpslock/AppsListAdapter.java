/*
 * Binds a list of AppInfo entries to rows of the appslist layout, showing each entry's name and,
 * when present, its icon. Rows are inflated once and then recycled, with their child views cached
 * in a ViewHolder kept as the row's tag.
 */
package com.pellavio.gpslock;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class AppsListAdapter extends ArrayAdapter<AppInfo> {
	
	private final Activity context;
	/**
	 * The same list handed to the superclass; getView reads entries from it by position.
	 */
	private final List<AppInfo> list;

	static class ViewHolder {
		protected TextView name;
		protected ImageView icon;
	}

	public AppsListAdapter(Activity context, List<AppInfo> list) {
		super(context, R.layout.appslist, list);
		this.context = context;
		this.list = list;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View rowView = view;
		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			// Only new rows reach this branch; recycled rows already carry the ViewHolder tag that
			// the cast below relies on.
			rowView = inflater.inflate(R.layout.appslist, null);

			ViewHolder viewHolder = new ViewHolder();
			viewHolder.name = rowView.findViewById(R.id.name);
			viewHolder.icon = rowView.findViewById(R.id.icon);
			rowView.setTag(viewHolder);
		}
		ViewHolder holder = (ViewHolder) rowView.getTag();
		holder.name.setText(list.get(position).Name);
		// Recycled rows may still show a previous entry's icon, so both branches set visibility.
		if (list.get(position).Icon != null) {
			holder.icon.setVisibility(View.VISIBLE);
			holder.icon.setImageDrawable(list.get(position).Icon);
		} else {
			holder.icon.setVisibility(View.GONE);
		}
		return rowView;
	}
}
