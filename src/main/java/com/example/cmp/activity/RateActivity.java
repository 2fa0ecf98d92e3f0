/*
 * Lets a logged-in user rate an item with a star bar and a text comment, and posts both to a
 * remote comment endpoint through Volley. The phone and pro_id extras read in initTitle are sent
 * along with the form fields. On a non-null response, the same content and star values go back to
 * the caller through setResult(RESULT_OK) before the activity finishes. The submit and back views
 * share one onClick dispatcher keyed on view id.
 */
package com.example.cmp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.example.cmp.R;
import com.example.cmp.bean.FeekbookBeanList;
import com.example.cmp.util.NetUtil;
import com.example.cmp.volley.OnVolleyResponseListener;
import com.example.cmp.volley.PostRequest;
import com.example.cmp.volley.VolleyManager;

import java.util.HashMap;

@SuppressLint("NewApi")
public class RateActivity extends BaseActivity implements View.OnClickListener{
	private WebView webView;
	private TextView txt_title;
	private TextView title_txt;
	private Button btn_left;
	private Button btn_right;
	private ImageView sumit;
	private TextView time_txt;
	private TextView back;
	private RatingBar ratingBar;
	private EditText edit_txt ;//评论
	private String phone;//登陆状态的手机号
	private String pro_id;
	private String titleName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rate);
		initTitle();
		initView();
	}
	
	private void initTitle() {
		// getStringExtra returns null when the launching intent omits the extra, and that null is
		// then put into the request params unchanged.
		phone = getIntent().getStringExtra("phone");
		pro_id = getIntent().getStringExtra("pro_id");
		ratingBar = (RatingBar) findViewById(R.id.ratingbar);
		edit_txt = (EditText) findViewById(R.id.edit_txt);
		sumit  = (ImageView) findViewById(R.id.sumit);
		sumit.setOnClickListener(this);
		title_txt = (TextView) findViewById(R.id.title_txt);
		title_txt.setText("评价");
		back = (TextView) findViewById(R.id.main_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
	}
	
	protected void initView() {
		
	}
	
	protected Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sumit :
			sendRating();
			break;
		case R.id.main_back:
			finish();
			break;


		default:

			break;
		}
		
	}
	private void sendRating() {
		String url = "https://www.sample-host.example/api/index/add_pro_comment?";
		// The listener reads edit_txt and ratingBar again when the reply arrives, so the returned
		// values reflect the views at that moment, not at submit time.
		PostRequest<FeekbookBeanList> request = new PostRequest<FeekbookBeanList>(url, FeekbookBeanList.class,
				new OnVolleyResponseListener<FeekbookBeanList>() {
			@Override
			public void onError(VolleyError error) {
				showErrorText();
			}

			@Override
			public void onSuccess(FeekbookBeanList response) {
				if (response != null) {
					Toast.makeText(getApplication(), "评论成功", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					
					intent.putExtra("content", edit_txt.getText().toString());
					// getRating returns a float, so 3 stars is sent as "3.0". The request params
					// use the same conversion, so both values match.
					intent.putExtra("stars",String.valueOf(ratingBar.getRating()));
					RateActivity.this.setResult(RESULT_OK, intent);
					finish();
				}else {
					Toast.makeText(getApplication(), "", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// These four keys make up the POST body attached through setParams before the request is
		// queued.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("content", edit_txt.getText().toString());
		params.put("stars", String.valueOf(ratingBar.getRating()));
		params.put("pro_id", pro_id);
		request.setParams(params);
		// Without a network the request is never queued and only a toast is shown, so neither
		// onSuccess nor onError runs and the activity stays open.
		if (NetUtil.hasNetwork(this)) {
		VolleyManager.addRequest(request, this);
		} else {
		Toast.makeText(this, R.string.check_your_net, Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
