/*
 * Dialog base that closes on outside touches by default and, on creation, runs subclass view setup
 * and then listener wiring. Every click it receives as a listener goes to processClick.
 */
package com.example.cmp.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

public abstract class BaseDialog extends Dialog implements View.OnClickListener {

	public BaseDialog(Context context, int theme) {
		super(context, theme);
		setCanceledOnTouchOutside(true);
	}

	public BaseDialog(Context context) {
		super(context);
		setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views must exist before listeners attach to them, so initView has to run before
		// initListener.
		initView();
		initListener();
	}

	@Override
	public void onClick(View v) {
		processClick(v);
	}

	protected abstract void initView();

	protected abstract void initListener();

	protected abstract void processClick(View v);
}
