/*
 * Common base for the app's screens. On creation it caches Resources in res, records the screen
 * height, and adds itself to App.activitys; it removes itself again on destroy. It also offers
 * toast and confirm-dialog helpers for subclasses, e.g. showErrorText after a failed request.
 */
package com.example.cmp.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.example.cmp.App;
import com.example.cmp.R;
import com.example.cmp.util.UiUtils;
import com.example.cmp.widget.ConfirmDialog;
import com.example.cmp.widget.MyToast;

public class BaseActivity extends Activity {
	/**
	 * Assigned in onCreate, so subclasses can use it only after calling super.onCreate.
	 */
	public Resources res;
	int screenLocan;
	private ConfirmDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		res = getResources();
		
		init();
		App.activitys.add(this);
	}

	@Override
	protected void onDestroy() {
		App.activitys.remove(this);
		super.onDestroy();
	}
	
	private void init() {
		DisplayMetrics dm = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Height in pixels; showToast uses it to place its toast.
		screenLocan = dm.heightPixels;
	}
	
	public void showText(int id) {
		MyToast.showText(this, res.getString(id));
	}
	
	public void showText(String text) {
		MyToast.showText(this, text);
	}
	
	public void showErrorText() {
		MyToast.showText(this, res.getString(R.string.yst_error_request));
	}
	
	public void showLoadingText() {
		MyToast.showText(this, res.getString(R.string.yst_loading));
	}
	
	protected void showToast(String text) {
    	MyToast toast = new MyToast(this);
        // Places the toast at 4/5 of the screen height from the top, e.g. 1920 px gives 1536.
        toast.setGravity(Gravity.TOP, 0, screenLocan*4/5);
        View toastView = getLayoutInflater().inflate(R.layout.toast_view, null);
        TextView title = (TextView) toastView.findViewById(R.id.toast_title);
        title.setText(text);
        toast.setView(toastView);
        toast.setDuration(1000);
        toast.show();
    }
	
	/**
	 * The dialog field is reassigned on every call. The confirm listener dismisses whichever
	 * dialog the field holds when it is pressed.
	 */
	public void DialogShow(String title, String message, String notice){
		dialog = UiUtils.showConfirmDialog(this, title, message, notice,
				new ConfirmDialog.OnConfirmDialogClickListener() {
					@Override
					public void onConfirm() {
					dialog.dismiss();
					}
		});
	}
}
