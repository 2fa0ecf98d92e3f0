/*
 * Shows a splash screen that displays an image for 3 seconds and then opens MainActivity. On a
 * first launch it records that the first load has happened and shows a second image for another 3
 * seconds first. Each step is a delayed message on mHandler, so the steps run in order on the main
 * thread.
 */
package com.example.cmp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.example.cmp.App;
import com.example.cmp.MainActivity;
import com.example.cmp.R;

public class WelcomeActivity extends BaseActivity {
	private final int GO_IMG2 = 100;// 函数标记变量
	private final int GO_IMG1 = 200;// 函数标记变量
	private ImageView img = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_welcome);

		initView();
	}

	private void initView() {
		img = (ImageView) findViewById(R.id.img_welcome);
		mHandler.sendEmptyMessageDelayed(GO_IMG1, 3000);
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GO_IMG1: {
				// On a first run the app waits 3000 ms, shows the second image and waits another
				// 3000 ms, 6 s in all. Otherwise MainActivity opens after 3 s.
				if (App.getInstance().getFirstLoad()) {
					App.getInstance().saveFirstLoad();
					img.setBackgroundResource(R.drawable.welcom2);
					mHandler.sendEmptyMessageDelayed(GO_IMG2, 3000);
				} else {
					startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
					WelcomeActivity.this.finish();
				}
				break;
			}
			case GO_IMG2: {
				startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
				WelcomeActivity.this.finish();
				break;
			}
			default:
				break;
			}
		}

	};

	@Override
	protected void onDestroy() {
		// Leaving the splash early (back) drops the pending step, so no screen opens after it.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
