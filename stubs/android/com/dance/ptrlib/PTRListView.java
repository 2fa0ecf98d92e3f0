// Stand-in for the pull-to-refresh list library's list view (not served by any registry):
// a PullToRefreshBase holding a ListView, inflatable from XML. The list counts as at its top
// or end when it is empty, not yet laid out, or its first / last row is fully shown.
package com.dance.ptrlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PTRListView extends PullToRefreshBase<ListView> {

	public PTRListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// The XML's list attributes (divider, selector...) apply to the list; id and padding stay outside.
		ListView listView = new ListView(context, attrs);
		listView.setId(android.R.id.list);
		listView.setPadding(0, 0, 0, 0);
		return listView;
	}

	private boolean showsNoRows(ListView list) {
		return list.getAdapter().isEmpty() || list.getChildCount() == 0;
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView list = getRefreshableView();
		if (showsNoRows(list)) {
			return true;
		}
		return list.getFirstVisiblePosition() <= 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView list = getRefreshableView();
		if (showsNoRows(list)) {
			return true;
		}
		int lastRow = list.getAdapter().getCount() - 1;
		return list.getLastVisiblePosition() >= lastRow
				&& list.getChildAt(list.getChildCount() - 1).getBottom() <= list.getHeight() - list.getPaddingBottom();
	}
}
