/*
 * Dialog with a title and a two-part message whose trailing notice is styled smaller and gray. Yes
 * calls the listener and then closes; no only closes. All texts are captured in the constructor
 * and applied once the base dialog's onCreate triggers initView. Outside touches do not close it.
 */
package com.example.cmp.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.cmp.R;

public class ConfirmDialog extends BaseDialog {

	private OnConfirmDialogClickListener listener;
	private TextView title;
	private TextView content;
	private Button yes, no;
	private String titleText;
	private String contentText;
	private String notice;
	private Context context;

	public ConfirmDialog(Context context, String title, String content,
			String notice, OnConfirmDialogClickListener listener) {
		super(context, R.style.base_dialog_style);
		this.titleText = title;
		this.contentText = content;
		this.listener = listener;
		this.context = context;
		this.notice = notice;
		// Overrides the true set by the base constructor.
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.dialog_confirm);
		title = (TextView) findViewById(R.id.title);
		content = (TextView) findViewById(R.id.content);
		yes = (Button) findViewById(R.id.yes);
		no = (Button) findViewById(R.id.no);

		title.setText(titleText);
		String content1 = contentText + "\n";
		// The spans cover content1.length() to content2.length(), leaving the newline unstyled.
		// For example, content "Pay" and notice "Fee" give the range 4 to 7. A null part would
		// show as the text null.
		String content2 = content1 + notice;

		// the notice part is shown smaller and in gray
		SpannableStringBuilder style = new SpannableStringBuilder(content2);
		style.setSpan(new ForegroundColorSpan(Color.GRAY), content1.length(),
				content2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Passing true makes 14 a density-independent size rather than raw pixels.
		style.setSpan(new AbsoluteSizeSpan(14, true), content1.length(),
				content2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		content.setText(style);
	}

	@Override
	protected void initListener() {
		yes.setOnClickListener(this);
		no.setOnClickListener(this);
	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.yes:
			if (listener != null) {
				listener.onConfirm();
			}
			// Closes whether or not a listener was set, and only after onConfirm returns.
			dismiss();
			break;
		case R.id.no:
			dismiss();
			break;

		default:
			break;
		}

	}

	public interface OnConfirmDialogClickListener {
		public void onConfirm();
	}

}
