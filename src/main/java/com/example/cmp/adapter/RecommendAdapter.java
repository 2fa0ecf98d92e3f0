/*
 * Grid adapter for the pictures attached to a report being written. Each cell shows a thumbnail
 * and a delete control that reports its position to OnDeleteClickListener. An entry whose path is
 * exactly ADD_CELL is drawn as the add button, with no delete control. Thumbnails are decoded once
 * and cached by absolute path, and notifyDataSetChanged(list) drops the cache entries for pictures
 * that are no longer in the list.
 */
package com.example.cmp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.cmp.R;
import com.example.cmp.util.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 上报图片表格: each picture with a delete control; the cell "net.htjs.add" shows the add picture.
 */
public class RecommendAdapter extends BaseAdapter {

	/**
	 * Compared with File.getPath(), so the caller marks the add cell with new File(ADD_CELL).
	 */
	private static final String ADD_CELL = "net.htjs.add";

	private LayoutInflater inflater;
	private int thumbSize;
	private ArrayList<File> list = new ArrayList<File>();
	// Decoded thumbnails by path, so measuring and redrawing the grid does not decode again.
	private HashMap<String, Bitmap> thumbs = new HashMap<String, Bitmap>();
	private OnDeleteClickListener onDeleteClickListener;

	public interface OnDeleteClickListener {
		void onDeleteClick(int position);
	}

	public RecommendAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		// Each thumbnail is decoded to about a third of the screen width; for example, a screen
		// 1080 pixels wide gives 360 by 360.
		thumbSize = context.getResources().getDisplayMetrics().widthPixels / 3;
	}

	public void setOnDeleteItemClickListener(OnDeleteClickListener listener) {
		onDeleteClickListener = listener;
	}

	public void notifyDataSetChanged(ArrayList<File> list) {
		this.list = list;
		// Drop thumbnails of pictures no longer listed.
		ArrayList<String> paths = new ArrayList<String>();
		for (File file : list) {
			paths.add(file.getAbsolutePath());
		}
		// Removing keys through the keySet view also removes their bitmaps from the map, so only
		// pictures still listed stay cached.
		thumbs.keySet().retainAll(paths);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_image, parent, false);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.img);
		TextView delete = (TextView) convertView.findViewById(R.id.del_btn);
		File file = list.get(position);
		// A recycled cell may have been a picture before, so both branches set the image and the
		// delete control's visibility.
		if (file.getPath().equals(ADD_CELL)) {
			img.setImageResource(R.drawable.btn_add_selector);
			delete.setVisibility(View.GONE);
		} else {
			img.setImageBitmap(getThumb(file));
			delete.setVisibility(View.VISIBLE);
			// A new listener is set on every bind so that it captures this cell's position. The
			// delete listener must be set before a picture cell is tapped, because it is called
			// without a null check.
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onDeleteClickListener.onDeleteClick(position);
				}
			});
		}
		return convertView;
	}

	/**
	 * Only successful decodes are cached, so a picture that failed, or ran out of memory, is tried
	 * again on the next bind.
	 */
	private Bitmap getThumb(File file) {
		String path = file.getAbsolutePath();
		Bitmap bitmap = thumbs.get(path);
		if (bitmap == null) {
			try {
				bitmap = ImageUtil.compressImageFromFile(path, thumbSize, thumbSize);
			} catch (OutOfMemoryError e) {
				bitmap = null;
			}
			if (bitmap != null) {
				thumbs.put(path, bitmap);
			}
		}
		return bitmap;
	}
}
