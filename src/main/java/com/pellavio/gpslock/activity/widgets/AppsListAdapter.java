/*
 * Adapts a list of AppInfo entries into list rows, each showing the entry's name and, when
 * present, its icon. Rows are inflated from the appslist layout only when no recycled view is
 * passed in. A ViewHolder kept in each row's tag lets a recycled row be refilled without looking
 * its child views up again.
 */
package com.pellavio.gpslock.activity.widgets;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellavio.gpslock.R;
import com.pellavio.gpslock.model.AppInfo;

import java.util.List;

public class AppsListAdapter extends ArrayAdapter<AppInfo> {
    private final Activity context;
    private final List<AppInfo> list;

    public AppsListAdapter(Activity context, List<AppInfo> list) {
        super(context, R.layout.appslist, list);
        this.context = context;
        this.list = list;
    }

    /**
     * Cached child views of one row, stored as that row's tag.
     */
    static class ViewHolder {
        protected TextView name;
        protected ImageView icon;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        View rowView = view;
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.appslist, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.name = rowView.findViewById(R.id.name);
            viewHolder.icon = rowView.findViewById(R.id.icon);
            rowView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();
        holder.name.setText(list.get(position).Name);
        // A recycled row may still show another entry's icon, so a null icon must hide the view
        // rather than leave it as it was.
        if(list.get(position).Icon != null) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageDrawable(list.get(position).Icon);
        } else holder.icon.setVisibility(View.GONE);
        return rowView;
    }
}
