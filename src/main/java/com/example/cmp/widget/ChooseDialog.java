/*
 * Confirmation dialog that shows a phone number with yes and no buttons. Yes notifies the caller's
 * listener and then closes; no only closes. Outside touches do not dismiss it.
 */
package com.example.cmp.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.cmp.R;

public class ChooseDialog extends BaseDialog{

	private TextView content;
	private Button yes;
	private Button no;
	private Context context;
	private OnChooseDialogClickListener listener;
	private String phoneStr;

	public ChooseDialog(Context context,String phone,OnChooseDialogClickListener listener) {
		super(context,R.style.base_dialog_style);
		this.context=context;
		this.listener=listener;
		this.phoneStr = phone;
		// Overrides the true set by the base constructor, so a stray touch cannot skip the choice.
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.dialog_choose);
		content=(TextView)findViewById(R.id.content);
		yes=(Button) findViewById(R.id.yes);
		no=(Button) findViewById(R.id.no);
		// phoneStr is appended as given, so a null number would print as the text null.
		content.setText("是否确认拨打电话:"+phoneStr);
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

	public interface OnChooseDialogClickListener {
		public void onConfirm();
		public void onConChel();
	}

}
