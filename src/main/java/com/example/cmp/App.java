/*
 * Application subclass that keeps a static reference to itself, starts the networking, image
 * loader, map and share libraries when created, and offers small getters and setters over
 * SharedPreferences. Each stored value lives in its own preferences file and is written with a
 * synchronous commit, and reads fall back to 0, an empty string or false. It also holds a static
 * list of open activities for a two-press exit. The first call to exit() shows a toast and opens a
 * 2-second window, and a second call inside that window finishes every listed activity and ends
 * the process. Helpers that read through the static context need onCreate to have run first.
 */
package com.example.cmp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.frontia.FrontiaApplication;
import com.baidu.mapapi.SDKInitializer;
import com.example.cmp.network.Algorithm;
import com.example.cmp.util.UniversalImageLoader;
import com.example.cmp.volley.VolleyManager;

import java.util.ArrayList;

public class App extends FrontiaApplication {

	/**
	 * Set in init(). Until onCreate has run, getInstance() returns null and the preference helpers
	 * that read this field throw.
	 */
	private static App context;
	
	private static SQLiteDatabase db = null;
	
	/**
	 * MainActivity adds itself here in onCreate and removes itself in onDestroy. clearActivitys
	 * and exitByDoubleClick finish whatever is listed.
	 */
	public static ArrayList<Activity> activitys = new ArrayList<Activity>();
	
	/**
	 * Starts true in each process. Only cancelShowUpdate clears it, and nothing here sets it back.
	 */
	public static boolean isShouldShowUpdateDialog = true;
	@Override
	public void onCreate() {
		
		super.onCreate();
		init();
		
	}
		
	/**
	 * 返回当前的application
	 * 
	 * @return
	 */
	public static App getInstance() {
		return context;
	}
	
	
	/***
	 * 存储手机号
	 * @param phone
	 */
	public void setPhone(String phone){
		// Each setting uses a preferences file named after its own key. commit() writes
		// synchronously, and its boolean result is ignored.
		SharedPreferences sp = context.getSharedPreferences("phone", Context.MODE_PRIVATE);
		sp.edit().putString("phone", phone).commit();
	}
	/***
	 * 获取手机号
	 * @return
	 */
	public String getPhone(){
		SharedPreferences sp = context.getSharedPreferences("phone", Context.MODE_PRIVATE);
		// An unset phone reads as the empty string.
		String phone = sp.getString("phone", "");
		return phone;
	}
	/***
	 * 获取屏幕的宽度
	 * @return
	 */
	public int getImageWhid(){
		SharedPreferences sp = context.getSharedPreferences("imageWhid", Context.MODE_PRIVATE);
		// Reads 0 until MainActivity.initView has stored the display width in pixels.
		int imageWhid = sp.getInt("imageWhid", 0);
		return imageWhid;
	}
	/***
	 * 存储屏幕的宽度
	 * @param imageWhid
	 */
	public void setImageWhid(int imageWhid){
		SharedPreferences sp = context.getSharedPreferences("imageWhid", Context.MODE_PRIVATE);
		sp.edit().putInt("imageWhid", imageWhid).commit();
	}
	/***
	 * 获取屏幕的高度
	 * @return
	 */
	public int getImageHeight(){
		SharedPreferences sp = context.getSharedPreferences("imageHeight", Context.MODE_PRIVATE);
		int imageHeight = sp.getInt("imageHeight", 0);
		return imageHeight;
	}
	/***
	 * 存储屏幕的高度
	 * @param imageHeight
	 */
	public void setImageHeight(int imageHeight){
		SharedPreferences sp = context.getSharedPreferences("imageHeight", Context.MODE_PRIVATE);
		sp.edit().putInt("imageHeight", imageHeight).commit();
	}
	/***
	 * 获取提示框的高度
	 * @return
	 */
	public int getToastHeight(){
		SharedPreferences sp = context.getSharedPreferences("toastHeight", Context.MODE_PRIVATE);
		// Returns 0 when nothing has been stored.
		int toastHeight = sp.getInt("toastHeight", 0);
		return toastHeight;
	}
	/***
	 * 存储提示框的高度
	 * @param toastHeight
	 */
	public void setToastHeight(int toastHeight){
		SharedPreferences sp = context.getSharedPreferences("toastHeight", Context.MODE_PRIVATE);
		sp.edit().putInt("toastHeight", toastHeight).commit();
	}
	/***
	 * 获取标题的高度
	 * @return
	 */
	public int getTitleHeight(){
		// MainActivity fills this in once its title view has been laid out, so it reads 0 before
		// that first layout pass.
		SharedPreferences sp = context.getSharedPreferences("titleHeight", Context.MODE_PRIVATE);
		int titleHeight = sp.getInt("titleHeight", 0);
		return titleHeight;
	}
	/***
	 * 存储标题的高度
	 * @param titleHeight
	 */
	public void setTitleHeight(int titleHeight){
		SharedPreferences sp = context.getSharedPreferences("titleHeight", Context.MODE_PRIVATE);
		sp.edit().putInt("titleHeight", titleHeight).commit();
	}
	/***
	 * 获取cookie
	 * @return
	 */
	public String getCookie(){
		SharedPreferences sp = context.getSharedPreferences("cookie", Context.MODE_PRIVATE);
		String cookie = sp.getString("cookie", "");
		return cookie;
	}
	
	/***
	 * 存储cookie
	 * @param cookie
	 */
	public void setCookie(String cookie){
		SharedPreferences sp = context.getSharedPreferences("cookie", Context.MODE_PRIVATE);
		sp.edit().putString("cookie", cookie).commit();
	}
	/****
	 * 是否设置了密码
	 * @return
	 */
	public boolean getisSetPwd(){
		SharedPreferences sp = context.getSharedPreferences("isSetPwd", Context.MODE_PRIVATE);
		boolean isSetPwd = sp.getBoolean("isSetPwd", false);
		return isSetPwd;
	}
	
	/**
	 * 是否设置了密码
	 * @param isSetPwd
	 */
	public void setisSetPwd(boolean isSetPwd){
		SharedPreferences sp = context.getSharedPreferences("isSetPwd", Context.MODE_PRIVATE);
		sp.edit().putBoolean("isSetPwd", isSetPwd).commit();
	}
	
	
	/**
	 * 保存测量的高度
	 * @param height
	 */
	public void saveHeight(int height){
		// Unlike the helpers above, this pair goes through this instead of the static context, so
		// it does not depend on init() having assigned it.
		SharedPreferences sp = this.getSharedPreferences("measure_height", Context.MODE_PRIVATE);
		sp.edit().putInt("measureHeight", height).commit();
	}
	/**
	 * 获取测量的高度
	 * @return MeasureHeight
	 */
	public int getHeight(){
		SharedPreferences sp = this.getSharedPreferences("measure_height", Context.MODE_PRIVATE);
		int MeasureHeight = sp.getInt("measureHeight", 0);
		return MeasureHeight;
	}
	
	/***
	 * 记录当前版本已加载过
	 */
	public void saveFirstLoad(){
		SharedPreferences sp = this.getSharedPreferences("version", Context.MODE_PRIVATE);
		
		// The key is "version" plus the versionCode, for example "version12" for versionCode 12.
		// Writing false marks that build as loaded, and a new versionCode gets a fresh key that
		// reads true again.
		sp.edit().putBoolean("version" + getVersion(), false).commit();
	}
	/***
	 * 当前版本是否为第一次加载
	 * @return
	 */
	public boolean getFirstLoad(){
		SharedPreferences sp = this.getSharedPreferences("version", Context.MODE_PRIVATE);
		// If getVersion fails it returns 0, so both methods then share the key "version0".
		boolean firstLoad = sp.getBoolean("version" + getVersion(), true);
		return firstLoad;
	}
	
	/***
	 * 保存登录的用户名和密码
	 * @param userName
	 * @param passWord
	 */
	public void saveUser(String userName, String passWord){
		SharedPreferences sp = this.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// Each field is passed through Algorithm.DesEncrypt with its own key name as the second
		// argument and committed separately. An exception is only printed, so the username may be
		// stored while the password is not.
		try {
			sp.edit().putString("username", Algorithm.DesEncrypt(userName, "username")).commit();
			sp.edit().putString("password", Algorithm.DesEncrypt(passWord, "password")).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/***
	 * 获取保存登录用户名和密码
	 * @return
	 */
	public String[] getUserInfo(){
		SharedPreferences sp = this.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// Stays null if decryption throws, so callers must check for null. Otherwise index 0 is
		// the username and index 1 the password, decrypted from what was stored, or from an empty
		// string when nothing was saved.
		String[] user_info = null;
		try {
			user_info = new String[]{
					Algorithm.DesDecrypt(sp.getString("username", ""), "username"),
					Algorithm.DesDecrypt(sp.getString("password", ""), "password")
			};
		} catch (Exception e) {
			e.printStackTrace();
		}
		return user_info;
	}
	

	
	/**
	 * Built while the Application is constructed on the main thread, so its delayed message runs
	 * on the main looper. Any message it receives closes the double-press window used by exit().
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		};
	};
	
	/**
	 * The static context must be assigned before UniversalImageLoader.init, which receives it, and
	 * before any helper reads it.
	 */
	private  void init() {
		context = this;
		
		VolleyManager.init();
		
		UniversalImageLoader.init(context);
		
		SDKInitializer.initialize(this);
		
		ShareSDK.initSDK(this);
	}
	
	/***
	 * 获取当前客户端的版本号
	 * @return
	 */
	public int getVersion(){
		int version = 0;
		try{
			// Reads the installed package's versionCode. Any failure, including a missing package,
			// leaves 0.
			version = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionCode;
		}catch(Exception e){}
		return version;
	}
	
	/***
	 * 获取当前客户端的版本名
	 * @return
	 */
	public String getVersionName(){
		String version = "";
		try{
			// Falls back to an empty string on failure.
			version = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
		}catch(Exception e){}
		return version;
	}
	
	/**
	 * Finishes the listed activities but leaves them in the list. Removal relies on each
	 * activity's own onDestroy, as in MainActivity.
	 */
	public void clearActivitys() {
		if (activitys != null) {
			for (int i = 0; i < activitys.size(); i++) {
				Activity activity = activitys.get(i);
				if (activity != null) {
					activity.finish();
				}
			}
		}
	}
	
	public static void exitByDoubleClick() {
		if (activitys != null) {
			for (int i = 0; i < activitys.size(); i++) {
				Activity activity = activitys.get(i);
				if (activity != null) {
					activity.finish();
				}
			}
			// Runs only when the list exists, directly after the finish requests are made.
			System.exit(0);
		}
	}

	/**
	 * True during the 2000 ms after a first exit() call, then reset by mHandler.
	 */
	private boolean isExit = false;

	public void exit() {
		// Example: a press at t=0 shows the toast and posts a reset for t=2000 ms. A second press
		// at t=1500 finds isExit true and exits, while one at t=2500 starts a new window.
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "双击退出程序!",
					Toast.LENGTH_SHORT).show();
			if (mHandler != null) {
				mHandler.sendEmptyMessageDelayed(0, 2000);
			}
		} else {
			exitByDoubleClick();
		}
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	
	public static void cancelShowUpdate() {
		// The field is static, so this affects every later read in the same process.
		App.isShouldShowUpdateDialog = false;
	}
}
