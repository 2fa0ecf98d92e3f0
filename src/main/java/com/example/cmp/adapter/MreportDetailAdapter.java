/*
 * ViewPager adapter that shows one server picture per page, from its URL, through Universal Image
 * Loader. Like the local-file pager, it replaces the whole list on change and returns
 * POSITION_NONE so that every page is rebuilt.
 */
package com.example.cmp.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 上报详情的大图: one picture from the server a page.
 */
public class MreportDetailAdapter extends PagerAdapter {

	private Context context;
	private ArrayList<String> list = new ArrayList<String>();

	public MreportDetailAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the caller's list by reference, in place of the empty default list.
	 */
	public void notifyDataSetChanged(ArrayList<String> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The view is added to the pager before the load starts, and ImageLoader fills it in
		// later, off the main thread, when the picture arrives.
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		ImageLoader.getInstance().displayImage(list.get(position), imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// Pages are rebuilt when the list changes.
		return POSITION_NONE;
	}
}
