/*
 * Confirmation screen shown after a report is sent; it has a title, a back control and a control
 * that opens the user's report list. Both controls are routed through onClick by view id.
 */
package com.example.cmp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.cmp.MainActivity;
import com.example.cmp.R;

/**
 * 上报成功: back closes; see-my-reports switches the main screen to 我的上报 and closes.
 */
public class ReportSucessActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reportsuccess);
		TextView txt_title = (TextView) findViewById(R.id.title_txt);
		txt_title.setText("上报成功");
		TextView back = (TextView) findViewById(R.id.main_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		findViewById(R.id.process).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.process:
			// The main screen's tab is switched through a static call before this screen closes,
			// so the user lands on the report list.
			MainActivity.getMReport();
			finish();
			break;
		case R.id.main_back:
			finish();
			break;
		default:
			break;
		}
	}
}
