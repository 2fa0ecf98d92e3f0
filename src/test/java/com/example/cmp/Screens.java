/*
 * Static helpers for Robolectric tests that drive the app's screens. waitUntil and idleFor run the
 * main looper. waitUntil also sleeps in real time so that work on other threads can finish. follow
 * turns the last intent an activity started into a live activity, and pull feeds a drag of touch
 * events to a view. rows, rowView and clickRow map row indexes of a list past its header views,
 * and texts walks a view tree to dump its visible text. The class keeps no state of its own; all
 * shared state is Robolectric's (the looper clock and the recorded started intents).
 */
package com.example.cmp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test helpers: follows started activities, runs the main looper while the stub server answers, reads and pulls lists. */
public final class Screens {

	private Screens() {
	}

	/** Runs the main looper until the condition holds; fails after 15 s. */
	public static void waitUntil(BooleanSupplier condition) {
		// The deadline uses the wall clock, not the looper's, because idle() does not move the
		// looper clock and the awaited work may run on other threads.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Runs everything already due on the main looper before each check, so callbacks
			// posted from worker threads are applied before the condition is read.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in 15 s");
			}
			try {
				// A short real-time pause lets worker threads make progress between looper passes.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Moves the main looper's clock on, running what falls due. */
	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Creates, starts and resumes the activity that the given one started last, or null. */
	public static Activity follow(Activity from) {
		// getNextStartedActivity consumes the recorded intent. An implicit intent, which has no
		// component, gives null just as no intent does.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || next.getComponent() == null) {
			return null;
		}
		try {
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			// setup() runs the activity through create, start, post-create, resume and visible, so
			// the returned activity is on screen.
			return Robolectric.buildActivity(type, next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * A finger drag through a pull view's own touch path: down, a move past the slop, small moves
	 * (the view turns to "release to refresh" only from "pull to refresh"), release.
	 */
	public static void pull(View ptr, float dy) {
		float x = ptr.getWidth() / 2f;
		// A downward drag starts in the top quarter and an upward one in the bottom quarter, so
		// the whole drag stays inside the view. For example, height 800 and dy 300 start at y 200
		// and end at y 500.
		float y = dy > 0 ? ptr.getHeight() / 4f : ptr.getHeight() * 3 / 4f;
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves of dy/10 each, 20 ms apart, give the view a series of small steps instead of
		// one jump. The up event follows at t+220, 20 ms after the last move.
		for (int i = 1; i <= 10; i++) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/** The rows of a pull-to-refresh list, without the loading header and footer that it adds. */
	public static ListAdapter rows(ListView list) {
		// The cast holds only if the list had header or footer views when its adapter was set,
		// because ListView wraps the adapter in a HeaderViewListAdapter only then.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The shown view of row i of such a list. */
	public static View rowView(ListView list, int i) {
		// Children are only the laid-out rows, so the index is shifted by the header count and the
		// first visible position. For example, one header, row 3 and first visible position 2 give
		// child 2. A row off screen gives null.
		return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
	}

	/** Taps row i of such a list. */
	public static void clickRow(ListView list, int i) {
		// Adapter positions count the header views, so row i sits at the header count plus i.
		int position = list.getHeaderViewsCount() + i;
		list.performItemClick(rowView(list, i), position, list.getItemIdAtPosition(position));
	}

	/** The texts of the shown text views under the view, one a line. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// A view that is not VISIBLE hides its whole subtree, so its children are skipped as well.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Text views with empty text add nothing, so the output has no blank lines.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
