/*
 * Alert dialog that offers an update. The constructor stores the bean; when the dialog is shown,
 * onCreate inflates the layout, shows the version number from APP_BBH if info is present, and
 * wires both buttons to onClick. Yes starts UpdateService with an ApkInfo carrying FULL_APP_URL
 * and the app name, then dismisses; No only dismisses; Back calls App.cancelShowUpdate before
 * dismissing.
 */
package com.example.cmp.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.cmp.App;
import com.example.cmp.R;

/**
 * 更新弹出框
 */
public class UpdateDialog extends AlertDialog implements View.OnClickListener {

	public static int length;
		
	private Context mContext;
	private Button yes;
	private Button no;
	
	private UpdadeBean updateInfo;

	private TextView setting_txt;

	/**
	 * 显示更新框
	 */
	public static final byte TYPE_SHOW_UPDATE = 0;
	/**
	 * 显示更新失败
	 */
	public static final byte TYPE_SHOW_FAILED = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_dialog_view);
		setting_txt = (TextView) findViewById(R.id.setting_txt);
		if (updateInfo != null && updateInfo.getInfo() != null) {
			setting_txt.setText("\u8930\u64b3\u58a0\u9417\u581f\u6e70V"+updateInfo.getInfo().getAPP_BBH());
		}
		no = (Button) findViewById(R.id.no);
		no.setOnClickListener(this);
		yes = (Button) findViewById(R.id.yes);
		yes.setOnClickListener(this);
		
		View bgView = findViewById(R.id.bg_color);
		// 背景透明度
		bgView.getBackground().setAlpha(80);
	}

	public UpdateDialog(Context context, UpdadeBean updateInfo) {
		super(context);
		this.mContext = context;
		this.updateInfo = updateInfo;
	}

	private void startUpdateService(UpdadeBean updateInfo) {
		// 启动下载更新服务
		Intent intent = new Intent(mContext, UpdateService.class);
		ApkInfo apkInfo = new ApkInfo();
		// Requires getInfo to be non-null, as it is only after a reply with code "0".
		apkInfo.url = updateInfo.getInfo().getFULL_APP_URL();
		apkInfo.name = mContext.getString(R.string.app_name);
		intent.putExtra("apk", apkInfo);
		mContext.startService(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			App.cancelShowUpdate();
			dismiss();
		}
		// Returning true for every key means the dialog consumes all key events, not only Back.
		return true;
	}
	
	

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.yes:
			startUpdateService(updateInfo);
			dismiss();
			break;
		case R.id.no:
			dismiss();
			break;
		default:
			break;
		}

	}

}
