/*
 * List adapter for the report-type picker; each row shows one type title. setList must come before
 * the adapter is attached, since getCount reads the list.
 */
package com.example.cmp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.cmp.R;
import com.example.cmp.bean.PopBeanList.PopBean;

import java.util.ArrayList;

/**
 * 上报类型列表: one title a row.
 */
public class PopListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<PopBean> list;

	public PopListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/** Keeps the caller's list, so later additions to it show after notifyDataSetChanged. */
	public void setList(ArrayList<PopBean> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, but there is no holder, so the title view is looked up on every bind.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.poplist, parent, false);
		}
		TextView title = (TextView) convertView.findViewById(R.id.content_text);
		// A null title from the server shows as empty text.
		title.setText(list.get(position).getTitle());
		return convertView;
	}
}
