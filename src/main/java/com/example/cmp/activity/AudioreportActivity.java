/*
 * Lets the user file a report for an audio clip named by the "url" intent extra. It prefills the
 * phone number from the SIM, fills the location from GetMyGPS through mHandler, and loads report
 * categories into a bottom dialog list. On submit it checks the phone, location and chosen
 * category, then uploads the clip on a pool thread. mFileHandler reads "fileurl" from the upload's
 * JSON and passes it to submitReport, which opens the success screen when a response arrives.
 * Tapping audio_txt plays the clip with a MediaPlayer; the player is stopped in onPause, its
 * offset survives state saves, and it is released in onDestroy.
 */
package com.example.cmp.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioreportActivity extends BaseActivity implements View.OnClickListener {

	private EditText title;
	private EditText phone;
	private TextView menu_txt;
	private ImageView sumit;
	private TextView main_back;
	/**
	 * Read from the launching intent and used twice: as the MediaPlayer data source and as the
	 * file handed to the upload task. play() does nothing while it is null or empty.
	 */
	private String audioUrl = "";
	private TextView audio_txt;
	private EditText location;
	/**
	 * Shared with mAdapter, which gets this same list object, so items appended by getReportTypes
	 * appear after notifyDataSetChanged without rebinding. It is created in initTitle, which has
	 * to run before initData.
	 */
	private ArrayList<PopBeanList.PopBean> mConsultationList = null;
    private Dialog mListDialog;
	private PullToRefreshListView test_list;
	private ListView listView;
	private PopListAdapter mAdapter;
	private ImageView toast_img;
	private MediaPlayer mediaPlayer;
	/**
	 * Playback offset in ms, taken when onPause stops a playing clip. It is kept in the
	 * saved-state bundle under "position" and used by onResume, which then resets it to 0.
	 */
	private int position;
	private GetMyGPS getMyGps = null;
	private String mapStr = "";
	/**
	 * Strings built from the location callback. They stay null until mHandler gets a what==1
	 * message, and submitReport sends them as they are.
	 */
	private String lat;
	private String lng;
	private CustomProgressDialog mNetDialog;
	/**
	 * Nexus of the selected category. "0" means none has been picked, and the submit click refuses
	 * to continue while it still equals "0".
	 */
	private String nexus="0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.audioreport);
	    // Order matters: initTitle binds the location field and creates mConsultationList before
	    // initView starts location updates that write to that field and before initData's response
	    // appends to that list.
	    initTitle();
		initView();
		initData();

	}

	 private void initTitle() {
		 if (mConsultationList == null) {
	      	   
	      	   mConsultationList = new ArrayList<PopBeanList.PopBean>();
	         }
		 TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		 // May be null when the SIM exposes no number; this is checked both below and where the
		 // phone field is filled.
		 String phoneId = tm.getLine1Number();
		 // Drop the "+86" country prefix from mobile numbers
	     if (phoneId != null && phoneId.startsWith("+861")) {
	    	    // substring(3) removes only the three prefix characters, so "+861XXXXXXXXXX"
	    	    // becomes "1XXXXXXXXXX". The "+861" test leaves other "+86" numbers untouched.
	    	    phoneId = phoneId.substring(3, phoneId.length());
	      }
		 menu_txt = (TextView) findViewById(R.id.menu_txt);
		 menu_txt.setOnClickListener(this);
		 toast_img = (ImageView) findViewById(R.id.toast_img);
		 location = (EditText) findViewById(R.id.location);
	     // Swaps the field's left icon between the filled and empty drawables on every change.
	     // setBounds is required because setCompoundDrawables draws each drawable at its own
	     // bounds.
	     location.addTextChangedListener(new TextWatcher() {
				
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					Drawable img_off;
					Resources res = getResources();
					if (s != null && s.length() > 0) {
						img_off = res.getDrawable(R.drawable.locate);
						 
					} else {
						img_off = res.getDrawable(R.drawable.locate_no);
					}
					img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight()); 
					location.setCompoundDrawables(img_off, null, null, null);
				}
				
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				public void afterTextChanged(Editable s) {
					
				}
			});
	     phone = (EditText) findViewById(R.id.phone_et);
	     // Same icon swap as the location field, done in afterTextChanged instead.
	     phone.addTextChangedListener(new TextWatcher() {
				
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				public void afterTextChanged(Editable s) {
					Drawable img_off;
					Resources res = getResources();
					if (s != null && s.length() > 0) {
						img_off = res.getDrawable(R.drawable.phone_number);
						 
					} else {
						img_off = res.getDrawable(R.drawable.phone_number_no);
					}
					img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight()); 
					phone.setCompoundDrawables(img_off, null, null, null);
				}
			});
	     title = (EditText) findViewById(R.id.title_et);
	     
	     audioUrl = getIntent().getStringExtra("url");
	     sumit = (ImageView)findViewById(R.id.sumit);
	     sumit.setOnClickListener(this);
	     main_back = (TextView)findViewById(R.id.main_back);
	     main_back.setVisibility(View.VISIBLE);
	     main_back.setOnClickListener(this);
	     audio_txt = (TextView)findViewById(R.id.audio_txt);
	     audio_txt.setOnClickListener(this);
	     // setText fires the watcher above, so a prefilled number shows the filled icon right
	     // away.
	     phone.setText(phoneId == null? "":phoneId);
	    }
	 
	 protected void initView() {
			// GetMyGPS reports its results back through mHandler on the main thread.
			getMyGps=new GetMyGPS(this, mHandler);  
			getMyGps.getLocationByBaiduMap();
		}
	 private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// msg.obj is expected to be a ReportBean. Concatenating with "" turns the
					// numeric coordinates into strings, e.g. 30.5 becomes "30.5".
					ReportBean  locationBean = (ReportBean) msg.obj;
					if(locationBean!=null){
						// Setting the text also fires the location watcher, which switches to the
						// filled icon.
						location.setText(locationBean.getLocation());
						lat=locationBean.getLat()+"";
						lng=locationBean.getLng()+"";
					}
					
					break;
				case 2:
					ReportBean reportBean = (ReportBean) msg.obj;

					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}

		};
	    
	    protected void initData() {
	    	getReportTypes();
		}
	   /**
	    * Fetches categories as a PopBeanList. On success, non-empty results are appended to
	    * mConsultationList (never replacing it), and the adapter is refreshed only if the dialog
	    * has already built it. The loading dialog is cancelled on both success and error. With no
	    * network the request is not queued and only a toast appears.
	    */
	   private void getReportTypes(){
		   
			// 获取服务器地址
			String url = "http://www.reportapp.example/api/index/get_cates";
			GetRequest request = new GetRequest<PopBeanList>(url,
					PopBeanList.class,
					new OnVolleyResponseListener<PopBeanList>() {
						@Override
						public void onError(VolleyError volleyError) {
							if (mNetDialog != null && mNetDialog.isShowing()) {
								mNetDialog.cancel();
							}
							
						}

						@Override
						public void onSuccess(PopBeanList response) {
							if (response != null) {
								ArrayList<PopBeanList.PopBean> temList = response.getList();
								if (temList != null && temList.size() > 0) {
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
				// Created lazily and reused later by getUpload. res comes from
				// BaseActivity.onCreate, which has already run.
				if (mNetDialog == null) {
					mNetDialog = new CustomProgressDialog(this,
							res.getString(R.string.yst_loading));
				}
				mNetDialog.show();
				VolleyManager.addRequest(request, this);
			} else {
				Toast.makeText(this, R.string.check_your_net, Toast.LENGTH_SHORT).show();
			}

		
	   }
	   
	   
	   /**
	    * Posts the form along with the uploaded file's URL. A non-null response stores the phone
	    * in App, shows the server's message, opens ReportSucessActivity and finishes. The progress
	    * dialog is cancelled on every callback.
	    */
	   private void submitReport(String fileUrl) {
			
			// 获取服务器地址
			String url = "http://www.reportapp.example/api/index/add_problem?";
			PostRequest<FeekbookBeanList> postRequest = new PostRequest<FeekbookBeanList>(
					url, FeekbookBeanList.class,
					new OnVolleyResponseListener<FeekbookBeanList>() {
						@Override
						public void onError(VolleyError volleyError) {
							if (null != mNetDialog) {
								mNetDialog.cancel();
							}
						}

						@Override
						public void onSuccess(FeekbookBeanList response) {
							if (response != null) {
								App.getInstance().setPhone(phone.getText()==null?"":phone.getText().toString());
								Toast.makeText(getApplication(),
										response.getMsg(), Toast.LENGTH_SHORT)
										.show();
								startActivity(new Intent(AudioreportActivity.this,ReportSucessActivity.class));
								finish();
							} else {
								Toast.makeText(getApplication(), "",
										Toast.LENGTH_SHORT).show();
							}
							if (null != mNetDialog) {
								mNetDialog.cancel();
							}
						}
					});
			// type is always "1". lat and lng are still null if no location message has arrived
			// yet.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nexus", nexus);
			params.put("phone",phone.getText()==null?"":phone.getText().toString());
			params.put("type","1");
			params.put("lat",lat);
			params.put("lng",lng);
			params.put("address",location.getText()==null?"":location.getText().toString());
			params.put("content",title.getText()==null?"":title.getText().toString());
			params.put("videourl",fileUrl);
			postRequest.setParams(params);
			if (NetUtil.hasNetwork(this)) {
				VolleyManager.addRequest(postRequest, this);
			} else {
				Toast.makeText(this, R.string.check_your_net,
						Toast.LENGTH_SHORT).show();
			}
		}
		/**
		 * Builds the category dialog on the first call and only shows it on later calls. Panel
		 * height is App's image height minus the title height, the toast height and 50, e.g. 1920
		 * - 150 - 100 - 50 = 1620.
		 */
		private void showListPopview()
	    {
	      if (mListDialog == null) {
	    	  
	        mListDialog = new Dialog(this, R.style.bottom_dialog_style);
	        View view = getLayoutInflater().inflate(R.layout.pop_list, null);
	        LinearLayout pop_lay = (LinearLayout)view.findViewById(R.id.pop_lay);
	        pop_lay.getLayoutParams().width = App.getInstance().getImageWhid();
	         pop_lay.getLayoutParams().height = App.getInstance().getImageHeight()-App.getInstance().getTitleHeight()-App.getInstance().getToastHeight()-50;
	         test_list = (PullToRefreshListView)view.findViewById(R.id.ptr_listview);
			 listView = test_list.getRefreshableView();
			 // Pull-to-refresh is disabled, so the view acts as a plain list.
			 test_list.setMode(PullToRefreshBase.Mode.DISABLED);
			 listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {
						
						// Saves the category's nexus so submit can pass the check, shows its title
						// with the type icon, swaps the hint image and closes the dialog.
						PopBeanList.PopBean popBean = (PopBeanList.PopBean) parent.getItemAtPosition(position);
						nexus = popBean.getNexus();
						menu_txt.setText(popBean.getTitle());
						Drawable img_off;
						Resources res = getResources();
						img_off = res.getDrawable(R.drawable.type);
						img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight()); 
						menu_txt.setCompoundDrawables(img_off, null, null, null);
						toast_img.setImageResource(R.drawable.tost2);
						if (mListDialog != null) {
							mListDialog.cancel();
						}
					
					}
				});
			// The adapter is bound to the shared category list, so items that arrive before or
			// after this point both show up.
			if (mAdapter == null) {
				mAdapter = new PopListAdapter(this);
				mAdapter.setList(mConsultationList);

			}
			listView.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
			 WindowManager.LayoutParams layoutParams = mListDialog.getWindow().getAttributes();
	         layoutParams.x = 0;
	         layoutParams.y = -1000;
	         // Anchors the dialog to the bottom of the screen.
	         layoutParams.gravity = Gravity.BOTTOM;
	         view.setMinimumWidth(2000);
	         mListDialog.onWindowAttributesChanged(layoutParams);
	         // A touch outside does not close the dialog; the back key does.
	         mListDialog.setCanceledOnTouchOutside(false);
	         mListDialog.setCancelable(true);
	         mListDialog.setContentView(view);
	      }
	     mListDialog.show();
	      
	    }
	 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.audio_txt:
			try {
				play();
			} catch (IOException e) {
				// Playback failures are only printed.
				e.printStackTrace();
			}
			break;
		case R.id.menu_txt:
			toast_img.setImageResource(R.drawable.fragment_home_toast);
	        showListPopview();
			break;
		case R.id.sumit:
			 // Checks run in order (phone, location, category). The first one that fails shows a
			 // toast and returns before any upload starts. The description text is not checked, so
			 // it may be empty.
			 if(phone.getText()==null||phone.getText().toString().equals("")){
				 Toast.makeText(getApplication(),"电话号码不能为空", Toast.LENGTH_SHORT).show();
				 return;
			 }
			 if(location.getText()==null||location.getText().toString().equals("")){
				 Toast.makeText(getApplication(),"位置不能为空", Toast.LENGTH_SHORT).show();
				 return;
			 }
			 if(nexus.equals("0")){
				 Toast.makeText(getApplication(),"请选择上报类型", Toast.LENGTH_SHORT).show();
				 return;
			 }
			 getUpload();
			break;
		case R.id.main_back:
			finish();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Handles what==1 by showing a success toast, opening the success screen and finishing.
	 * msg.obj is cast to String.
	 */
	private Handler mNetHandler = new Handler() {
		public void handleMessage(Message msg) {
			int command = msg.what;
			final String json = (String) msg.obj;
			switch (command) {
		
			case 1:
				Toast.makeText(getApplication(),"提交成功", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(AudioreportActivity.this,ReportSucessActivity.class));
				finish();
				break;
			default:
				break;
			}
		};
	};
	protected Handler handler = new Handler() {
		
		public void handleMessage(Message msg) {
			
		};
	};
	
	/**
	 * Uploads audioUrl as form field "data" with type "1" on the shared thread pool; the result
	 * arrives on mFileHandler. The progress dialog shown here is cancelled by submitReport's
	 * callbacks or by the JSON error path.
	 */
	private void getUpload(){
		
		String url = "http://www.reportapp.example/api/index/upload?";
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "1");
		if (NetUtil.hasNetwork(this)) {
			if (mNetDialog == null) {
				mNetDialog = new CustomProgressDialog(this,
						res.getString(R.string.yst_loading));
			}
			mNetDialog.show();
			ThreadPoolManager.getInstance().executeTask(
					new HttpClientUploadTask(mFileHandler, url, audioUrl, "data", params));
		} else {
			Toast.makeText(this, R.string.check_your_net, Toast.LENGTH_SHORT).show();
					
		}
	  
	}
	// Receives the upload result and submits the report with the returned file url
	private Handler mFileHandler = new Handler() {
		public void handleMessage(Message msg) {
			int command = msg.what;
			final String json = (String) msg.obj;
			switch (command) {
			// Only SUCCESS is handled; any other result code falls through to default.
			case HttpClientUploadTask.HttpClientUploadResponse.SUCCESS:
				String fileUrl ="";
				// A null or empty body, or JSON whose "fileurl" is missing or null (e.g.
				// {"fileurl":null}), still submits, with fileUrl left as "".
				if(json != null&&!json.equals("")){
					try {
						JSONObject jsonObject = new JSONObject(json);
						
						if(!jsonObject.isNull("fileurl")){
							
							fileUrl = jsonObject.getString("fileurl");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// No file url to send: the report would go out without its recording.
						mNetDialog.cancel();
						showErrorText();
						// Leaves the switch, so submitReport is skipped.
						break;
					}
				}
				
				submitReport(fileUrl);
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Every call builds a fresh MediaPlayer and plays from the start. Any existing player is
	 * released first, whether or not it is playing. prepare() is synchronous, so start() runs only
	 * after loading finishes. IOException goes to the caller.
	 */
	private void play() throws IOException{
		
		if (audioUrl != null && !audioUrl.equals("")) {
			
			try {
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					
					mediaPlayer.release();
					mediaPlayer = null;
					mediaPlayer = new MediaPlayer();
				} else {
					if (mediaPlayer != null) {
						mediaPlayer.release();
					}
					mediaPlayer = new MediaPlayer();
				}

				mediaPlayer.setDataSource(audioUrl);
				mediaPlayer.prepare();
				mediaPlayer.start();
			} catch (IllegalStateException e) {
				// Rebuilds the player once after an IllegalStateException. A second failure here
				// propagates out of play().
				mediaPlayer.release();
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setDataSource(audioUrl);
				mediaPlayer.prepare();
				mediaPlayer.start();
			}
		
		}
	}
	protected void onPause() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				// stop() (not pause) leaves the player needing preparation again, which is why
				// onResume calls play() before seekTo.
				position = mediaPlayer.getCurrentPosition();
				mediaPlayer.stop();
				
			
		}
		super.onPause();
	}
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Takes back the offset stored by onSaveInstanceState.
		position = savedInstanceState.getInt("position");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("position", position);
		super.onSaveInstanceState(outState);
	}
	
	protected void onResume() {
		// Resumes only when an offset was saved and a player object exists. For example, stopped
		// at 12000 ms: play() restarts the clip, seekTo(12000) jumps back, and position returns to
		// 0. IOException is ignored here.
		if (position > 0 && mediaPlayer != null) {
			try {
				play();
				mediaPlayer.seekTo(position);
				position = 0;
			} catch (IOException e) { }
		}
	
		super.onResume();
	}
	protected void onDestroy() {
		
		// Releases the player's resources; the field is then cleared so no other callback uses a
		// released player.
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		mediaPlayer = null;
		super.onDestroy();
	}
	 
}
