/*
 * Turns the list of MenuUnit entries into TextView rows for PaintMap's menu list. Each row shows
 * the entry's name in its colour, or white when the colour is 0. Text size is 22 dp, and padding
 * and height are scaled by pm.metrics.density.
 */
package com.cyvitra;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter {
	ArrayList<MenuUnit> menu;
	PaintMap pm;
	
	public MenuAdapter(ArrayList<MenuUnit> _menu, PaintMap _pm) {
		menu = _menu;
		pm = _pm;
	}
	
	@Override
	public int getCount() {
		return menu.size();
	}

	@Override
	public Object getItem(int position) {
		// An out-of-range position returns the boxed 0 instead of throwing.
		if(position<0 || position >= menu.size()) return 0;
		else return menu.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the entry's hashCode, and 0 when the position is out of range.
		if(position<0 || position >= menu.size()) return 0;
		else return menu.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		TextView t = null;
		// A recycled row gets only its text and colour reset. Size, padding and height stay as
		// they were set at creation.
		if(convertView != null) {
			t = (TextView)convertView;
			if(position>=0 && position < menu.size()) {
				t.setText(menu.get(position).name);
				int c = menu.get(position).color;
				if(c==0) t.setTextColor(Color.WHITE); // if not set: white
				else t.setTextColor(c);
			}
		} else {
			t = new TextView(pm);
			// For an out-of-range position, a bare TextView with no text is returned.
			if(position>=0 && position < menu.size()) {
				t.setText(menu.get(position).name);
				t.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22.0f);
				// Padding is 20, 16, 3 and 3 dp. At density 2.0 the left padding is 40 px.
				t.setPadding((int)(20.0f*pm.metrics.density),(int)(16.0f*pm.metrics.density),(int)(3.0f*pm.metrics.density),(int)(3.0f*pm.metrics.density));
				int c = menu.get(position).color;
				if(c==0) t.setTextColor(Color.WHITE); // if not set: white
				else t.setTextColor(c);
				// Rows are 70 dp high, which is 140 px at density 2.0.
				t.setLayoutParams(new AbsListView.LayoutParams (AbsListView.LayoutParams.MATCH_PARENT,
						(int)(70.0f*pm.metrics.density)));
			}
		}
		return t;
	}

}
