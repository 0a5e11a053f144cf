/*
 * Shows each stored location as a list row, with the address as the main line and the time below
 * it, reusing recycled rows. While an item's address is still null, setText(null) leaves the main
 * line empty.
 */
package com.lanreria.sosapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanreria.sosapp.model.LocationInfo;
import com.sylevan.savemepro.R;

import java.util.List;

/**
 * Location rows: address and time. The resource id is ignored; rows use item_location.
 */
public class LocationAdapter extends ArrayAdapter<LocationInfo> {

	public LocationAdapter(Context context, int resource,
			List<LocationInfo> objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			// Inflated only when no recycled view is offered; otherwise the old row's texts are
			// overwritten below.
			v = LayoutInflater.from(getContext()).inflate(
					R.layout.item_location, parent, false);
		}
		TextView main = (TextView) v.findViewById(R.id.main);
		TextView secondary = (TextView) v.findViewById(R.id.secondary);

		LocationInfo info = getItem(position);
		main.setText(info.getAddress());
		secondary.setText(info.getTime());
		return v;
	}
}
