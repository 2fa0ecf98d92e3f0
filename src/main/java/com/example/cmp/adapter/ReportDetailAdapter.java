/*
 * Grid adapter for the pictures of a submitted report; each cell loads its URL through Universal
 * Image Loader. It reuses the item_image cell of the picture grid with the delete control hidden,
 * since sent reports cannot be edited here.
 */
package com.example.cmp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.cmp.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 上报详情的图片表格: the report's pictures, loaded from the server.
 */
public class ReportDetailAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<String> list = new ArrayList<String>();

	public ReportDetailAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void notifyDataSetChanged(ArrayList<String> list) {
		this.list = list;
		notifyDataSetChanged();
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_image, parent, false);
			// Hidden only when the cell is inflated. Recycled cells come from this adapter alone,
			// and nothing here shows the control again.
			convertView.findViewById(R.id.del_btn).setVisibility(View.GONE);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.img);
		// The loader is given the recycled ImageView each time, so it fills the view with the
		// picture for the current position.
		ImageLoader.getInstance().displayImage(list.get(position), img);
		return convertView;
	}
}
