/*
 * Lists experience rows in either a read-only layout or an edit layout. In edit mode each row's
 * delete button removes its entry from the shared list and refreshes the view. setDataChanged
 * switches the mode and the list together.
 */
package com.telsano.gdchuanzhang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telsano.gdchuanzhang.R;

import java.util.List;

public class MyExperienceAdapter extends BaseAdapter implements
		View.OnClickListener {
	private boolean isEdit;
	private Context context;
	private List<String> data;

	public MyExperienceAdapter(Context context, boolean isEdit,
			List<String> data) {
		this.context = context;
		this.isEdit = isEdit;
		this.data = data;
	}

	@Override
	public int getCount() {
		// data must be non-null, since its size is read directly.
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (isEdit) {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_myexperience_edit, null);
			TextView tv_delete = (TextView) view.findViewById(R.id.tv_delete);
			tv_delete.setOnClickListener(this);
			// Tags the button with its row index so that onClick knows which entry to remove.
			tv_delete.setTag(position);
		} else {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_myexperience, null);
		}
		return view;
	}

	public void setDataChanged(boolean isEdit, List<String> data) {
		this.isEdit = isEdit;
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// parseInt yields an int, so remove(int) drops the entry at that index rather than
		// searching for a matching object. The caller's list is changed in place.
		data.remove(Integer.parseInt(v.getTag().toString()));
		notifyDataSetChanged();
	}
}
