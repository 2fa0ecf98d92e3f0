/*
 * Main screen that hosts four tab fragments in one container, switched by a radio group. onCreate
 * inflates the layout, registers the activity in App.activitys for the two-press exit and wires up
 * the title and radio group. It then shows the home fragment and stores the screen and title sizes
 * in App preferences. Checking a radio button creates the matching fragment the first time,
 * replaces the container only when that fragment is not already shown, and sets the title text.
 * The back key goes to App.exit, and a receiver registered in onCreate and removed in onDestroy
 * shows toasts for two error actions.
 */
package com.example.cmp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.cmp.fragment.HomeFragment;
import com.example.cmp.fragment.SzggFragment;
import com.example.cmp.fragment.WdsbFragment;
import com.example.cmp.fragment.XtszFragment;

public class MainActivity extends FragmentActivity implements
		android.view.View.OnClickListener ,RadioGroup.OnCheckedChangeListener{

	public static final String ACTION_ITEMVIEW_LISTCLICK = "com.example.mobile.app";


	private SzggFragment mSzggFrag;
	
	private XtszFragment mXtsjFrag;

	private WdsbFragment mWdsbFrag;

	private HomeFragment mHomeFrag;

	private FragmentManager mFragMger;

	/**
	 * The fragment currently in lin_content. onCheckedChanged compares it by identity so it never
	 * replaces a fragment with itself.
	 */
	private Fragment mCurFrag;

	private SDKReceiver mReceiver;

	private final static String TAG_HOME = "tag_home";
	private final static String TAG_SERVER = "radio_server";
	private final static String TAG_QUERY = "radio_query";
	private final static String TAG_HANDLE = "radio_handle";
	private LinearLayout lin_content;
	private TextView txt_title;
	private Button btn_notice;
	private Button btn_set;
	/**
	 * Static so that getMReport can switch tabs without an instance. It holds the group of the
	 * most recently created activity.
	 */
	private static RadioGroup radioGroup;
	/**
	 * The most recently created MainActivity, as returned by getActivity.
	 */
	private static Activity activity;
	
	
	public static Activity getActivity() {
		return activity;
	}

	public static TextView hot_txt;
	/**
	 * 顶部布局的高度
	 * */
	public static int titleHeight = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		activity = this;
		
		setContentView(R.layout.main_frame);
		
		// Registers for App.clearActivitys and the double-press exit. onDestroy removes it again.
		App.activitys.add(this);
		
		// Must run after setContentView, since it looks up views. It must also run before
		// initView, whose radioGroup.check call needs radioGroup, its listener and txt_title.
		initControl();
		
		initView();

		// 注册 SDK 广播监听者
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("permission check error");
		iFilter.addAction("network error");
		mReceiver = new SDKReceiver();
		// Paired with unregisterReceiver in onDestroy. The action strings must match those tested
		// in SDKReceiver.onReceive.
		registerReceiver(mReceiver, iFilter);
		
	}
	

	/**
	 * Selects the radio_server tab, which shows WdsbFragment titled "我的上报". Does nothing if no
	 * activity has set up the group yet.
	 */
	public static void getMReport(){
		if (radioGroup != null) {
			radioGroup.check(R.id.radio_server);
		}
	}
	
	private void initView() {
		DisplayMetrics dm = new DisplayMetrics();  
	    getWindowManager().getDefaultDisplay().getMetrics(dm);  
		// Raw display pixels, stored through App so App.getImageWhid and getImageHeight can return
		// them later.
		App.getInstance().setImageWhid(dm.widthPixels);
		App.getInstance().setImageHeight(dm.heightPixels);
		
		final View title = findViewById(R.id.title);
		ViewTreeObserver vto2 = title.getViewTreeObserver();
		// The title's height is 0 until layout, so it is read in the first global layout callback.
		// The listener removes itself, so the height is saved once per onCreate.
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					public void onGlobalLayout() {
						title.getViewTreeObserver().removeGlobalOnLayoutListener(
								this);
						App.getInstance().setTitleHeight(title.getHeight());
					}

				});

		mFragMger = getSupportFragmentManager();
		mHomeFrag = new HomeFragment();
		mFragMger.beginTransaction().replace(R.id.lin_content, mHomeFrag,TAG_HOME)
				.commitAllowingStateLoss();
		// Must be set before radioGroup.check below, so that onCheckedChanged already sees
		// mHomeFrag as current and commits no second replace.
		mCurFrag = mHomeFrag;
		// This fires onCheckedChanged (twice, as check() does), which sets the title and leaves
		// mHomeFrag in place: support-v4 r7 drops the container of a fragment replaced by itself.
		radioGroup.check(R.id.radio_home);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 顶部导航标题
	 */
	private void initTitle() {
		/**
		 * 以下是初始化导航标题栏
		 */
		
		txt_title = (TextView)findViewById(R.id.title_txt);
		
		
	}
	/**
	 * 初始化控件
	 */
	private void initControl() {
		initTitle();
		radioGroup = (RadioGroup)findViewById(R.id.radiogroup);
		radioGroup.setOnCheckedChangeListener(this);
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Every branch follows the same steps: create its fragment once and reuse it, replace only
		// on a change, record it as current and set the title.
		if (checkedId == R.id.radio_home){
			if(mHomeFrag == null){
				mHomeFrag = new HomeFragment();
			}
			
			// commitAllowingStateLoss does not throw if the activity state has already been saved,
			// but the change may then be lost when that state is restored.
			if (mCurFrag != mHomeFrag)
			mFragMger.beginTransaction().replace(R.id.lin_content, mHomeFrag,TAG_HOME)
			.commitAllowingStateLoss();
			
			mCurFrag = mHomeFrag;
			
			txt_title.setText("派活儿");
		}else if (checkedId ==R.id.radio_server){
			if(mWdsbFrag == null){
				mWdsbFrag = new WdsbFragment();
			}
			
			if (mCurFrag != mWdsbFrag)
			mFragMger.beginTransaction().replace(R.id.lin_content, mWdsbFrag,TAG_QUERY)
			.commitAllowingStateLoss();
			
			mCurFrag = mWdsbFrag;
			
			txt_title.setText("我的上报");
		}else if (checkedId ==R.id.radio_query){
			if(mSzggFrag == null){
				mSzggFrag = new SzggFragment();
			}
			
			if (mCurFrag != mSzggFrag)
			mFragMger.beginTransaction().replace(R.id.lin_content, mSzggFrag,TAG_SERVER)
			.commitAllowingStateLoss();
			
			mCurFrag = mSzggFrag;
			
			txt_title.setText("市政公告");
		}else if (checkedId ==R.id.radio_handle){
			if(mXtsjFrag == null){
				mXtsjFrag = new XtszFragment();
			}
			
			if (mCurFrag != mXtsjFrag)
			mFragMger.beginTransaction().replace(R.id.lin_content, mXtsjFrag,TAG_HANDLE)
			.commitAllowingStateLoss();
			
			mCurFrag = mXtsjFrag;
			
			txt_title.setText("派活儿");
		}
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mCurFrag != null && mHomeFrag != null && mCurFrag == mHomeFrag) {
		} else if ((mCurFrag != null && mHomeFrag != null && mCurFrag == mHomeFrag)) {
		} else if ((mCurFrag != null && mWdsbFrag != null && mCurFrag == mWdsbFrag)) {
		} else if (mCurFrag == null) {
		} else if ((mCurFrag != null && mXtsjFrag != null)) {
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
				// The key is handed to App.exit instead of super.onKeyDown. One press only opens
				// the exit window, and a second press within 2 seconds closes the app.
				App.getInstance().exit();
				return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Keeps App.activitys from listing a destroyed activity.
		App.activitys.remove(this);
		// 取消监听 SDK 广播
		if (mReceiver != null)
			unregisterReceiver(mReceiver);
	}

	/**
	 * 构造广播监听类，监听 SDK key 验证以及网络异常广播
	 */
	public class SDKReceiver extends BroadcastReceiver {
		/**
		 * Receives only the two actions registered in onCreate. Each one shows a short toast
		 * through the application context.
		 */
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("permission check error")) {
				Toast.makeText(getApplication(), 
						"key 验证出错! 请在 AndroidManifest.xml 文件中检查 key 设置",
						Toast.LENGTH_SHORT).show();
			} else if (action.equals("network error")) {
				Toast.makeText(getApplication(),
						"网络错误", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}
}
