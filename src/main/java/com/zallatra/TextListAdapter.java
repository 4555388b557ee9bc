/*
 * Shows a list of strings, one per row, in the TextView with id icon_clicked inside the given
 * layout. Row 0 is coloured blue, and row 2 is tagged with the package name passed in. The context
 * must be an Activity.
 */
package com.zallatra;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class TextListAdapter extends BaseAdapter {

	int layoutResId;
	ArrayList<String> labels;
	Context context;
	String tag;

	public TextListAdapter(Context context, int layoutResourceId,
			ArrayList<String> labels, String packageName) {


		layoutResId = layoutResourceId;
		this.context = context;
		this.labels = labels;
		this.tag = packageName;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Rows are reused when offered. Colour and tag are only set, never cleared, so a reused
		// row keeps them from the position it last showed.
		if (convertView == null) {
			convertView = ((Activity) context).getLayoutInflater().inflate(
					layoutResId, parent, false);
		}

		TextView item = (TextView) convertView.findViewById(R.id.icon_clicked);

		item.setText(labels.get(position));
		
		if (position==0){
			
			item.setTextColor(Color.BLUE);
			
		} else if (position==2){
			
			item.setTag(tag);
		}
	

		return convertView;
	}


	@Override
	public int getCount() {
		return labels.size();
	}

	@Override
	public Object getItem(int position) {
		return labels.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position itself.
		return position;
	}
}
