/*
 * Builds a report form: the user gives a phone number, a description, a location and a category,
 * attaches up to six images, and submits. On start it fills the phone field from the device's line
 * number, starts a location lookup whose result comes back through mHandler, and fetches the
 * category list with a GET request. Images from the camera or album come back in onActivityResult,
 * are compressed, and are inserted before an "add" placeholder entry in the file list. Submitting
 * checks the fields, then uploads each image on a thread pool. mFileHandler collects the returned
 * URLs and sends the report POST once every reply is in.
 */
package com.example.cmp.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.example.cmp.App;
import com.example.cmp.R;
import com.example.cmp.adapter.CustomPagerAdapter;
import com.example.cmp.adapter.PopListAdapter;
import com.example.cmp.adapter.RecommendAdapter;
import com.example.cmp.bean.FeekbookBeanList;
import com.example.cmp.bean.PopBeanList;
import com.example.cmp.bean.ReportBean;
import com.example.cmp.util.DeviceUtil;
import com.example.cmp.util.GetMyGPS;
import com.example.cmp.util.HttpClientUploadTask;
import com.example.cmp.util.ImageUtil;
import com.example.cmp.util.NetUtil;
import com.example.cmp.util.PhotoUtil;
import com.example.cmp.util.ThreadPoolManager;
import com.example.cmp.volley.GetRequest;
import com.example.cmp.volley.OnVolleyResponseListener;
import com.example.cmp.volley.PostRequest;
import com.example.cmp.volley.VolleyManager;
import com.example.cmp.widget.CustomProgressDialog;
import com.example.cmp.widget.MGridView;
import com.example.cmp.widget.ViewPagerFixed;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报
 */
public class ToreportActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Has no cases, so every message it receives is ignored.
	 */
	protected Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			}
		};
	};
	
	
	private TextView menu_txt,main_back;
	private Dialog mListDialog;
	private PullToRefreshListView test_list;
	private ListView listView;
	private PopListAdapter mAdapter;
	/**
	 * Categories from getReportTypes; the same list object is handed to mAdapter through setList,
	 * so addAll plus a notify updates an open category dialog.
	 */
	private ArrayList<PopBeanList.PopBean> mConsultationList;
	private Dialog mAvatarDialog;
	public static final int CODE_ALBUM = 1010;
	public static final int CODE_CAMERA = 1020;
	/**
	 * Current photo file: the camera target before capture, then the compressed copy once a
	 * picture is accepted.
	 */
	private File mAvatarFile;
	private ImageView toast_img;
	
	private PopupWindow mPopWindow;
	
	private EditText phone, title,location;
	
	private GetMyGPS getMyGps = null;
	
	private CustomProgressDialog mNetDialog;
	private String mapStr="";
	
	private String lat;
	private String lng;
	/**
	 * Selected category id; "0" means none chosen, and onClick refuses to submit while it stays
	 * "0".
	 */
	private String nexus = "0";
	/**
	 * Server URLs of uploaded images, one per upload reply; cleared at the start of each submit.
	 */
	private ArrayList<String> mFileList;
	private RecommendAdapter gridAdapter;
	private MGridView mgridview;
	/**
	 * Images shown in the grid plus the placeholder File "net.htjs.add", kept last by inserting
	 * each new image at size()-1.
	 */
	ArrayList<File> file;
	private ImageView sumit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.toreport);
		initTitle();
		initView();
		initData();
	}

	private void initTitle() {
		// getLine1Number may return null; a leading "+86" is cut off with substring(3), e.g.
		// "+8613812345678" becomes "13812345678".
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String phoneId = tm.getLine1Number();
		if(phoneId!=null&&phoneId.startsWith("+861")){
			phoneId = phoneId.substring(3,phoneId.length());
		}
		// Created here so the category and upload callbacks always find a list to add to.
		if(mConsultationList==null){
			mConsultationList = new ArrayList<PopBeanList.PopBean>();
		}
		if(mFileList==null){
			mFileList = new ArrayList<String>();
		}
		sumit = (ImageView) findViewById(R.id.sumit);
		sumit.setOnClickListener(this);
		toast_img = (ImageView)findViewById(R.id.toast_img);
		menu_txt = (TextView)findViewById(R.id.menu_txt);
		menu_txt.setOnClickListener(this);
		location = (EditText)findViewById(R.id.location);
		location.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Resources res = getResources();
				Drawable img_off = null;
				if(s!=null&&s.length()>0){
					img_off = res.getDrawable(R.drawable.locate);
				}else{
					img_off = res.getDrawable(R.drawable.locate_no);
				}
				// setCompoundDrawables draws nothing without bounds, so the icon's own minimum
				// size is set first; this swaps between the filled and empty location icon.
				img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
				location.setCompoundDrawables(img_off, null, null, null);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		main_back = (TextView) findViewById(R.id.main_back);
		main_back.setVisibility(View.VISIBLE);
		main_back.setOnClickListener(this);
		
		phone = (EditText)findViewById(R.id.phone_et);
		phone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Same icon swap as the location field, but run after the edit completes.
				Resources res = getResources();
				Drawable img_off = null;
				if(s!=null&&s.length()>0){
					img_off = res.getDrawable(R.drawable.phone_number);
				}else{
					img_off = res.getDrawable(R.drawable.phone_number_no);
				}
				img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
				phone.setCompoundDrawables(img_off, null, null, null);
			}
		});
		title = (EditText)findViewById(R.id.title_et);
		
		/** 上传图片*/
		{
			mgridview = (MGridView)findViewById(R.id.mgridview);
			
			gridAdapter = new RecommendAdapter(this);
		
			if(file==null){
				file =  new ArrayList<File>(); 
			}
			// getPath() keeps this relative name, while getAbsolutePath() prefixes the process
			// working directory; the "/net.htjs.add" checks elsewhere match only when that
			// directory is the root.
			mAvatarFile = new File("net.htjs.add");
			file.add(mAvatarFile);
			mgridview.setAdapter(gridAdapter);
			gridAdapter.notifyDataSetChanged(file);
			gridAdapter.setOnDeleteItemClickListener(new RecommendAdapter.OnDeleteClickListener() {
				
				@Override
				public void onDeleteClick(int position) {
					// Removes by grid position, which equals the index in file because the grid is
					// built from this list.
					file.remove(position);
					gridAdapter.notifyDataSetChanged(file);
				}
			});
			phone.setText(phoneId==null?"":phoneId);
			mgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					final File clickedFile = (File)parent.getItemAtPosition(position);
					// Six images plus the placeholder make 7 entries; at that size any tap,
					// including on an existing image, only shows the limit toast.
					if(file.size()<7){
					// A tap on the placeholder opens the camera/album dialog; a tap on an image
					// opens the full-screen preview at that position.
					if(clickedFile.getPath().equals("net.htjs.add")){
						showPopview();
					}else{
						initShowImg(position);
					}
					}else{
						Toast.makeText(getApplication(),"最多添加六张图片!", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
	/**
	 * Builds a new popup on every call, then centers it over the grid.
	 */
	private void initShowImg(int position) {		
		initOptionPop(position);
		mPopWindow.showAtLocation(mgridview, Gravity.CENTER, 0, 0);
	}

	private void initOptionPop(int position) {
		// Drops the placeholder; because it sits last, grid position n still points to the same
		// image as pager item n.
		ArrayList<File> fileList = new ArrayList<File>();
		for (File files : file) {
			if(!files.getAbsolutePath().equals("/net.htjs.add")){
				fileList.add(files);
			}
		}
		View view = getLayoutInflater().inflate(R.layout.image_detail, null);
		ViewPagerFixed pagerFixed = (ViewPagerFixed) view.findViewById(R.id.imageView);
		CustomPagerAdapter pagerAdapter = new CustomPagerAdapter(this);
		pagerFixed.setAdapter(pagerAdapter);
		pagerAdapter.notifyDataSetChanged(fileList);
		pagerFixed.setCurrentItem(position);

		mPopWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		mPopWindow.setFocusable(true);
		mPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// A non-null background lets touches outside the window and the back key dismiss it on
		// older Android versions.
		mPopWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {

			}
		});
	}

	protected void initView() {
		// The lookup result is expected on mHandler as a message with what 1 carrying a
		// ReportBean.
		getMyGps = new GetMyGPS(this, mHandler);
		getMyGps.getLocationByBaiduMap();
	}

	protected void initData() {
		// Keeps the file returned for request CODE_CAMERA, which onActivityResult reads when that
		// request returns OK.
		mAvatarFile = PhotoUtil.getPhotoByTaking(this, CODE_CAMERA); 
		getReportTypes();
	}

	/**
	 * On success, non-empty category lists are appended, and the adapter is refreshed only if the
	 * dialog has already created it. The progress dialog is cancelled on both success and error.
	 * Without a network nothing is queued and only a toast is shown.
	 */
	private void getReportTypes(){
		String url  = "https://www.report-center.example/api/index/get_cates";
		GetRequest<PopBeanList> request = new GetRequest<PopBeanList>(url, PopBeanList.class,
				new OnVolleyResponseListener<PopBeanList>() {
			@Override
			public void onError(VolleyError volleyError) {
				if (mNetDialog != null && mNetDialog.isShowing()) {
					mNetDialog.cancel();
				}
			}
			@Override
			public void onSuccess(PopBeanList response) {
				if(response!=null){
					ArrayList<PopBeanList.PopBean> temList = response.getList();
					if(temList!=null&&temList.size()>0){
						mConsultationList.addAll(temList);
						if(mAdapter!=null){
							mAdapter.notifyDataSetChanged();
						}
					}
				}
				if (mNetDialog != null && mNetDialog.isShowing()) {
					mNetDialog.cancel();
				}
			}
		});
		if (NetUtil.hasNetwork(this)) {
			if(mNetDialog == null){
					mNetDialog = new CustomProgressDialog(this, res.getString(R.string.yst_loading));
			}
			mNetDialog.show();
			VolleyManager.addRequest(request, this);
		}else{
			Toast.makeText(this, R.string.check_your_net, Toast.LENGTH_SHORT).show();
		}
	}
	
	/***
	 * 图片上传
	 */
	private void showPopview() {
		// Built once and reused; later calls only show it again.
		if (mAvatarDialog == null) {
			mAvatarDialog = new Dialog(this, R.style.bottom_dialog_style);
			View view = getLayoutInflater().inflate(R.layout.pop_uploadimg,null);
			Button btn_camera = (Button) view.findViewById(R.id.btn_camera);
			Button btn_album = (Button) view.findViewById(R.id.btn_album);
			Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
			Button btn_delete = (Button) view.findViewById(R.id.btn_delete);
			btn_delete.setVisibility(View.GONE);
													
			btn_camera.setOnClickListener(this);
			btn_album.setOnClickListener(this);
			btn_cancel.setOnClickListener(this);
			btn_delete.setOnClickListener(this);
			
			// Anchors the sheet to the bottom of the screen; the large minimum width lets the
			// content stretch across the window.
			WindowManager.LayoutParams layoutParams = mAvatarDialog.getWindow().getAttributes();
			layoutParams.x = 0;
			layoutParams.y = -1000;
			layoutParams.gravity = Gravity.BOTTOM;
			view.setMinimumWidth(2000);
			mAvatarDialog.onWindowAttributesChanged(layoutParams);
			mAvatarDialog.setCanceledOnTouchOutside(true);
			mAvatarDialog.setCancelable(true);
			mAvatarDialog.setContentView(view);
		}
		mAvatarDialog.show();
	}
	
	/**
	 * Built once on first use. Its height is the App image height minus the title height, the
	 * toast height and 50. The adapter is bound to the shared category list, so categories that
	 * arrive later still appear after a notify.
	 */
	private void showListPopview() {
		if (mListDialog == null) {
			mListDialog = new Dialog(this, R.style.bottom_dialog_style);
			View view = getLayoutInflater().inflate(R.layout.pop_list,null);
			LinearLayout pop_lay = (LinearLayout)view.findViewById(R.id.pop_lay);
			pop_lay.getLayoutParams().width = App.getInstance().getImageWhid();
			pop_lay.getLayoutParams().height = App.getInstance().getImageHeight()-App.getInstance().getTitleHeight()-App.getInstance().getToastHeight()-50;
			
			test_list = (PullToRefreshListView) view.findViewById(R.id.ptr_listview);
			listView = test_list.getRefreshableView();
			test_list.setMode(PullToRefreshBase.Mode.DISABLED);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					PopBeanList.PopBean popBean = (PopBeanList.PopBean)parent.getItemAtPosition(position);
					// Stores the chosen category for submitReport, shows its title with a new
					// icon, and restores the hint image that onClick changed when the list opened.
					nexus = popBean.getNexus();
					menu_txt.setText(popBean.getTitle());
					Drawable img_off = getResources().getDrawable(R.drawable.type);
					img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
					menu_txt.setCompoundDrawables(img_off, null, null, null);
					toast_img.setImageResource(R.drawable.tost2);
					
					if(mListDialog!=null){
						mListDialog.cancel();
					}
				}
			});
			if(mAdapter==null){
				mAdapter = new PopListAdapter(this);
				mAdapter.setList(mConsultationList);
			}
			listView.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();

			WindowManager.LayoutParams layoutParams = mListDialog.getWindow().getAttributes();
			layoutParams.x = 0;
			layoutParams.y = -1000;
			layoutParams.gravity = Gravity.BOTTOM;
			view.setMinimumWidth(2000);
			mListDialog.onWindowAttributesChanged(layoutParams);
			// A touch outside does not close the list, but the back key does.
			mListDialog.setCanceledOnTouchOutside(false);
			mListDialog.setCancelable(true);
			mListDialog.setContentView(view);
		}
		mListDialog.show();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CODE_CAMERA && resultCode == RESULT_OK) {
			// A file of 1024 bytes or less counts as a failed capture and is deleted instead of
			// shown.
			if (mAvatarFile != null && mAvatarFile.length() > 1024) {
				Bitmap bitmap = null;
				try {
					// Scaled to the device screen size; an OutOfMemoryError is swallowed and
					// leaves bitmap null, which shows the error toast.
					bitmap = ImageUtil.compressImageFromFile(
							mAvatarFile.getAbsolutePath(),
							DeviceUtil.getDeviceWidth(this),
							DeviceUtil.getDeviceHeight(this));
				} catch (java.lang.OutOfMemoryError e) {
				}
				if (bitmap == null) {
					Toast.makeText(this, "图片错误", Toast.LENGTH_SHORT).show();
				} else {
					String imagePath = ImageUtil.compressBmpToFile(bitmap, null);
					mAvatarFile = new File(imagePath);
					// Inserts before the placeholder, e.g. [A, add] has size 2, so B goes to index
					// 1 and gives [A, B, add].
					file.add(file.size()-1, mAvatarFile);
					gridAdapter.notifyDataSetChanged(file);
					if (mAvatarDialog != null) {
						mAvatarDialog.cancel();
					}
				}
			} else {
				if (mAvatarFile != null) {
					mAvatarFile.delete();
				}
			}
		} else if (requestCode == CODE_ALBUM && resultCode == RESULT_OK) {
			Bitmap bitmap = null;
			try {
				// The picked content Uri is turned into a file path before compressing; the rest
				// matches the camera branch.
				bitmap = ImageUtil.compressImageFromFile(
						PhotoUtil.getPath(this, data.getData()),
						DeviceUtil.getDeviceWidth(this),
						DeviceUtil.getDeviceHeight(this));
			} catch (java.lang.OutOfMemoryError e) {
			}
			if (bitmap == null) {
				Toast.makeText(this, "图片错误", Toast.LENGTH_SHORT).show();
			} else {
				String imagePath = ImageUtil.compressBmpToFile(bitmap, null);
				mAvatarFile = new File(imagePath);
				file.add(file.size()-1, mAvatarFile);
				gridAdapter.notifyDataSetChanged(file);
				if (mAvatarDialog != null) {
					mAvatarDialog.cancel();
				}
			}
		}
	}
	
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Location result: fills the field and stores the coordinates as strings, e.g. 30.5
			// becomes "30.5".
			case 1:
				ReportBean locationBean = (ReportBean) msg.obj;
				if (locationBean != null) {
					location.setText(locationBean.getLocation());
					lat = locationBean.getLat()+"";
					lng = locationBean.getLng()+"";
				}
				break;
			case 2:
				ReportBean obj = (ReportBean) msg.obj;
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
		
	};
	
	/**
	 * Posts the form fields with "type" fixed to "0". On a non-null reply it saves the phone
	 * number in App, shows the server message, opens the success screen and finishes. The progress
	 * dialog, shown during uploads, is cancelled on every reply.
	 */
	private void submitReport() {
		String url = "https://www.report-center.example/api/index/add_problem?";
		PostRequest<FeekbookBeanList> postRequest = new PostRequest<FeekbookBeanList>(
				url, FeekbookBeanList.class,
				new OnVolleyResponseListener<FeekbookBeanList>() {
					@Override
					public void onError(VolleyError volleyError) {
						if (mNetDialog != null) {
							mNetDialog.cancel();
						}
					}
					@Override
					public void onSuccess(FeekbookBeanList response) {
						if (response != null) {
							App.getInstance().setPhone(phone.getText()==null?"":phone.getText().toString());
							Toast.makeText(getApplication(), response.getMsg(), Toast.LENGTH_SHORT).show();
							startActivity(new Intent(ToreportActivity.this, ReportSucessActivity.class));
							finish();
						}else{
							Toast.makeText(getApplication(),"", Toast.LENGTH_SHORT).show();
						}
						if (mNetDialog != null) {
							mNetDialog.cancel();
						}
					}
		});
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("nexus",nexus);
		params.put("phone",phone.getText()==null?"":phone.getText().toString());
		params.put("type","0");
		// lat and lng are still null here if no location message has arrived.
		params.put("lat",lat);
		params.put("lng",lng);
		params.put("address", location.getText()==null?"":location.getText().toString());
		params.put("content", title.getText()==null?"":title.getText().toString());
		String picture="";
		// Joins the URLs with commas and then cuts the trailing one, e.g. ["u1","u2"] gives
		// "u1,u2," and then "u1,u2"; empty entries stay, so ["","u2"] gives ",u2".
		for (int i = 0; i < mFileList.size(); i++) {
			picture+=mFileList.get(i)+",";
		}
		params.put("picture",picture.equals("")?"":picture.substring(0,picture.lastIndexOf(",")));
		postRequest.setParams(params);
		if (NetUtil.hasNetwork(this)) {
			VolleyManager.addRequest(postRequest, this);
		} else {
			Toast.makeText(this, R.string.check_your_net, Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**
	 * Starts one upload task per image; the task reports back through mFileHandler, and that
	 * handler's count decides when to submit.
	 */
	private void getUpload(String fileUrl){
		String url = "https://www.report-center.example/api/index/upload?";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type","0");
		if (NetUtil.hasNetwork(this)) {
			////文件上传
			if(mNetDialog==null){
				mNetDialog = new CustomProgressDialog(this, res.getString(R.string.yst_loading));
			}
			// All uploads share one dialog instance, so it is shown once no matter how many calls
			// run.
			mNetDialog.show();
			ThreadPoolManager.getInstance().executeTask(new HttpClientUploadTask(mFileHandler, url, fileUrl, "data", params));
		} else {
			Toast.makeText(this, R.string.check_your_net, Toast.LENGTH_SHORT).show();
		}
	}

	private Handler mFileHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int command = msg.what;
			// Reply body from the upload task, read as JSON only on SUCCESS.
			String res = (String)msg.obj;
			if (command == HttpClientUploadTask.HttpClientUploadResponse.SUCCESS) {
				String fileurl = "";
				if(res!=null&&!res.equals("")){
					try {
						JSONObject jsonObject = new JSONObject(res);
						if(!jsonObject.isNull("fileurl")){
							fileurl = jsonObject.getString("fileurl");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				mFileList.add(fileurl);
				// Each upload result adds exactly one entry, an empty string when the reply has no
				// "fileurl" or fails to parse. The report is sent only when that count equals the
				// real image count, file.size() minus the placeholder. Example: three images give
				// file.size() 4, so the third reply triggers the submit. Messages with what other
				// than SUCCESS add nothing, and then the count is never reached. Entries follow reply
				// order, not grid order.
				if(mFileList.size()==file.size()-1){
					submitReport();
				}
			}
		}
	};
	
	/**
	 * On what 1, shows a success toast, opens the success screen and closes this one; other codes
	 * are ignored.
	 */
	private Handler mNetHandler = new Handler(){
		public void handleMessage(Message msg) {
			int command = msg.what;
			String res = (String)msg.obj;
			if (command == 1) {
				Toast.makeText(getApplication(),"提交成功", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(ToreportActivity.this,ReportSucessActivity.class));
				finish();
		    }
		};
	};
	
	@Override
	public void onClick(View v) {
		// Checks run in order (phone, title, location, category) and stop at the first failure; a
		// missing title also gets focus and a red hint.
		switch (v.getId()) {
		case R.id.menu_txt:
			toast_img.setImageResource(R.drawable.fragment_home_toast);
			showListPopview();
			break;
		case R.id.sumit:
			if(phone.getText()==null||phone.getText().toString().equals("")){
				Toast.makeText(getApplication(),"电话号码不能为空", Toast.LENGTH_SHORT).show();
			}else if(title.getText()==null||title.getText().toString().equals("")){
				title.requestFocus();
				title.setHintTextColor(Color.RED);
				Toast.makeText(getApplication(),"标题不能为空", Toast.LENGTH_SHORT).show();
			}else if(location.getText()==null||location.getText().toString().equals("")){
				Toast.makeText(getApplication(),"位置不能为空", Toast.LENGTH_SHORT).show();
			}else if(nexus.equals("0")){
				Toast.makeText(getApplication(),"请选择上报类型", Toast.LENGTH_SHORT).show();
			}else{
				// Cleared first so mFileHandler's count starts from zero for this submit.
				mFileList.clear();
				for (int i = 0; i < file.size(); i++) {
					if(!file.get(i).getAbsolutePath().equals("/net.htjs.add")){
						getUpload(file.get(i).getAbsolutePath());
					}
				}
				// Only the add placeholder is left: nothing to upload, submit right away
				if(file.size()<=1){
					submitReport();
				}
			}
			break;
		case R.id.main_back:
			finish();
			break;
		case R.id.btn_cancel:
			if (mAvatarDialog != null) {
				mAvatarDialog.cancel();
			}
			break;
		case R.id.btn_camera:
			// Asks for a new capture and keeps the target file that onActivityResult will check.
			mAvatarFile = PhotoUtil.getPhotoByTaking(this, CODE_CAMERA);
			break;
		case R.id.btn_album:
			PhotoUtil.getPhotoFromAlbum(this, CODE_ALBUM);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
