/*
 * Container that sizes itself and derives a radius and an inner padding from its measured size.
 * The side comes from the smaller exact spec dimension, or else from the suggested minimum, or
 * else from the screen's shorter side. Layout does no positioning of children, and touch handling
 * consumes every event.
 */
package com.example.cmp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.example.cmp.R;

public class CircleLayout extends LinearLayout {

	private static final int NOCLICK_VALUE = 3;
	private static final int FLINGABLE_VALUE = 300;
	/**
	 * 内部layout的宽度
	 */
	private static final float RADIO_DEFAULT_CHILD_DIMENSION = 1 / 1f;
	/**
	 * 中子项的宽度
	 */
	private float RADIO_DEFAULT_CENTERITEM_DIMENSION = 1 / 3f;
	/**
	 * 该容器的内边距,无视padding属性，如需边距请用该变量
	 */
	private static final float RADIO_PADDING_LAYOUT = 1 / 12f;
	/**
	 * item的个数
	 */
	private int mMenuItemCount;

	/**
	 * item的文本
	 */
	private String[] mItemTexts;
	/**
	 * item的图标
	 */
	private int[] mItemImgs;
	/**
	 * 从哪个角度开始
	 */
	private double mStartAngle = 0;
	/**
	 * 如果内边距有设置的话
	 */
	private float mPadding;
	private int mRadius;
	private float mTmpAngle;
	private boolean isFling;

	private int mFlingableValue = FLINGABLE_VALUE;
	private long mDownTime;
	private int mMenuItemLayoutId = R.layout.circle_menu_item;

	public CircleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPadding(0, 0, 0, 0);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		int width = 0;
		int height = 0;
		// 宽高都为精确值时取较小者作为正方形边长
		if (widthSpecMode == MeasureSpec.EXACTLY
				&& heightSpecMode == MeasureSpec.EXACTLY) {
			width = height = Math.min(widthSpecSize, heightSpecSize);
		} else {
			// Any non-exact mode ignores the spec size. For example, wrap_content with no minimum
			// on a 1080x1920 screen measures 1080x1080.
			width = getSuggestedMinimumWidth();
			width = width == 0 ? getDefaultWidth() : width;
			height = getSuggestedMinimumHeight();
			height = height == 0 ? getDefaultWidth() : height;
		}
		setMeasuredDimension(width, height);
		// mRadius takes the larger measured side, so in the exact case it equals the square edge.
		// For example, an edge of 600 gives mPadding 600/12 = 50.
		mRadius = Math.max(getMeasuredWidth(), getMeasuredHeight());
		mPadding = RADIO_PADDING_LAYOUT * mRadius;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int layoutRadius = mRadius;
	}

	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true without calling super claims every touch sequence, so later events keep
		// arriving here but View's own click and long-click handling never runs for this view.
		return true;
	}

	public void setMenuItemLayoutId(int mMenuItemLayoutId) {
		this.mMenuItemLayoutId = mMenuItemLayoutId;
	}

	private int getDefaultWidth() {
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		// Using the shorter screen side keeps the fallback square inside the display in either
		// orientation.
		return Math.min(outMetrics.widthPixels, outMetrics.heightPixels);
	}
}
