/*
 * Lets a user record a video and submit it as a report with a phone number, location, content text
 * and a chosen report type. onCreate opens the camera at once, asks GetMyGPS for a location whose
 * result arrives on mHandler, and loads the type list into mConsultationList for a bottom picker
 * dialog. On submit the inputs are checked and the video is uploaded by a thread-pool task that
 * replies on mFileHandler. The returned file URL is then posted with the form, and success opens
 * ReportSucessActivity and finishes. One progress dialog, mNetDialog, is shown by the load and
 * upload steps and cancelled by their callbacks.
 */
package com.example.cmp.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.example.cmp.App;
import com.example.cmp.R;
import com.example.cmp.adapter.PopListAdapter;
import com.example.cmp.bean.FeekbookBeanList;
import com.example.cmp.bean.PopBeanList;
import com.example.cmp.bean.ReportBean;
import com.example.cmp.util.GetMyGPS;
import com.example.cmp.util.HttpClientUploadTask;
import com.example.cmp.util.NetUtil;
import com.example.cmp.util.ThreadPoolManager;
import com.example.cmp.volley.GetRequest;
import com.example.cmp.volley.OnVolleyResponseListener;
import com.example.cmp.volley.PostRequest;
import com.example.cmp.volley.VolleyManager;
import com.example.cmp.widget.CustomProgressDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoreportActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code sent with the capture intent and matched in onActivityResult.
	 */
	public static final int VIDEO_CAPTURE = 1010; // 视频
	private GetMyGPS getMyGps = null;
	private TextView main_back, menu_txt;
	private EditText location; // 地点
	private String mapStr = "";
	/**
	 * Filled as text from a what-1 location message and sent as-is with the report; lat and lng
	 * stay null until such a message arrives.
	 */
	private String lat;
	private String lng;
	private EditText phone,title;
	private ImageView video_img;
	private ImageView toast_img;
	private PullToRefreshListView test_list;
	private ListView listView;
	private PopListAdapter mAdapter;
	private Dialog mListDialog;
	private ArrayList<PopBeanList.PopBean> mConsultationList;
	private ImageView sumit;
	private CustomProgressDialog mNetDialog;
	/**
	 * File path of the recorded video, resolved from the capture result. While it is null or
	 * empty, submit is refused and tapping the thumbnail does nothing.
	 */
	private String videoUrl;
	/**
	 * Id of the chosen report type, set from the picker dialog. The value "0" means nothing has
	 * been chosen, and submit refuses it.
	 */
	private String nexus = "0";
	/**
	 * Video size in bytes from getFileSizes. It stays 0 if reading the size fails, and submit
	 * rejects values above 10 MiB.
	 */
	long fileSizes = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoreport);
		initTitle();
		initView();
		initData();
	}

	private void initTitle() {
		// initTitle runs before initData, so this list exists before getReportTypes appends to it.
		// The adapter later shares the same list object.
		if (mConsultationList == null) {
			mConsultationList = new ArrayList<PopBeanList.PopBean>();
		}
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String phoneId = tm.getLine1Number();
		// 去掉 +86 国家码
		if (phoneId != null && phoneId.startsWith("+861")) {
			// Only numbers starting with "+861" are trimmed. substring(3) drops "+86", so
			// "+8615551234567" becomes "15551234567"; other formats are kept as returned.
			phoneId = phoneId.substring(3, phoneId.length());

		}
		menu_txt = (TextView) findViewById(R.id.menu_txt);
		menu_txt.setOnClickListener(this);

		toast_img = (ImageView) findViewById(R.id.toast_img);
		sumit = (ImageView) findViewById(R.id.sumit);
		sumit.setOnClickListener(this);

		main_back = (TextView) findViewById(R.id.main_back);
		main_back.setVisibility(View.VISIBLE);
		main_back.setOnClickListener(this);

		location = (EditText) findViewById(R.id.location);
		location.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Resources res = getResources();
				Drawable img_off;
				// The left icon tracks whether the field holds text. setBounds with the drawable's
				// minimum size is needed because setCompoundDrawables draws nothing without
				// bounds.
				if (s != null && s.length() > 0) {
					img_off = res.getDrawable(R.drawable.locate);
				} else {
					img_off = res.getDrawable(R.drawable.locate_no);
				}
				img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
				location.setCompoundDrawables(img_off, null, null, null);
			}
		});
		phone = (EditText) findViewById(R.id.phone_et);
		phone.addTextChangedListener(new TextWatcher() {
			// This runs for the setText call below as well, so a prefilled number already shows
			// the filled icon.
			public void afterTextChanged(Editable s) {
				Resources res = getResources();
				Drawable img_off;
				if (s != null && s.length() > 0) {
					img_off = res.getDrawable(R.drawable.phone_number);
				} else {
					img_off = res.getDrawable(R.drawable.phone_number_no);
				}
				img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
				phone.setCompoundDrawables(img_off, null, null, null);
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		phone.setText(phoneId == null ? "" : phoneId);
		title = (EditText)findViewById(R.id.title_et);
		video_img = (ImageView)findViewById(R.id.video_img);
		video_img.setOnClickListener(this);
		// The camera opens as soon as the screen is built, and EXTRA_VIDEO_QUALITY 0 asks for low
		// quality. The recording returns to onActivityResult under VIDEO_CAPTURE.
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
		startActivityForResult(intent, VIDEO_CAPTURE);
	}

	protected void initView() {	
		// Location results come back as messages on mHandler, where what 1 fills the address and
		// coordinates.
		getMyGps = new GetMyGPS(this, mHandler);
		getMyGps.getLocationByBaiduMap();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Called only after every submit check passes. Shows the progress dialog and uploads the file
	 * at videoUrl as form field "data" with type "1" on a pool thread. The reply arrives on
	 * mFileHandler, which continues with submitReport; without a network nothing is uploaded.
	 */
	private void getUpload() {
		String url = "http://www.app-server.example/api/index/upload?";
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("type", "1");
		if (NetUtil.hasNetwork(this)) {
			if (mNetDialog == null) {
				mNetDialog = new CustomProgressDialog(this, res.getString(R.string.yst_loading));
			}
			mNetDialog.show();
			ThreadPoolManager.getInstance().executeTask(new HttpClientUploadTask(mFileHandler, url,videoUrl, "data", param));
		} else {
			Toast.makeText(this, R.string.check_your_net, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 数据加载处理
	 */
	protected void initData() {
		getReportTypes();
	}

	/**
	 * 加载上报类型列表
	 */
	private void getReportTypes() {
		String url = "http://www.app-server.example/api/index/get_cates";
		GetRequest<PopBeanList> getRequest = new GetRequest<PopBeanList>(url, PopBeanList.class, new OnVolleyResponseListener<PopBeanList>() {
			@Override
			public void onError(VolleyError volleyError) {
				// Cancels the dialog shown below. test_list is set only once the picker dialog has
				// been built, so it is checked for null.
				if (mNetDialog != null && mNetDialog.isShowing()) {
					mNetDialog.cancel();
				}
				if (test_list != null) {
					test_list.onRefreshComplete();
				}
			}
			@Override
			public void onSuccess(PopBeanList response) {
				if (response != null) {
					ArrayList<PopBeanList.PopBean> temList = response.getList();
					if (temList != null && temList.size() > 0) {
						// Items are appended rather than replaced. If the adapter does not exist
						// yet, showListPopview hands it this already filled list when creating it.
						mConsultationList.addAll(temList);
						if (mAdapter != null) {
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
			if (mNetDialog == null) {
				mNetDialog = new CustomProgressDialog(this, res.getString(R.string.yst_loading));
			}
			mNetDialog.show();
			VolleyManager.addRequest(getRequest, this);
		} else {
			Toast.makeText(this,R.string.check_your_net,Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds the bottom type picker on first use and reuses it afterwards, so its list view,
	 * adapter and item listener are wired once.
	 */
	private void showListPopview() {
		if (mListDialog == null) {
			mListDialog = new Dialog(this, R.style.bottom_dialog_style);
			View view = getLayoutInflater().inflate(R.layout.pop_list, null);
			LinearLayout pop_lay = (LinearLayout) view.findViewById(R.id.pop_lay);

			pop_lay.getLayoutParams().width = App.getInstance().getImageWhid();
			// Height is App's image height minus the title height, the toast height and a further
			// 50.
			pop_lay.getLayoutParams().height = App.getInstance().getImageHeight() - App.getInstance().getTitleHeight() - App.getInstance().getToastHeight() - 50;

			test_list = (PullToRefreshListView) view.findViewById(R.id.ptr_listview);
			listView = test_list.getRefreshableView();
			test_list.setMode(PullToRefreshBase.Mode.DISABLED);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					PopBeanList.PopBean popBean = (PopBeanList.PopBean) parent.getItemAtPosition(position);
					// Picking an item stores its nexus, which lifts the type check on submit. It
					// then shows the item's title, swaps the icons and closes the dialog.
					nexus = popBean.getNexus();
					menu_txt.setText(popBean.getTitle());

					Drawable img_off = getResources().getDrawable(R.drawable.type);
					img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
					menu_txt.setCompoundDrawables(img_off, null, null, null);
					toast_img.setImageResource(R.drawable.tost2);

					if (mListDialog != null) {
						mListDialog.cancel();
					}
				}
			});
			if (mAdapter == null) {
				mAdapter = new PopListAdapter(this);
				mAdapter.setList(mConsultationList);
			}
			listView.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
			WindowManager.LayoutParams layoutParams = mListDialog.getWindow().getAttributes();
			layoutParams.x = 0;
			layoutParams.y = -1000;
			// The list dialog sits at the bottom of the window.
			layoutParams.gravity = Gravity.BOTTOM;
			view.setMinimumWidth(2000);
			mListDialog.onWindowAttributesChanged(layoutParams);
			// Touching outside does not close the picker, but the back key does.
			mListDialog.setCanceledOnTouchOutside(false);
			mListDialog.setCancelable(true);
			mListDialog.setContentView(view);
		}
		mListDialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful capture that returns data is handled. A cancelled recording leaves
		// videoUrl, fileSizes and the thumbnail as they were.
		if (resultCode == RESULT_OK) {
			if(requestCode == VIDEO_CAPTURE && data!=null){
				Uri uri = data.getData();
				if (uri!=null) {
					videoUrl = uirtoString(uri);
					
					try {
						// If this throws, the trace is printed and fileSizes keeps its previous
						// value, which starts at 0.
						fileSizes = getFileSizes(new File (videoUrl));
					} catch (Exception e) {
						e.printStackTrace();
					}
					Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoUrl,  MediaStore.Images.Thumbnails.MINI_KIND);
					video_img.setImageBitmap(bitmap);
				}
			}
		}
	}

	/**
	 * Returns available() of a freshly opened stream on f, which for a local file is its remaining
	 * byte count. Returns 0 when f does not exist.
	 */
	public long getFileSizes(File f) throws Exception{
		long size = 0;
		if (f.exists()){
			FileInputStream fis = null;
			fis = new FileInputStream(f);
			size = fis.available();
			fis.close();
		}
		return size;
	}

	/**
	 * 视频上传完成后提交市民通报
	 */
	private Handler mFileHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int command = msg.what;
			String res = (String) msg.obj;

			switch (command) {
			// Only the SUCCESS command is handled here.
			case HttpClientUploadTask.HttpClientUploadResponse.SUCCESS:
				String fileurl = "";
				// A missing "fileurl" key or an empty response leave fileurl empty, and the report is
				// still submitted with an empty audiourl. Unparsable JSON stops the submit.
				if(res != null && !res.equals("")){
					try {
						JSONObject jsonObject = new JSONObject(res);
						if (!jsonObject.isNull("fileurl")) {
							 fileurl = jsonObject.getString("fileurl");
						}
						// A reply without a "msg" key makes getString throw, which takes the
						// JSONException path, so no report is sent.
						Toast.makeText(getApplication(), jsonObject.getString("msg"),1000).show();
					} catch (JSONException e) {
						e.printStackTrace();
						// The dialog is cancelled here because submitReport, whose callbacks would
						// otherwise cancel it, is skipped.
						mNetDialog.cancel();
						showErrorText();
						break;
					}
				}
				submitReport(fileurl);
				break;
			}
		}

	};

	/**
	 * 市民通报上报
	 */
	private Handler mNetHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int command = msg.what;
			String str = (String) msg.obj;

			switch (command) {
			case 1:
				Toast.makeText(getApplication(), "提交成功", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(VideoreportActivity.this, ReportSucessActivity.class));
				finish();
				break;
			}
		}

	};

	// 市民通报上报
	private void submitReport(String fileUrl) {
		// Posts the form with the uploaded file URL as "audiourl" and a fixed type of "2". The
		// dialog opened by getUpload stays up until this request ends in success, error or the
		// no-network branch.
		String url = "http://www.app-server.example/api/index/add_problem?";
		PostRequest<FeekbookBeanList> postReq = new PostRequest<FeekbookBeanList>(url, FeekbookBeanList.class, new OnVolleyResponseListener<FeekbookBeanList>() {
			@Override
			public void onError(VolleyError volleyError) {
				if (mNetDialog != null) {
					mNetDialog.cancel();
				}
			}

			@Override
			public void onSuccess(FeekbookBeanList response) {
				if (response == null) {
					// A null parse result only shows an empty toast, and the screen stays open.
					Toast.makeText(getApplication(), "", Toast.LENGTH_SHORT).show();
				} else {
					// The phone number is stored in App before leaving, so it outlives this
					// screen.
					App.getInstance().setPhone(phone.getText() == null ? "" : phone.getText().toString());
					Toast.makeText(getApplication(), response.getMsg(), Toast.LENGTH_SHORT).show();
					startActivity(new Intent(VideoreportActivity.this, ReportSucessActivity.class));
					finish();
				}
				if (mNetDialog != null) {
					mNetDialog.cancel();
				}
			}
		});
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("nexus", nexus);
		param.put("phone", phone.getText() == null ? "" : phone.getText().toString());
		param.put("type", "2");
		param.put("lat", lat);
		param.put("lng", lng);
		param.put("address", location.getText() == null ? "" : location.getText().toString());
		param.put("content", title.getText() == null ? "" : title.getText().toString());
		param.put("audiourl", fileUrl);

		postReq.setParams(param);

		if (NetUtil.hasNetwork(this)) {
			VolleyManager.addRequest(postReq, this);
		} else {
			Toast.makeText(this, R.string.check_your_net, Toast.LENGTH_SHORT).show();
			if (mNetDialog != null) {
				mNetDialog.cancel();
			}
		}
	}
	
	/**
	 * Resolves a content Uri to a file path by reading the DATA column of the first row returned
	 * by managedQuery. Returns null when no cursor comes back.
	 */
	public String uirtoString(Uri uri) {
		String path = null;
		String[] proj = {MediaStore.Video.Media.DATA};
		Cursor cursor = managedQuery(uri, proj, null, null, null);
		if (cursor != null) {
			this.getContentResolver();
			int colunm_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
			cursor.moveToFirst();
			path = cursor.getString(colunm_index);
		}
		return path;
	}

	/**
	 * 定位监听
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				ReportBean locationBean = (ReportBean) msg.obj;
				if (locationBean != null) {
					location.setText(locationBean.getLocation());
					// Coordinates are kept as text through string concatenation, so a lat of 31.2
					// is stored as "31.2".
					lat = locationBean.getLat() + "";
					lng = locationBean.getLng() + "";
				}
				break;
			case 2:
				ReportBean mErrorBean = (ReportBean) msg.obj;
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_txt:
			// The toast image changes while the picker is open, and choosing a type sets it to
			// tost2.
			toast_img.setImageResource(R.drawable.fragment_home_toast);
			showListPopview();
			break;
		case R.id.sumit:
			// 10 * 1024 * 1024 = 10,485,760 bytes. The checks run in order (video, size, phone,
			// location, type), and the first failure stops the submit with a toast.
			if(videoUrl == null || videoUrl.equals("")){
				Toast.makeText(getApplication(), "请先录制视频", Toast.LENGTH_SHORT).show();
				break;
			}
			if(fileSizes > 10 * 1024 * 1024){
				Toast.makeText(getApplication(), "视频不能大于10W", Toast.LENGTH_SHORT).show();
				break; 
			}
			if (phone.getText() == null || (phone.getText() != null && phone.getText().toString().equals(""))) {
				Toast.makeText(getApplication(), "电话号码不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			if (location.getText() == null || (location.getText() != null && location.getText().toString().equals(""))) {
				Toast.makeText(getApplication(), "位置不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			if(nexus.equals("0")){
				Toast.makeText(getApplication(), "请选择上报类型", Toast.LENGTH_SHORT).show();
				break;
			}
			getUpload();
			break;
		case R.id.main_back:
			finish();
			break;
		case R.id.video_img:
			if(videoUrl != null && !videoUrl.equals("")){
				   Intent it = new Intent(Intent.ACTION_VIEW);
		           Uri uri = Uri.parse("file://" + videoUrl);
		           it.setDataAndType(uri, "video/*");
		           startActivity(it);  
			}
			break;

		default:
			break;
		}
	}

	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {

		}
	};
}
