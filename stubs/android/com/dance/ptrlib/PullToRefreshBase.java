// Stand-in for the pull-to-refresh list library (not served by any registry): a layout holding
// one scrollable view. Dragging down while that view is at its top (mode BOTH or PULL_FROM_START),
// or up while it is at its end (BOTH or PULL_FROM_END), by more than PULL_DISTANCE_DP and then
// releasing, sets the current mode to PULL_FROM_START or PULL_FROM_END and calls the listener.
// The view follows the finger at half the distance until onRefreshComplete. DISABLED never pulls.
package com.dance.ptrlib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final int PULL_DISTANCE_DP = 48;

	private final T mRefreshableView;
	private final int mTouchSlop;
	private final int mPullDistance;
	private Mode mMode = Mode.PULL_FROM_START;
	private Mode mCurrentMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mOnRefreshListener;
	private boolean mBeingDragged;
	private boolean mRefreshing;
	private Mode mPullDirection;
	private float mInitialX, mInitialY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mPullDistance = (int) (PULL_DISTANCE_DP * context.getResources().getDisplayMetrics().density + 0.5f);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the refreshable view shows its first content at the top. */
	protected abstract boolean isReadyForPullStart();

	/** True when the refreshable view shows its last content at the bottom. */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
		mCurrentMode = mMode == Mode.BOTH ? Mode.PULL_FROM_START : mMode;
	}

	public final Mode getCurrentMode() {
		return mCurrentMode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	/** Ends the refresh started by a pull: the view returns to its place and can be pulled again. */
	public final void onRefreshComplete() {
		mRefreshing = false;
		mBeingDragged = false;
		mRefreshableView.setTranslationY(0);
	}

	private boolean canPull() {
		return mMode != Mode.DISABLED && !mRefreshing;
	}

	/** Starts a drag when the move from the down point passes the touch slop in a permitted direction. */
	private boolean checkStartDrag(MotionEvent ev) {
		float dy = ev.getY() - mInitialY;
		float dx = ev.getX() - mInitialX;
		if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(dx)) {
			return false;
		}
		if (dy > 0 && mMode.permitsPullFromStart() && isReadyForPullStart()) {
			mPullDirection = Mode.PULL_FROM_START;
		} else if (dy < 0 && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
			mPullDirection = Mode.PULL_FROM_END;
		} else {
			return false;
		}
		mBeingDragged = true;
		return true;
	}

	private float pulled(MotionEvent ev) {
		float dy = ev.getY() - mInitialY;
		return mPullDirection == Mode.PULL_FROM_START ? Math.max(dy, 0) : Math.max(-dy, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!canPull()) {
			mBeingDragged = false;
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialX = ev.getX();
			mInitialY = ev.getY();
			mBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mBeingDragged) {
				checkStartDrag(ev);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mBeingDragged = false;
			break;
		}
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!canPull()) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached when no child took the down event (e.g. an empty list): keep the stream.
			mInitialX = ev.getX();
			mInitialY = ev.getY();
			mBeingDragged = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mBeingDragged && !checkStartDrag(ev)) {
				return true;
			}
			float offset = pulled(ev) / 2;
			mRefreshableView.setTranslationY(mPullDirection == Mode.PULL_FROM_START ? offset : -offset);
			return true;
		case MotionEvent.ACTION_UP:
			if (!mBeingDragged && !checkStartDrag(ev)) {
				return true;
			}
			mBeingDragged = false;
			if (pulled(ev) >= mPullDistance) {
				mRefreshing = true;
				mCurrentMode = mPullDirection;
				mOnRefreshListener.onRefresh(this);
			} else {
				mRefreshableView.setTranslationY(0);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			mBeingDragged = false;
			mRefreshableView.setTranslationY(0);
			return true;
		}
		return false;
	}
}
