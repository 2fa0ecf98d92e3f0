/*
 * List adapter for the user's report list; each row shows a report's type, address, report time
 * and a coloured status. setList must be called before the adapter is attached, because getCount
 * reads the list directly. Rows are recycled through a ViewHolder kept in the view's tag. Status
 * codes "0" to "3" map to fixed texts and colours, and any other value shows no text.
 */
package com.example.cmp.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.cmp.R;
import com.example.cmp.bean.ReportBeanList.ReportBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 我的上报列表: type, address, report time and status a row.
 */
public class MreportAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Resources res;
	private ArrayList<ReportBean> list;

	public MreportAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		res = context.getResources();
	}

	/** Keeps the caller's list, so later additions to it show after notifyDataSetChanged. */
	public void setList(ArrayList<ReportBean> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// The list is null until setList is called, so calling this before then throws.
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
		// The four TextViews are looked up only when a row is inflated. A recycled row takes them
		// from its tag, and every field is set again for the new position.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_report, parent, false);
			holder = new ViewHolder();
			holder.type = (TextView) convertView.findViewById(R.id.reported_type);
			holder.address = (TextView) convertView.findViewById(R.id.reported_position);
			holder.time = (TextView) convertView.findViewById(R.id.reported_time);
			holder.status = (TextView) convertView.findViewById(R.id.processing_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ReportBean bean = list.get(position);
		holder.type.setText(bean.getCate_title());
		holder.address.setText(bean.getAddress());
		holder.time.setText(getDate(bean.getAddtime()));
		// Same texts and colours as the report's detail screen.
		String status = bean.getStatus();
		if ("0".equals(status)) {
			holder.status.setText("未处理");
			holder.status.setTextColor(res.getColor(R.color.untreated));
		} else if ("1".equals(status)) {
			holder.status.setText("处理中");
			holder.status.setTextColor(res.getColor(R.color.processing));
		} else if ("2".equals(status)) {
			holder.status.setText("已处理");
			holder.status.setTextColor(res.getColor(R.color.processed));
		} else if ("3".equals(status)) {
			holder.status.setText("已作废");
			holder.status.setTextColor(res.getColor(R.color.obsolete));
		} else {
			// When the status is unknown, or null, only the text is cleared.
			holder.status.setText("");
		}
		return convertView;
	}

	// addtime is epoch seconds as text; shown as the detail screen shows it
	private String getDate(String time) {
		// Date takes milliseconds, so the seconds are multiplied by 1000; for example,
		// "1500000000" becomes 1500000000000 ms and is formatted in the device's default time
		// zone. A null or non-numeric addtime makes Long.parseLong throw.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(time) * 1000));
	}

	private static class ViewHolder {
		TextView type;
		TextView address;
		TextView time;
		TextView status;
	}
}
