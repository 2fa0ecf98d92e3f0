/*
 * Builds a styled loading dialog from its layout and puts the given text into its content view;
 * touches outside it do not dismiss it.
 */
package com.example.cmp.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.example.cmp.R;

/**
 * 加载中对话框: the message beside a spinner.
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, String message) {
		super(context, R.style.base_dialog_style);
		setContentView(R.layout.custom_progress_dialog);
		TextView content = (TextView) findViewById(R.id.progress_dialog_content);
		content.setText(message);
		// Only the callers close it, when their request ends; the back key still cancels it.
		setCanceledOnTouchOutside(false);
	}
}
