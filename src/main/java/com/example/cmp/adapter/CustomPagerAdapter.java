/*
 * ViewPager adapter that shows one local picture file per page, each decoded at screen size
 * whenever its page is created. The list is replaced as a whole through
 * notifyDataSetChanged(list). getItemPosition returns POSITION_NONE, so every existing page is
 * rebuilt after a change.
 */
package com.example.cmp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.cmp.util.ImageUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 上报图片的大图: one picture file a page, scaled to the screen.
 */
public class CustomPagerAdapter extends PagerAdapter {

	private Context context;
	private ArrayList<File> list = new ArrayList<File>();

	public CustomPagerAdapter(Context context) {
		this.context = context;
	}

	/**
	 * The caller's list replaces the current one by reference, so the caller must not change it
	 * later without calling this again.
	 */
	public void notifyDataSetChanged(ArrayList<File> list) {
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
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		try {
			// The picture is decoded each time the page is created, scaled against the screen's
			// width and height in pixels. Nothing is cached, so a page that scrolls back into view
			// is decoded again.
			Bitmap bitmap = ImageUtil.compressImageFromFile(list.get(position).getAbsolutePath(), dm.widthPixels, dm.heightPixels);
			imageView.setImageBitmap(bitmap);
		} catch (OutOfMemoryError e) {
			// too large even when sampled down: the page stays empty
			imageView.setImageDrawable(null);
		}
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The page view itself is the key object returned by instantiateItem, which is why
		// isViewFromObject compares by identity.
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// Pages are rebuilt when the list changes.
		return POSITION_NONE;
	}
}
