/*
 * List adapter for the municipal bulletin list; each row shows a bulletin's title and its time. It
 * uses the bulletin bean from MreportBeanList, not the report bean from ReportBeanList. setList
 * must come before the adapter is attached.
 */
package com.example.cmp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.cmp.R;
import com.example.cmp.bean.MreportBeanList.ReportBean;

import java.util.ArrayList;

/**
 * 市政公告列表: title and time a row.
 */
public class ZhengCejieDuAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<ReportBean> list;

	public ZhengCejieDuAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/** Keeps the caller's list, so later additions to it show after notifyDataSetChanged. */
	public void setList(ArrayList<ReportBean> list) {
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
		ViewHolder holder;
		// The title and time views are found once per inflated row and kept in the tag for
		// recycled rows.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_bookservice, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.content_text);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ReportBean bean = list.get(position);
		holder.title.setText(bean.getTitle());
		// Shown as the server gives it, as the bulletin's detail screen does.
		holder.time.setText(bean.getAddtime());
		return convertView;
	}

	private static class ViewHolder {
		TextView title;
		TextView time;
	}
}
