/*
 * Shows a single report passed in as the "reportBean" extra: location, category, times, phone,
 * text, processing status and notes, a picture grid that opens a full-screen pager, and optional
 * audio and video links. All fields come from that bean. The only round trip is rating, which
 * starts RateActivity for a result and then shows the returned stars and comment in place. The
 * screen also owns one MediaPlayer for the audio clip: onPause stops it and keeps the position,
 * onResume restarts it from there, and onDestroy releases it. initTitle must run before initView
 * because it sets reportBean.
 */
package com.example.cmp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.cmp.R;
import com.example.cmp.adapter.MreportDetailAdapter;
import com.example.cmp.adapter.ReportDetailAdapter;
import com.example.cmp.bean.ReportBeanList.ReportBean;
import com.example.cmp.widget.MGridView;
import com.example.cmp.widget.ViewPagerFixed;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MreportDetailActivity extends BaseActivity implements OnClickListener{

	private TextView back; // 返回
	private Button btn_left;
	private TextView txt_title;
	private TextView reported_position;
	private TextView reported_type;
	private TextView reported_time;
	private TextView reported_phone;
	private TextView problem_description;
	private TextView processing_status;
	private TextView processing_time;
	private TextView processing_advice;
	private TextView audio_txt;
	private TextView video_txt;
	private MGridView mgridview;
	private ReportDetailAdapter gridAdapter;
	private PopupWindow mPopWindow; 
	private ArrayList<String> picture;
	private ReportBean reportBean;
	private String audioUrl = "";
	private String videoUrl = "";
	private LinearLayout assess_lay;
	private TextView assess_txt;
	private RatingBar rateBar;
	private TextView assess_content;
  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reportdetail);
		initTitle();
		initView();
		initData();
	}

	private void initTitle() {
		Intent mIntent = this.getIntent();
		// Every later read of reportBean depends on this extra.
		reportBean = (ReportBean) mIntent.getSerializableExtra("reportBean");
		txt_title = (TextView) this.findViewById(R.id.title_txt);
		txt_title.setText("上报详情");
		back = (TextView) this.findViewById(R.id.main_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		
		rateBar = (RatingBar) this.findViewById(R.id.service_rate);
		assess_content  = (TextView) this.findViewById(R.id.assess_content);
		assess_lay  = (LinearLayout) this.findViewById(R.id.assess_lay);
		assess_txt  = (TextView) this.findViewById(R.id.assess_txt);
		assess_txt.setOnClickListener(this);
		
		// 状态 2/3 的上报才可评价，已评价则显示评价内容
		if (reportBean != null && reportBean.getStatus() != null && (reportBean.getStatus().equals("2") || reportBean.getStatus().equals("3"))){
			// Example: a stars value of "4" gives a rating of 4.0, and a null or empty value shows
			// 0.
			if (reportBean.getCommented() != null && reportBean.getCommented().equals("1") ) {
				assess_txt.setVisibility(View.INVISIBLE);
				rateBar.setRating((reportBean == null || reportBean.getStars()==null || reportBean.getStars().equals("")) ? (float)0 : Float.parseFloat(reportBean.getStars()));
				assess_content.setText(reportBean == null ? "" : reportBean.getComment_view());
				assess_lay.setVisibility(View.VISIBLE);
				
			}else {
				assess_txt.setVisibility(View.VISIBLE);
				assess_lay.setVisibility(View.GONE);
			}
		}else {
			// A missing status, or any status other than 2 or 3, hides both the rate link and the
			// stored rating. INVISIBLE keeps the link's space in the layout, while GONE removes
			// the rating block.
			assess_txt.setVisibility(View.INVISIBLE);
			assess_lay.setVisibility(View.GONE);
		}
		mgridview = (MGridView) this.findViewById(R.id.mgridview);
		// The full-screen pager built in initOptionPop shares this list, so it shows the same
		// pictures in the same order, and the tapped grid position becomes the pager page.
		if (picture == null) {
			picture = new ArrayList<String>();
		}
		picture.addAll(reportBean.getPicture());
		gridAdapter = new ReportDetailAdapter(this);
		mgridview.setAdapter(gridAdapter);
		gridAdapter.notifyDataSetChanged(picture);
		mgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				initShowImg(position);
			}
		});
		
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 matches the call that starts RateActivity. A cancelled rating or a
		// missing intent leaves the screen unchanged.
		if (requestCode == 0 ) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				String content = data.getStringExtra("content");
				String starNum = data.getStringExtra("stars");
				assess_txt.setVisibility(View.INVISIBLE);
				// The returned stars string is parsed as a float, and null counts as 0.
				rateBar.setRating(starNum == null ? (float)0 : Float.parseFloat(starNum));
				assess_content.setText(content);
				assess_lay.setVisibility(View.VISIBLE);
			}
		}
	}
	protected void initView() {
		reported_position = (TextView) this.findViewById(R.id.reported_position);
		reported_position.setText(reportBean.getAddress());
		reported_type = (TextView) this.findViewById(R.id.reported_type);
		reported_type.setText(reportBean.getCate_title());
		reported_time = (TextView) this.findViewById(R.id.reported_time);
		// Times are stored as strings of seconds since the epoch and are formatted by getDate.
		reported_time.setText(getDate(reportBean.getAddtime()));
		reported_phone = (TextView) this.findViewById(R.id.reported_phone);
		reported_phone.setText(reportBean.getPhone());
		problem_description = (TextView) this.findViewById(R.id.problem_description);
		problem_description.setText(getReturn(reportBean.getContent()));
		processing_status = (TextView) this.findViewById(R.id.processing_status);
		processing_status.setText(getStatus(reportBean.getStatus()));
		// The colour follows the same 0–3 codes as getStatus. An unknown or null code keeps the
		// default colour and gets an empty label.
		if (reportBean.getStatus() != null && reportBean.getStatus().equals("0")) {
			processing_status.setTextColor(getResources().getColor(R.color.untreated));
		}else if (reportBean.getStatus() != null && reportBean.getStatus().equals("1")) {
			processing_status.setTextColor(getResources().getColor(R.color.processing));
		}else if (reportBean.getStatus() != null && reportBean.getStatus().equals("2")) {
			processing_status.setTextColor(getResources().getColor(R.color.processed));
		}else if (reportBean.getStatus() != null && reportBean.getStatus().equals("3")) {
			processing_status.setTextColor(getResources().getColor(R.color.obsolete));
		}
		processing_time = (TextView) this.findViewById(R.id.processing_time);
		processing_time.setText(getDate(reportBean.getChangetime()));
		processing_advice = (TextView) this.findViewById(R.id.processing_advice);
		processing_advice.setText(getReturn(reportBean.getBeizhu()));
		audio_txt = (TextView) this.findViewById(R.id.audio_txt); 
		audioUrl = reportBean.getVideourl();
		// The link is shown only for a non-empty URL, and play() checks the same condition again
		// before it builds a player.
		if (audioUrl!= null && !audioUrl.equals("")) {
			audio_txt.setVisibility(View.VISIBLE);
		}else {
			audio_txt.setVisibility(View.GONE);
		}
		audio_txt.setOnClickListener(this);
		video_txt = (TextView) this.findViewById(R.id.video_txt);
		video_txt.setOnClickListener(this);
		videoUrl = reportBean.getAudiourl();
		if (videoUrl != null &&!videoUrl.equals("") ) {
			video_txt.setVisibility(View.VISIBLE);
		}else {
			video_txt.setVisibility(View.GONE);
		}
		
	}
	// 秒级时间戳转为日期字符串
	private String getDate(String time) {
		String s = "";
		// Null, empty and "0" all mean that no time is known and print "无". Other values are
		// multiplied by 1000 because Date takes milliseconds, then formatted in the device's
		// default time zone.
		if (time != null && !time.equals("") && !time.equals("0")) {
			Date date = new Date(Long.parseLong(time) * 1000);
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			s = format.format(date);
		}else {
			s = "无";
		}
		return s;
	}
    /**
     * Precondition: content is non-null. Only the empty string is replaced by "无".
     */
    private String getReturn(String content){
    	return content.equals("") ? "无" : content;
    }
	protected void initData() {
		
		
	}
	/**
	 * Builds a new popup on every tap and centres it in the window; the grid serves only as the
	 * anchor view.
	 */
	private void initShowImg(int imgeId) {
		initOptionPop(imgeId);  
		mPopWindow.showAtLocation(mgridview,  Gravity.CENTER, 0, 0);
	}
	private void initOptionPop(int poi) {
		View view = getLayoutInflater().inflate(R.layout.image_detail, null);
		ViewPagerFixed pagerFixed = (ViewPagerFixed) view.findViewById(R.id.imageView);
		MreportDetailAdapter pagerAdapter = new MreportDetailAdapter(this);
	
		pagerFixed.setAdapter(pagerAdapter);
		pagerAdapter.notifyDataSetChanged(picture);
		pagerFixed.setCurrentItem(poi);
		// The popup fills the screen. Making it focusable and giving it a background drawable lets
		// the back key and outside touches dismiss it.
		mPopWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mPopWindow.setFocusable(true);
		mPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mPopWindow.setBackgroundDrawable(new BitmapDrawable());
		
		mPopWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				
			}
		});
	}
	

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

		}
	};
	/**
	 * Maps a status code to its label. Null or unknown codes give the empty string.
	 */
	private String getStatus(String code) {
		String processStatus = "";
		if (code != null && code.equals("0")) {
			processStatus = "未处理";
		}else if (code != null && code.equals("1")) {
			processStatus = "处理中";
		}else if (code != null && code.equals("2")) {
			processStatus = "已处理";
		}else if (code != null && code.equals("3")) {
			processStatus = "已作废";
		}
		return processStatus;
	}
	private MediaPlayer mediaPlayer;
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.audio_txt:
				// An IOException from play() shows the shared error text; other exceptions are not
				// caught here.
				try {
					play();
				} catch (IOException e) {
					e.printStackTrace();
					showErrorText();
				}
				break;
			case R.id.video_txt:
				if (videoUrl != null && !videoUrl.equals("")) {  
		            Intent it = new Intent(Intent.ACTION_VIEW);  
		            Uri uri = null;
		            // A value without "://" is taken as a path on the portal host and prefixed
		            // with it. Example: "upload/a.mp4" becomes the host URL followed by
		            // "upload/a.mp4". A full URL is used as it is.
		            if (!videoUrl.contains("://")) {
		            	uri = Uri.parse("http://www.cmp-portal.example/"+videoUrl);
					}else {
						uri = Uri.parse(videoUrl); 
					}
		            it.setDataAndType(uri, "video/*");  
		            startActivity(it);  
		        }  
				break;
			case R.id.main_back:
				finish();
				break;
			case R.id.assess_txt:
				// Request code 0 routes the result back to onActivityResult, and the phone and
				// report id tell RateActivity which report is being rated.
				Intent mIntent= new Intent(this, RateActivity.class);
				mIntent.putExtra("phone", reportBean == null ? "" : reportBean.getPhone());
				mIntent.putExtra("pro_id", reportBean == null ? "" : reportBean.getId());
				startActivityForResult(mIntent, 0);
				break;
		}
	}
	/**
	 * The playback position in milliseconds, saved by onPause and used once by onResume.
	 */
	private int position;
	/**
	 * Each call releases any previous player and builds a new one, so repeated taps restart the
	 * clip from the beginning and never leave two players. prepare() is synchronous, so the call
	 * returns only when the source is ready.
	 */
	private void play() throws IOException {
		if (audioUrl != null  && !audioUrl.equals("")) {
			try {
				if (mediaPlayer!= null && mediaPlayer.isPlaying()) {
					mediaPlayer.release();
					mediaPlayer = null;
					mediaPlayer = new MediaPlayer(); 
				}else {
					if (mediaPlayer != null) {
						mediaPlayer.release();
					}
					mediaPlayer = new MediaPlayer(); 
				}
				if (!audioUrl.contains("://")) {
					mediaPlayer.setDataSource("http://www.cmp-portal.example/"+audioUrl);
				}else {
					mediaPlayer.setDataSource(audioUrl);
				}
				mediaPlayer.prepare();
				mediaPlayer.start();
			} catch (IllegalStateException e) {
				mediaPlayer.release();
				mediaPlayer = new MediaPlayer(); 
				mediaPlayer.setDataSource(audioUrl.contains("://") ? audioUrl : "http://www.cmp-portal.example/" + audioUrl);
				mediaPlayer.prepare();
				mediaPlayer.start();
			}
		}
	}
	
	@Override
	protected void onPause() {
		//暂停:保存进度、停止播放
		if(mediaPlayer!=null&&mediaPlayer.isPlaying()){
			//暂存播放进度
			position = mediaPlayer.getCurrentPosition();
			// After stop() the player cannot start again without being prepared, which is why
			// onResume goes through play() instead of calling start().
			mediaPlayer.stop();
		}
		super.onPause();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Reads back the position that onSaveInstanceState stored under the same key.
		position = savedInstanceState.getInt("position");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("position", position);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		//继续:重新播放、跳转之前的进度
		if(position>0&&mediaPlayer!=null){
			//重新播放
			try {
				// play() builds and starts a new player, so the seek applies to that new instance.
				play();
				//跳转恢复进度
				mediaPlayer.seekTo(position);
				position = 0;
			} catch (IOException e) {
			}
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Releases the native player, and the field is cleared so nothing later reaches a released
		// instance.
		if(mediaPlayer!=null){
			//释放音频资源
			mediaPlayer.release();
		}
		mediaPlayer = null;
		super.onDestroy();
	}
	
}
